/*
 * Lets the user add, edit or delete one work-experience entry. An ExperienceInfo passed in the
 * intent prefills the form and, when it has an id, turns on deletion. initView wires the fields
 * and the save button and must run before initData, which reads those views. The start and end
 * months come from year-month picker dialogs: their listeners store zero-based year/month choices
 * in fields and write yyyyMM text into the labels, and fillView parses that same text back. Save
 * and delete each run a background task against the app's API; on success they broadcast refresh
 * actions and close the screen.
 */
package com.selnorio.sell.ui.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.ExperienceInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.view.YearMonthPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

/**
 * 工作经历编辑界面
 * 	
 *
 */
public class EditExperienceActivity extends BaseCommonActivity implements View.OnClickListener {
	
	/// 数据字段
	public static final String INTENT_EXPERIENCE_KEY = "experience";
	
	/// 视图属性
	private HeadNavigateView head_view;
	private Button bt_add,bt_delete;
	private EditText et_company,et_position,et_description;
	private View layout_startyearmonth,layout_endyearmonth;
	private TextView tv_startyearmonth,tv_endyearmonth;
	private View layout_delete;

	/// 数据属性
	private FyApplication mApp;
	private String[] mDisplayMonths = new String[] {"1", "2", "3", "4", "5",
			   "6", "7", "8", "9", "10", "11", "12"};
	private Calendar calendar = null;
	private int selectDateType = -1;
	private Dialog smdialog;
	/**
	 * Uses the same yyyyMM shape the picker listeners write, so fillView can turn label text such
	 * as "201503" back into a date.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyyMM");
	/**
	 * -1 means nothing chosen yet. Months are zero-based Calendar values (0 = January). A -1 end
	 * pair is also what makes a tap on the end row open the picker instead of switching to "至今".
	 */
	private int startyear_chose = -1,startmonth_chose = -1,endyear_chose = -1,endmonth_chose = -1;
	/**
	 * Entry handed in by the caller, null when adding. Its id decides whether saving updates an
	 * existing record and whether delete is offered.
	 */
	private ExperienceInfo experience;
	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_experience);
		mApp = (FyApplication)mApplication;
		
		// The literal key equals INTENT_EXPERIENCE_KEY.
		experience=(ExperienceInfo)getIntent().getSerializableExtra("experience");
	}
	@Override
	protected void initView() {
		head_view=(HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 删除按钮
		bt_delete = (Button) findViewById(R.id.bt_delete);
		// 添加按钮
		bt_add = (Button) findViewById(R.id.bt_add);
		// 公司名称
		et_company = (EditText) findViewById(R.id.et_company);
		// 职位
		et_position = (EditText) findViewById(R.id.et_position);
		// 从业描述
		et_description = (EditText) findViewById(R.id.et_description);
		
		layout_startyearmonth = findViewById(R.id.layout_startyearmonth);
		layout_endyearmonth = findViewById(R.id.layout_endyearmonth);
		tv_startyearmonth = (TextView) findViewById(R.id.tv_startyearmonth);
		tv_endyearmonth=(TextView)findViewById(R.id.tv_endyearmonth);
		layout_delete=findViewById(R.id.layout_delete);
		
		bt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String company = et_company.getText().toString();
				String position = et_position.getText().toString();
				String description = et_description.getText().toString();
				String startyearmonth = tv_startyearmonth.getText().toString();
				String endyearmonth = tv_endyearmonth.getText().toString();
				// Checks run in order and stop at the first missing field. The description is
				// checked only after the date-order test passes.
				if(TextUtils.isEmpty(company)){
					showToast("请输入公司名称");
				}else if(TextUtils.isEmpty(position)){
					showToast("请输入职位名称");
				}else if(TextUtils.isEmpty(startyearmonth)){
					showToast("请选择开始时间");
				}else if(TextUtils.isEmpty(endyearmonth)){
					showToast("请选择结束时间");
				}else{
					try {
						// The labels hold yyyyMM digits, so comparing them as integers compares
						// months: 201803 > 201712 blocks saving. "至今" is skipped as open-ended.
						// Any other non-numeric text throws, is caught, and saving continues.
						if(!StringUtils.isEmpty(endyearmonth)&&!"至今".equals(endyearmonth)&&Integer.parseInt(startyearmonth)>Integer.parseInt(endyearmonth)){
							showToast("开始时间不能晚于结束时间哦");
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if(TextUtils.isEmpty(description)){
						showToast("请输入从业经历描述");
					}else{
						ExperienceInfo bean=new ExperienceInfo();
						// 如果有id 说明是编辑
						if(experience!=null){
							bean.setId(experience.getId());
						}
						bean.setCompany_name(company);
						bean.setCompany_position(position);
						bean.setStarttime(startyearmonth);
						// The open-ended end "至今" is sent as "0", and fillView maps "0" (or empty)
						// back to "至今".
						if("至今".equals(endyearmonth)){
							endyearmonth="0";
						}
						bean.setEndtime(endyearmonth);
						bean.setDesc(description);
						new SubmitEditExperienceTask(EditExperienceActivity.this,R.string.text_loading_save,bean).execute();
					}
				}
			}
		});
		
		layout_startyearmonth.setOnClickListener(this);
		layout_endyearmonth.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		// Only an entry with a non-empty id counts as stored. Its delete row is shown and asks for
		// confirmation before RemoveTask runs; otherwise the row stays hidden.
		if(experience!=null&&!StringUtils.isEmpty(experience.getId())){
			fillView(experience);
			layout_delete.setVisibility(View.VISIBLE);
			bt_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CustomDialogUtil.showCustomDialog(thisInstance, "提醒", "您确定要删除该经历信息吗？", "确定", "取消", new ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							// 执行删除任务
							new RemoveTask(thisInstance, experience).execute();
						}
						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
				}
			});
		}else{
			layout_delete.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 提交删除
	 * 	
	 *
	 */
	class RemoveTask extends FYAsyncTask<CommonResultInfo>{

		private ExperienceInfo bean;
		public RemoveTask(final Context context, ExperienceInfo bean) {
			super(context, R.string.msg_delete_loading);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Result code 1 means success: the removed entry is broadcast with type "remove" so
			// listeners can drop it, and the screen closes. The server message is toasted for any
			// non-null result, success or not.
			if(result!=null){
				if(1==result.getResult()){
					Intent intent = new Intent("com.selnorio.action.refresh_experience.sell");
					intent.putExtra("type", "remove");
					intent.putExtra("experience",bean);
					sendBroadcast(intent);
					finish();
				}
				ActivityUtil.showToast(context, result.getMsg());
			}else{
				ActivityUtil.showToast(context, R.string.text_http_request_error);
			}
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Deletion is keyed only on the entry's id.
			return mApp.getApi().removeExperience(bean.getId());
		}
		
	}
	/**
	 * 提交经历信息编辑
	 * 	
	 *
	 */
	class SubmitEditExperienceTask extends FYAsyncTask<CommonResultInfo>{

		private ExperienceInfo bean;
		public SubmitEditExperienceTask(Context context, int resId) {
			super(context, resId);
		}
		public SubmitEditExperienceTask(Context context, int resId,ExperienceInfo bean) {
			super(context, resId);
			this.bean=bean;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if(result!=null){
				// On success, two broadcasts go out before closing: one refreshes the experience
				// list and one refreshes user data, tagged with this screen as its source. A
				// failure keeps the screen open and shows the server message.
				if(result.getResult()==1){
					Intent intent = new Intent("com.selnorio.action.refresh_experience.sell");
					context.sendBroadcast(intent);
					Intent intentMeActivity = new Intent("com.selnorio.action.refresh_user.sell");
					intentMeActivity.putExtra("from", "EditExperienceActivity");
					sendBroadcast(intentMeActivity);
					finish();
				}else{
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return ((FyApplication) mApplication).getApi().editExperience(bean);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id ) {
		// Android's showDialog calls this only the first time for each id and reuses that dialog
		// afterwards. So the initial month comes from the saved selection only at first creation.
		// smdialog keeps the last dialog built, for onClick to adjust.
		smdialog = null;
        switch (id) {
        case 0:
			calendar = Calendar.getInstance();
			if (startyear_chose != -1 && startmonth_chose != -1) {
				// The day is fixed at 1 because only year and month are used.
				calendar.set(startyear_chose, startmonth_chose, 1);
			}
			smdialog = new YearMonthPickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					startyear_chose = year;
					startmonth_chose = monthOfYear;
					// monthOfYear is zero-based. Picking March 2015 stores 2, and the label shows
					// "2015" + "03" = "201503".
					tv_startyearmonth.setText(year+""	+ completeMonth(monthOfYear+1));
				}

			}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), 1);
			break;
        case 1:
			calendar = Calendar.getInstance();
			if(endyear_chose!=-1&&endmonth_chose!=-1){
				calendar.set(endyear_chose, endmonth_chose, 1);
			}
			smdialog = new YearMonthPickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					endyear_chose = year;
					endmonth_chose = monthOfYear;
					tv_endyearmonth.setText(year + ""+ completeMonth(monthOfYear + 1));
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
			break;
        default:
            break;
        }
        return smdialog;
    }
	
	/**
	 * 月份前面补齐 0 操作
	 * 	
	 * @param month
	 * @return
	 */
	private String completeMonth(int month){
		// Pads to two digits so every label is six digits: 3 gives "03", 11 gives "11".
		return month<10 ? "0"+month:""+month;
	}

	@Override
	public void onClick(View v) {
		// Read before the switch and used below to choose which internal picker child to hide.
		int SDKVersion = getSDKVersionNumber();
		switch (v.getId()) {
		case R.id.layout_startyearmonth:
			selectDateType = 1;
			showDialog(0);
			break;
		case R.id.layout_endyearmonth:
			// Once an end month is chosen, the next tap clears it and shows "至今" instead of
			// opening the picker. The tap after that opens the picker again.
			if(endyear_chose!=-1&&endmonth_chose!=-1){
				tv_endyearmonth.setText("至今");
				endyear_chose=-1;
				endmonth_chose=-1;
				break;
			}
			selectDateType = 2;
			showDialog(1);
			break;

		default:
			break;
		}
		
		// 尚未创建过日期对话框时无需处理
		if (smdialog == null) {
			return;
		}
		// Searches the dialog's whole window tree, because the DatePicker is nested inside the
		// dialog's own layout.
		DatePicker dp = findDatePicker((ViewGroup) smdialog.getWindow().getDecorView());
		
		if (dp != null) {
			// Hides a view reached by fixed child indexes into the picker's internal layout. The
			// index path differs below 11 and above 14, and versions 11–14 are left unchanged.
			// These paths depend on the platform's DatePicker layout.
			if(SDKVersion < 11){
				((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			}else if(SDKVersion > 14){
				((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 用经历信息填充界面
	 */
	public void fillView(ExperienceInfo bean) {
		// 公司名称
		et_company.setText(bean.getCompany_name());
		// Moves the cursor to the end of the prefilled company name.
		if(!StringUtils.isEmpty(bean.getCompany_name())){
			et_company.setSelection(et_company.getText().toString().length());
		}
		// 职位
		et_position.setText(bean.getCompany_position());
		// 从业描述
		et_description.setText(bean.getDesc());
		// 开始时间
		tv_startyearmonth.setText(bean.getStarttime());
		
		Calendar cal = new GregorianCalendar();
		 try {
	            // Recovers the zero-based year and month so the start picker opens at the stored
	            // month. Text that isn't yyyyMM leaves the earlier selection (initially -1) in
	            // place.
	            Date date=sdf.parse(bean.getStarttime());
	            cal.setTime(date);
	            startyear_chose = cal.get(Calendar.YEAR);
	            startmonth_chose = cal.get(Calendar.MONTH);
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
		// 结束时间
		if(StringUtils.isEmpty(bean.getEndtime())||"0".equals(bean.getEndtime())){
			// An empty or "0" end time means ongoing. The end selection stays -1, so tapping the
			// end row opens the picker.
			tv_endyearmonth.setText("至今");
		}else{
			tv_endyearmonth.setText(bean.getEndtime());
			try {
				// Setting the end selection here means the first tap on the end row switches it to
				// "至今" rather than opening the picker.
				Date date=sdf.parse(bean.getEndtime());
				cal.setTime(date);
				endyear_chose = cal.get(Calendar.YEAR);
				endmonth_chose = cal.get(Calendar.MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Depth-first search that returns the first DatePicker found. It returns null when the group
	 * is null or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
        if (null != group) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (null != result) 
                        return result;
                }
            }
        }
        return null;
    } 
	
	/**
	 * 获取SDK的版本号
	 * 	
	 * @return
	 */
	public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Build.VERSION.SDK is a string. Text that doesn't parse yields 0, which takes the
            // below-11 branch in onClick.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }
}
