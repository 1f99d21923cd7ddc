/*
 * Shows the reminder alarms saved in the local database for one customer, or for an empty customer
 * id when none was passed, and lets the user open, add or delete them. Launch, pull-down, pull-up
 * and a refresh broadcast all start the same GetAlarmListTask, which reads through AlarmDBService.
 * The shared refreshInfo carries the refresh flag into each task. A long press asks for
 * confirmation and then runs RemoveAlarmTask, which cancels the AlarmManager entry before deleting
 * the database row and updating the adapter.
 */
package com.selnorio.sell.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseListAdapter;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.BaseListAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RefreshInfo;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.alarm.adapter.AlarmListAdapter;

import java.util.List;

public class AlarmListActivity extends BaseCommonActivity
{
	private HeadNavigateView head_view;
	private PullToRefreshListView listView;
	private AlarmListAdapter adapter;
	private RefreshInfo refreshInfo = new RefreshInfo();
	private View nodata_layout;
	private TextView nodataTextView;
	/**
	 * Client read from the launching intent, possibly null, and forwarded unchanged to the add and
	 * detail screens.
	 */
	private Client customer;
	/**
	 * The alarm last opened from the list, kept so onActivityResult can change that same object in
	 * place.
	 */
	private AlarmModel detailAlarm;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_alarm_list);
		// Any broadcast with this action reloads the list through refreshReceiver; onDestroy
		// unregisters it, so the two calls must stay paired.
		registerReceiver(refreshReceiver, new IntentFilter("com.selnorio.action.refresh_alarm_detail.sell"));
	}

	@Override
	protected void initView() 
	{
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(AlarmListActivity.this, AddOrEditAlarmActivity.class);
				// Hands the same customer, possibly null, to the add screen so a new alarm belongs
				// to this list's customer.
				intent.putExtra(AlarmListActivity.INTENT_CUSTOMER, customer);
				startActivity(intent);
			}
		});
		listView = (PullToRefreshListView)findViewById(R.id.list);
		nodata_layout = findViewById(R.id.nodata_layout);
		nodataTextView = (TextView) nodata_layout.findViewById(R.id.tv_nodata);
		adapter = new AlarmListAdapter(AlarmListActivity.this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onFooterRefresh() 
			{
				getMoreData();
			}
			
			@Override
			public void onHeaderRefresh() 
			{
				refreshData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				detailAlarm = adapter.getItem(position);
				Intent intent = new Intent(AlarmListActivity.this, AlarmDetailActivity.class);
				intent.putExtra("data", detailAlarm);
				intent.putExtra(AlarmListActivity.INTENT_CUSTOMER, customer);
				// Started for a result so onActivityResult can update detailAlarm when the detail
				// screen closes.
				startActivityForResult(intent, REQ_DETAIL);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				final AlarmModel data = adapter.getItem(position);
				// Nothing is deleted until the user confirms; the positive button starts the task
				// and closes the dialog, and cancel only closes it.
				CustomDialogUtil.showCustomDialog(AlarmListActivity.this, R.string.title_prompt, R.string.msg_delete_prompt, R.string.text_apply_submit, R.string.dialog_button_cancel, new ConfirmDialogListener() {
					
					@Override
					public void onPositive(DialogInterface dialog) 
					{
						new RemoveAlarmTask(AlarmListActivity.this, data).execute();
						dialog.dismiss();
					}
					
					@Override
					public void onNegative(DialogInterface dialog) 
					{
						dialog.dismiss();
					}
				});
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});
	}
	
	private void refreshData()
	{
		refreshInfo.refresh = true;
		// A page size of Integer.MAX_VALUE asks for everything at once; the database query in
		// onDoInBackgroup takes only customer and user ids, not page values.
		refreshInfo.setAvgpage(Integer.MAX_VALUE);
		new GetAlarmListTask(AlarmListActivity.this, listView, refreshInfo, adapter).execute();
	}
	
	private void getMoreData()
	{
		// Differs from refreshData only in the refresh flag on the shared refreshInfo handed to
		// the task.
		refreshInfo.refresh = false;
		refreshInfo.setAvgpage(Integer.MAX_VALUE);
		new GetAlarmListTask(AlarmListActivity.this, listView, refreshInfo, adapter).execute();
	}

	@Override
	protected void initData() 
	{
		// customer stays null when no extra is present, and the load then queries with an empty
		// customer id.
		if(getIntent()!=null)
		{
			customer = (Client) getIntent().getSerializableExtra(AlarmListActivity.INTENT_CUSTOMER);
		}
		refreshData();
	}
	
	/**
	 * Intent extra key under which the Client is read here and passed on to the add and detail
	 * screens.
	 */
	final public static String INTENT_CUSTOMER = "customer";
	public final int REQ_DETAIL = 1;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case REQ_DETAIL:
            	// Runs whenever the detail screen returns, whatever its resultCode, and sets
            	// status 2 on the opened alarm without reloading; notifyDataSetChanged redraws
            	// that row.
            	if(detailAlarm!=null)
            	{
            		detailAlarm.setStatus(2);
            		adapter.notifyDataSetChanged();
            	}
            	break;
        }
    }
    
    private void showNodataView() 
	{
		nodataTextView.setText(R.string.text_no_alarm);
	}
	
	class GetAlarmListTask extends BaseListAsyncTask<AlarmModel>
	{
		public GetAlarmListTask(Context context, PullToRefreshListView listView,
				RefreshInfo listRefresh, BaseListAdapter adapter) 
		{
			super(context, listView, listRefresh, adapter);
		}

		@Override
		public List<AlarmModel> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException 
		{
			// With no customer, an empty id is passed instead of null. getLoginUser() is dereferenced
			// without a null check, so a logged-in user is required here.
			return  AlarmDBService.getDBService(AlarmListActivity.this).getAlarms(customer==null ? "" : customer.getC_id(), ((FyApplication)mApplication).getLoginUser().getU_id());
		}
		
		protected void onAfterRefresh(List<AlarmModel> v) 
		{
			super.onAfterRefresh(v);
			// A null or empty result shows the no-data view; any rows hide it.
			if(v != null && !v.isEmpty())
			{
				nodata_layout.setVisibility(View.GONE);
			}
			else
			{
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
		
		@Override
		protected void onNetworkUnavailable() 
		{
			super.onNetworkUnavailable();
			// Without a fresh result, the rows the adapter already holds from an earlier load
			// decide whether the empty view shows.
			if(adapter.getCount() > 0)
			{
				nodata_layout.setVisibility(View.GONE);
			}
			else
			{
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
		
		@Override
		protected void onHttpRequestError() 
		{
			super.onHttpRequestError();
			if(adapter.getCount() > 0)
			{
				nodata_layout.setVisibility(View.GONE);
			}
			else
			{
				nodata_layout.setVisibility(View.VISIBLE);
				showNodataView();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Each matching broadcast triggers a full reload through refreshData, not an append.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			refreshData();
		}
	};
	
	class RemoveAlarmTask extends FYAsyncTask<Integer>
	{
		private AlarmModel data;
		
		public RemoveAlarmTask(Context context, AlarmModel data) 
		{
			super(context, R.string.msg_delete_loading);
			this.data = data;
		}

		@Override
		public void onAfterDoInBackgroup(Integer r) 
		{
			// r is 1 only when both the system alarm cancel and the database delete finished
			// without throwing, and -1 otherwise.
			if(1==r)
			{
				// Removes the very object taken from the adapter on long press, then shows the
				// empty view if it was the last row.
				adapter.getList().remove(data);
				adapter.notifyDataSetChanged();
				if(adapter.isEmpty())
				{
					nodata_layout.setVisibility(View.VISIBLE);
					showNodataView();
				}
				ActivityUtil.showToast(context, R.string.text_alarm_success);
			}
			else
			{
				ActivityUtil.showToast(context, R.string.text_alarm_failre);
			}
		}

		@Override
		public Integer onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException 
		{
			Integer i;
			try 
			{
				// The system alarm is cancelled first; if that throws, the database row is left in
				// place and the task reports -1.
				removeSystemAlarm(data);
				AlarmDBService.getDBService(AlarmListActivity.this).removeAlarm(data.getId());
				i = 1;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				i = -1;
			}
			return i;
		}
		
	}
	
	private void removeSystemAlarm(AlarmModel alarm)
	{
		// AlarmManager.cancel only matches a PendingIntent with an equal intent (action, data,
		// component, categories; extras are ignored) and the same request code, here the alarm id.
		Intent intent = new Intent("com.selnorio.alarm.sell");
    	PendingIntent sender = PendingIntent.getBroadcast(this, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT); 
    	AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE); 
    	am.cancel(sender); 
	}
}
