/*
 * Shows one customer's detail screen. It first loads two house dictionaries, regions and home
 * types, in the background, and only when that succeeds does it fetch the customer by the id from
 * the launching intent. The fetched client then fills the header, a price/region/home-type
 * intention summary, one row per intended house, the latest log entry and the latest local alarm.
 * A broadcast re-runs the detail fetch. A separate flow lets the user take or choose a photo, crop
 * it into a temp file and upload it with the customer id and a stored house id.
 */
package com.selnorio.sell.ui.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.constant.AppArrays;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.ClientResultInfo;
import com.selnorio.sell.model.HouseSecondConditionDict;
import com.selnorio.sell.tools.TelUtil;
import com.selnorio.sell.ui.alarm.AddOrEditAlarmActivity;
import com.selnorio.sell.ui.alarm.AlarmDBService;
import com.selnorio.sell.ui.alarm.AlarmListActivity;
import com.selnorio.sell.ui.custom.adapter.CustomIntentionHouseAdapter;
import com.selnorio.sell.ui.daily.AddOrEditDailyActivity;
import com.selnorio.sell.ui.daily.DailyListActivity;
import com.selnorio.sell.ui.view.CustomProgressDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 客户详情
 * 
 */
public class CustomerDetailActivity extends BaseCommonActivity {
	/**
	 * Extra key read in preparedCreate for the customer id; the detail fetch in initData uses it,
	 * so a missing extra sends a null id to the API.
	 */
	public static final String INTENT_CLIENT_ID="client_id";
	

	/**
	 * Re-fetches using the id of the client already shown rather than cId, so it depends on a
	 * first successful load having set client.
	 */
	private BroadcastReceiver detailRefreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			new getCustomerDetailTask(context, client.getC_id()).execute();
		}
	};
	
	private HeadNavigateView head_view;
	
	private FyApplication mApp;
	private LinearLayout containerLayout;
	private TextView customerNameView,customerPhoneView;
	private View focusView,bt_call;
	private View layout_call_platfrom;
	private View bt_sms;
	private View add_house_layout;
	
	private TextView tv_intent;
	private TextView tv_first_daily;
	private TextView tv_first_notifiction;
	private View add_notification,add_daily;
	
	private Client client;
	private String cId;
	private List<HouseSecondConditionDict> regionArrays;
	private List<HouseSecondConditionDict> hometypeArrays;
	private CustomIntentionHouseAdapter adapter;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_customer_detail);
		mApp = (FyApplication) mApplication;
		if(getIntent()!=null){
			cId = getIntent().getStringExtra(INTENT_CLIENT_ID);
		}
		// Registered here and unregistered in onDestroy; the pair keeps the receiver bound to this
		// activity's lifetime.
		registerReceiver(detailRefreshReceiver, new IntentFilter(
				"com.selnorio.action.refresh_customer_DETAIL.sell"));
	}

	@Override
	protected void initView() {
		
		head_view=(HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the whole client object under "client", not just its id.
				Intent intent=new Intent(CustomerDetailActivity.this,CustomerAddOrEditActivity.class);
				intent.putExtra("client", client);
				startActivity(intent);
			}
		});
		adapter=new CustomIntentionHouseAdapter(this);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		customerNameView=(TextView) findViewById(R.id.name);
		customerPhoneView= (TextView) findViewById(R.id.phone);
		focusView= findViewById(R.id.is_focus);
		bt_sms=findViewById(R.id.bt_sms);
		bt_call=findViewById(R.id.bt_call);
		layout_call_platfrom=findViewById(R.id.layout_call_platfrom);
		add_house_layout=findViewById(R.id.add_house_layout);
		
		bt_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TelUtil.getCallIntent(client.getC_phone(), R.string.text_call_dialog_title, CustomerDetailActivity.this, null);
			}
		});
		bt_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(IntentUtil.getSmsIntent(client.getC_phone(), ""));
			}
		});
		layout_call_platfrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same call path as bt_call but with the fixed platform number from AppArrays
				// instead of the customer's phone.
				TelUtil.getCallIntent(AppArrays.default_tel, R.string.text_call_dialog_title, CustomerDetailActivity.this, null);
			}
		});
		add_house_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerDetailActivity.this,CustomerRegHouseActivity.class);
				// Uses the key "client_ids", not INTENT_CLIENT_ID, for the target screen.
				intent.putExtra("client_ids",client.getC_id());
				startActivity(intent);
			}
		});
		
		tv_intent=(TextView) findViewById(R.id.tv_intent);
		tv_first_daily=(TextView) findViewById(R.id.tv_first_daily);
		tv_first_notifiction=(TextView) findViewById(R.id.tv_first_notifiction);
		add_notification=findViewById(R.id.add_notification);
		add_daily=findViewById(R.id.add_daily);
	}

	@Override
	protected void initData() {
		
		// The dictionaries must be loaded before the detail task runs, because fillCustomerInfo
		// looks region and home-type ids up in regionArrays and hometypeArrays; on failure (0) the
		// screen shows a toast and closes.
		new CommonAsyncTask<Integer>(
				this, R.string.loading) {

			@Override
			public void onAfterDoInBackgroup(Integer i) {
				if (i == 1) {
				
					new getCustomerDetailTask(CustomerDetailActivity.this,cId).execute();
				} else {
					showToast("获取配置信息失败，请重试！");
					finish();
				}
			}

			@Override
			public Integer onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				try {
					JSONObject result = mApp.getApi()
							.getHouseDictInfo();
					JSONArray secondConditionArray;
					secondConditionArray = result.getJSONArray("house_region");
					regionArrays = new LinkedList<HouseSecondConditionDict>();
					// Each JSON element is turned into a HouseSecondConditionDict by
					// ReflectUtil.copy; the same loop is repeated for "home_type" below.
					for (int j = 0; j < secondConditionArray.length(); j++)
						regionArrays.add((HouseSecondConditionDict) ReflectUtil
								.copy(HouseSecondConditionDict.class,
										secondConditionArray.getJSONObject(j)));

					secondConditionArray = result.getJSONArray("home_type");
					hometypeArrays = new LinkedList<HouseSecondConditionDict>();
					for (int j = 0; j < secondConditionArray.length(); j++)
						hometypeArrays.add((HouseSecondConditionDict) ReflectUtil
								.copy(HouseSecondConditionDict.class,
										secondConditionArray.getJSONObject(j)));

					return 1;
				} catch (Exception e) {
					// Any exception, API errors included, is logged and mapped to 0; both lists
					// are nulled so a half-built dictionary is not kept.
					regionArrays = null;
					hometypeArrays = null;
					CorePreferences.ERROR("", e);
					return 0;
				}
			}
		}.execute();
		// The camera writes to photo.jpg and the crop step writes to photo_crop.jpg, which is the
		// file UploadDateListTask sends; both sit under the app's temp SD path.
		tempfilePhotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePhotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath() + "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
		
	}
	
	/**
	 * Builds the intention text as three comma-separated parts: price, regions, home types.
	 * Example: zongjia "80,1000", quyu "3,5" matching dictionary values A and B, empty huxing
	 * gives "80万-不限,A/B,".
	 */
	private void fillCustomerInfo(){
		customerNameView.setText(client.getC_name());
		customerPhoneView.setText(client.getC_phone());
		focusView.setVisibility(client.getC_isfocus()==0?View.GONE:View.VISIBLE);
		StringBuffer intentsb=new StringBuffer();
		String[] price=client.getZongjia().split(",");
		// Expects zongjia to hold at least two comma-separated integers; a single value or
		// non-numeric text makes the index or parseInt throw. A max of 1000 is shown as unlimited.
		int min=Integer.parseInt(price[0]);
		int max=Integer.parseInt(price[1]);
		intentsb.append(min+"万-"+(max==1000?"不限":max+"万")+",");
		
		if(!TextUtils.isEmpty(client.getQuyu())){
			String[] region=client.getQuyu().split(",");
			for(int i=0;i<region.length;i++){
				// For each id the whole dictionary is scanned; a slash follows every match except
				// the one at the last id index. If the last id has no match, a trailing slash is
				// left: ids "3,9" with 9 unknown give "A/".
				for(HouseSecondConditionDict d:regionArrays){
					if(d.getDid().equals(region[i])){
						intentsb.append(d.getDvalue());
						if(i<region.length-1){
							intentsb.append("/");
						}
					}
				}
			}
			// Strips that trailing slash. The buffer is never empty here because the price part is
			// always written first, so charAt cannot go out of range.
			if(intentsb.charAt(intentsb.length()-1)=='/'){
				intentsb.deleteCharAt(intentsb.length()-1);
			}
		}
		// Appended even when quyu is empty, so the text always keeps its comma-separated layout.
		intentsb.append(",");
		if(!TextUtils.isEmpty(client.getHuxing())){
			String[] hometype=client.getHuxing().split(",");
			for(int i=0;i<hometype.length;i++){
				for(HouseSecondConditionDict d:hometypeArrays){
					if(d.getDid().equals(hometype[i])){
						intentsb.append(d.getDvalue());
						if(i<hometype.length-1){
							intentsb.append("/");
						}
					}
				}
			}
			if(intentsb.charAt(intentsb.length()-1)=='/'){
				intentsb.deleteCharAt(intentsb.length()-1);
			}
		}
		tv_intent.setText(intentsb.toString());
		
	}
	
	/**
	 * Loads one customer by c_id. On data it replaces client, rebuilds the adapter and redraws; on
	 * null data or a network, HTTP or parse error it closes the screen.
	 */
	class getCustomerDetailTask extends CommonAsyncTask<ClientResultInfo> {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.dialog);
		private String c_id;

		public getCustomerDetailTask(Context context,String c_id) {
			super(context);
			this.c_id = c_id;
			// Sets the detail-loading message before initLoadDialog decides whether a dialog is
			// attached at all.
			loadingresid=R.string.text_loading_client_detail;
			this.context = context;
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {
			// A finishing activity gets no loading dialog: loadingresid is zeroed so the block
			// below is skipped.
			if (context instanceof Activity && ((Activity) context).isFinishing())
				// 参数传递过来的Context已经finishing了，不处理
				loadingresid = 0;

			if (loadingresid != 0) {
				dialog.setResId(resid);
				setLoadingDialog(dialog);
			}
		}

		@Override
		public void onAfterDoInBackgroup(ClientResultInfo r) {
			if (r.getData() != null) {
				client = r.getData();
				adapter.setCustomer(client);
				// Cleared before addAll so a refresh from the broadcast replaces the rows instead
				// of appending to them.
				adapter.clear();
				if(r.getData().getC_houses()!=null){
					adapter.addAll(r.getData().getC_houses());
				}
				adapter.notifyDataSetChanged();
				// Runs only after client is set, since fillView and fillCustomerInfo read it.
				fillView();
			} else {
				Toast.makeText(CustomerDetailActivity.this,
						R.string.msg_load_error, Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public ClientResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().getCustomerDetail(
					c_id);
		}

		@Override
		protected void onNetworkUnavailable() {
			Toast.makeText(context, R.string.text_no_network, Toast.LENGTH_LONG)
					.show();
			// Each error path closes the screen, since nothing useful can be shown without the
			// customer.
			finish();
		}

		@Override
		protected void onHttpRequestError() {
			super.onHttpRequestError();
			finish();
		}

		@Override
		protected void onParseError() {
			super.onParseError();
			finish();
		}
	}
	
	/**
	 * Draws the intended houses by taking each adapter row into the LinearLayout directly, each
	 * with a 40 px bottom margin, then shows or hides the latest log and alarm lines. Listeners
	 * are set again on every refresh.
	 */
	private void fillView(){
		fillCustomerInfo();
		// Removes old rows first, so repeated refreshes do not stack duplicate house views.
		containerLayout.removeAllViews();
		for(int i=0;i<adapter.getCount();i++){
			// A new view is built per row, with no reuse and no parent.
			View view=adapter.getView(i, null, null);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin=40;
			containerLayout.addView(view,lp);
		}
		if(client.getC_log()!=null){
			tv_first_daily.setVisibility(View.VISIBLE);
			// Shows the log's add time as yyyy-MM-dd, a run of spaces, then the log content.
			tv_first_daily.setText(TimeUtil.toDateWithFormat(client.getC_log().getAddtime(), "yyyy-MM-dd")+"         "+client.getC_log().getContent());
		}else{
			tv_first_daily.setVisibility(View.GONE);
		}
		add_daily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerDetailActivity.this,AddOrEditDailyActivity.class);
				intent.putExtra("customer", client);
				startActivity(intent);
			}
		});
		tv_first_daily.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerDetailActivity.this,
						DailyListActivity.class);
				// The listener reads the client field at click time, so it always passes the most
				// recently loaded customer.
				intent.putExtra("customer", client);
				startActivity(intent);
			}
		});
		
		// The alarm comes from the local alarm database, filtered by both this customer and the
		// logged-in user's id.
		AlarmModel alarmModel=AlarmDBService.getDBService(this).getLatestAlarm(client.getC_id(), ((FyApplication)mApplication).getLoginUser().getU_id());
		if(alarmModel!=null){
			tv_first_notifiction.setVisibility(View.VISIBLE);
			tv_first_notifiction.setText(TimeUtil.toDateWithFormat(alarmModel.getAddtime(), "yyyy-MM-dd")+"         "+alarmModel.getMessage());
		}else{
			tv_first_notifiction.setVisibility(View.GONE);
		}
		add_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerDetailActivity.this,AddOrEditAlarmActivity.class);
				intent.putExtra("customer", client);
				startActivity(intent);
			}
		});
		tv_first_notifiction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerDetailActivity.this,
						AlarmListActivity.class);
				intent.putExtra("customer", client);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void clean() {

	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in preparedCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(detailRefreshReceiver);
		super.onDestroy();
	}
	
	
	
	
	
	
	private File tempfilePhoto;
	private File tempfileCrop;
	private String tempfilePhotopath;
	private String tempfileCroppath;
	private String h_id;

	/**
	 * Stores h_id for the later upload, then offers camera or album. The camera writes straight to
	 * tempfilePhoto, whose path is set in initData.
	 */
	public void uploadDateList(String h_id) {
		this.h_id = h_id;
		ActivityUtil.showPhotoChooseDialog(this,
				new ActivityUtil.PhotoDialogOnChooseListener() {

					@Override
					public void choosePhoto(DialogInterface dialog) {
						startActivityForResult(
								IntentUtil.getCameraIntent(tempfilePhoto),
								ActionCode.PHOTO_CAMERA);
					}

					@Override
					public void chooseAlbum(DialogInterface dialog) {
						startActivityForResult(IntentUtil.getAlbumIntent(),
								ActionCode.PHOTO_ALBUM);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results flow through request codes: PHOTO_CAMERA and PHOTO_ALBUM both go to PHOTO_RESULT
		// (crop), and PHOTO_RESULT starts the upload. A cancelled step ends the flow.
		if (resultCode == Activity.RESULT_OK) {
			// Checked before the data null test because a camera that writes to a given file may
			// return no data Intent; cropping reads tempfilePhoto and writes tempfileCrop.
			if (requestCode == ActionCode.PHOTO_CAMERA) {
				startActivityForResult(IntentUtil.startPhotoZoom(
						Uri.fromFile(tempfilePhoto), Uri.fromFile(tempfileCrop)),
						ActionCode.PHOTO_RESULT);
				return;
			} else
			if (data != null) {
				if (requestCode == ActionCode.PHOTO_ALBUM) {
					// The album result is a content Uri, so FileUtil.getPath turns it into a file
					// path before it is cropped into tempfileCrop.
					startActivityForResult(IntentUtil.startPhotoZoom(
							Uri.fromFile(new File(FileUtil.getPath(this,
									data.getData()))), Uri.fromFile(tempfileCrop),
							1, 1, -1, -1), ActionCode.PHOTO_RESULT);
				}
				if (requestCode == ActionCode.PHOTO_RESULT) {// 返回上传方法
					new UploadDateListTask(
							this, R.string.text_upload_loading).execute();
					return;
				}
			}
		}
	}

	/**
	 * Uploads tempfileCrop with the current client's id and the h_id stored by uploadDateList,
	 * then shows the server's message as a toast.
	 */
	private class UploadDateListTask extends
			CommonAsyncTask<CommonResultInfo> {

		public UploadDateListTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			showToast(result.getMsg());
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().uploadDateList(tempfileCrop,
					client.getC_id(), h_id);
		}
	}
}
