/*
 * Loads one user's profile by the openid passed in the intent, renders it, and offers actions that
 * depend on friend status. GetUserDetailTask fetches and parses the profile into the user field,
 * and fillView redraws the whole screen from it. One shared input dialog serves the remark, tag
 * and friend-request actions, and dialogType routes its positive button. When the remark, tag or
 * unfriend requests succeed, they reload the profile and send broadcasts. A receiver registered
 * for the life of the activity reloads the profile when a refresh broadcast arrives and the local
 * IM database no longer holds this friend.
 */
package com.selnorio.sell.ui.im;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.ImageLoadedCallback;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.house.AblumFullScreenActivity;
import com.selnorio.sell.ui.im.adapter.UserExperienceAdapter;
import com.selnorio.sell.ui.im.task.ApplyFriendTask;
import com.selnorio.sell.ui.trends.TrendsOfUserActivity;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class IMUserInfoActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String INTENT_OPEN_ID = "intent_fopenid";
	private HeadNavigateView head_view;
	
	private TextView name,cpname,cppostion,tel;
	private TextView tv_trend_num,tv_entry_trends_title;
	private ImageView imgv_trends_arrow;
	
	private int[] tagbgs = new int[]{ 
			R.drawable.shape_tag_blue, 
			R.drawable.shape_tag_blue_light, 
			R.drawable.shape_tag_orange ,
			R.drawable.shape_tag_orange_red};
	private Random random = new Random();
	
	/**
	 * Null until the first successful load, then replaced on each reload. onClick and the receiver
	 * read it, so they depend on a load having completed.
	 */
	private User user;
	private ImageView iv_user,iv_cp,iv_edit_name;
	private TextView tv_tag;
	private LinearLayout tag_container;
	private Button bt_add_friend,bt_del_friend,bt_chat;
	
	private ListView list_experience;
	private UserExperienceAdapter userExperienceAdapter;
	
	private View dialogView;
	private Dialog alertDialog;
	private EditText et_input;
	private TextView tv_label;
	/**
	 * 1 means remark, 2 means tag and 3 means friend request. It is set just before the dialog is
	 * shown and read when the positive button is pressed.
	 */
	private int dialogType;
	private String fopenid;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_user_info);
		// Registered here and unregistered in onDestroy, so the receiver is active for the
		// activity's whole lifetime.
		registerReceiver(userRefreshReceiver, new IntentFilter("com.selnorio.action.refresh_im_user.sell"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(userRefreshReceiver);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_entry_trends_title =  (TextView) findViewById(R.id.tv_entry_trends_title);
		name = (TextView) findViewById(R.id.name);
		cpname = (TextView) findViewById(R.id.cpname);
		cppostion = (TextView) findViewById(R.id.cppostion);
		tel = (TextView) findViewById(R.id.tel);
		tv_trend_num = (TextView) findViewById(R.id.tv_trend_num);
		imgv_trends_arrow = (ImageView) findViewById(R.id.imgv_trends_arrow);
		
		iv_user = (ImageView) findViewById(R.id.iv_user);
		iv_edit_name = (ImageView) findViewById(R.id.iv_edit_name);
		iv_cp = (ImageView) findViewById(R.id.iv_cp);
		tv_tag  = (TextView) findViewById(R.id.tv_tag);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		bt_add_friend = (Button) findViewById(R.id.bt_add_friend);
		bt_chat = (Button) findViewById(R.id.bt_chat);
		bt_del_friend = (Button) findViewById(R.id.bt_del_friend);
		
		// Inflated once and reused by the single dialog, so label, hint, text and input filters
		// carry over between uses unless each caller resets them.
		dialogView = getLayoutInflater().inflate(R.layout.content_input_dialog,null);
		tv_label =(TextView) dialogView.findViewById(R.id.tv_label);
		et_input =(EditText) dialogView.findViewById(R.id.et_input);
		
		list_experience = (ListView) findViewById(R.id.list_experience);
		list_experience.setFocusable(false);
		userExperienceAdapter = new UserExperienceAdapter(this);
		list_experience.setAdapter(userExperienceAdapter);
		
		findViewById(R.id.layout_trend).setOnClickListener(this);
	}
	/**
	 * One dialog and one input field serve the remark, the tag and the friend request.
	 * dialogType, set just before show(), decides what the positive button does.
	 */
	private Dialog getPopDialog(){
		if(alertDialog==null){
			alertDialog = CustomDialogUtil.showCustomDialogWithContent(this, "房呀", dialogView,0, "确定", "取消", new ConfirmDialogListener() {
				
				@Override
				public void onPositive(DialogInterface dialog) {
					// The dialog closes before the input is checked, so an empty entry shows a
					// toast with the dialog already gone and the user must reopen it.
					alertDialog.dismiss();
					onDialogClick();
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {
				}
			});
			// Back cannot dismiss the dialog. Only its two buttons close it.
			alertDialog.setCancelable(false);
		}
		return alertDialog;
	}
	
	@Override
	protected void initData() {
		fopenid  = getIntent().getStringExtra(INTENT_OPEN_ID);
		
		// This local variable shadows the user field. It is the logged-in user, compared by openid
		// to choose between the "my trends" and "their trends" title.
		User user = ((FyApplication)mApplication).getLoginUser();
		if(user != null && user.getU_openId().equals(fopenid)){
			tv_entry_trends_title.setText(R.string.text_my_trends_title);
		}else{
			tv_entry_trends_title.setText(R.string.text_ta_trends_title);
		}
		refreshData();
	}
	private void refreshData(){
		// Each call starts a new task with a loading message. On success it replaces the user
		// field and calls fillView again.
		new GetUserDetailTask(this).execute();
	}

	private void fillView(){
		
		name.setText(user.getShowName());
		// Company name and position are set only when non-empty. On a reload with an empty value,
		// the earlier text stays.
		if(!TextUtils.isEmpty(user.getU_cpname())){
			cpname.setText(user.getU_cpname());
		}
		if(!TextUtils.isEmpty(user.getU_cpposition())){
			cppostion.setText(user.getU_cpposition());
		}
		tel.setText(user.getU_phone());
		// The arrow shows only when there are trends, matching the layout_trend click, which opens
		// trends only when the count is above zero.
		if(user.getU_topiccount() > 0){
			imgv_trends_arrow.setVisibility(View.VISIBLE);
		}else{
			imgv_trends_arrow.setVisibility(View.GONE);
		}
		tv_trend_num.setText(user.getU_topiccount()+"条");
		setImage(iv_user, user.getU_avater(), R.drawable.header_user_default,4);
		iv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> pics = new ArrayList<String>();
				// A one-element list opened at position 0, so the full-screen viewer shows just
				// the avatar.
				pics.add(user.getU_avater());
				Intent intent = new Intent(thisInstance,AblumFullScreenActivity.class);
				intent.putStringArrayListExtra("pic_list", pics);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
		});
		if(!TextUtils.isEmpty(user.getU_cpavater())){
			setImage(iv_cp, user.getU_cpavater(), 4,new ImageLoadedCallback() {
				@Override
				public void imageLoadedSuccess() {
					// The scale type changes only after the company image loads, so a failed load
					// keeps the view's default scaling.
					iv_cp.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				@Override
				public void imageLoadedFail() {
				}
			});
		}	
		// fillView runs again after every reload, and friend status can change in between. So
		// every action view and the name click listener are reset here before one case turns some
		// back on.
		bt_del_friend.setVisibility(View.GONE);
		bt_chat.setVisibility(View.GONE);
		iv_edit_name.setVisibility(View.GONE);
		tv_tag.setVisibility(View.GONE);
		bt_add_friend.setVisibility(View.GONE);
		
		tag_container.setVisibility(View.GONE);
		findViewById(R.id.layout_name).setOnClickListener(null);
		tag_container.removeAllViews();
		// There are three cases. A friend gets delete, chat, remark and tag. The account returned
		// by getPullAccount, or a user of type 1, gets no action buttons. Anyone else gets only
		// the add-friend button.
		if(user.getU_isfriend() == 1){
			//删除好友
			bt_del_friend.setVisibility(View.VISIBLE);
			bt_chat.setVisibility(View.VISIBLE);
			iv_edit_name.setVisibility(View.VISIBLE);
			tv_tag.setVisibility(View.VISIBLE);
			
			bt_del_friend.setOnClickListener(this);
			bt_chat.setOnClickListener(this);
			tv_tag.setOnClickListener(this);
			findViewById(R.id.layout_name).setOnClickListener(this);
		}else if(user.getU_openId().equals(IMManager.getIMManager().getPullAccount().getUsername())
					|| user.getU_type() == 1){
			//系统用户或者指定用户
		}else{
			//加好友
			bt_add_friend.setVisibility(View.VISIBLE);
			bt_add_friend.setOnClickListener(this);
		}
		
		setTags();
		// The experience list is fully replaced on each fill, not appended to.
		userExperienceAdapter.clear();
		userExperienceAdapter.addAll(user.getU_workexperience());
		userExperienceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Wraps the tags into horizontal rows. Each tag's measured width plus its left margin is added
	 * to a running total w. A tag goes on the current row while w stays below the screen width
	 * minus 10dp; otherwise a new row starts and w restarts at that tag's width. For example, with
	 * a usable width of 1070 px and a margin of 30 px, tags 500 px wide give mw 530. The first tag
	 * gives w = 530 and the second w = 1060, so both fit. The third gives 1590 and starts row two
	 * with w = 530.
	 */
	private void setTags(){
		//设置标签
		if(user.getU_tag() == null || user.getU_tag().size() == 0){
			
		}else{
			tag_container.setVisibility(View.VISIBLE);
			int layout_width = mApplication.getScreenWidth()-ViewUtil.dip2pix(mApplication.getMetrics(), 10);
			int tag_margin = ViewUtil.dip2pix(mApplication.getMetrics(), 10);
			int w = 0;
			int margin = tag_margin;
			
			LinearLayout tempLinearLayout = new LinearLayout(this);
			tempLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = tag_margin;
			// One LayoutParams object with a top margin is shared by every row, so all rows get
			// the same spacing.
			tag_container.addView(tempLinearLayout,layoutParams);
			for(int i= 0;i<user.getU_tag().size();i++){
				String s = user.getU_tag().get(i);
				TextView tv = createTextView(s,margin);
				ViewUtil.measureView(tv);
				int mw = tv.getMeasuredWidth()+margin;
				w += mw;
				if(w < layout_width){
					tempLinearLayout.addView(tv);
				}else{
					tempLinearLayout = new LinearLayout(this);
					tempLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					tag_container.addView(tempLinearLayout,layoutParams);
					w = mw;
					tempLinearLayout.addView(tv);
				}
			}
		}
		
    }
	
	private TextView createTextView(String text,int margin){
		TextView textView = new TextView(this);
		textView.setTextAppearance(this, R.style.font12_white);
		textView.setBackgroundResource(R.drawable.shape_tag_blue_light);
		textView.setText(text);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This left margin is the same margin setTags adds to the measured width, so the width
		// total counts the gap in front of each tag.
		layoutParams.leftMargin = margin;
		textView.setLayoutParams(layoutParams);
		return textView;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_trend:
			if(user.getU_topiccount() > 0){
				Intent intent = new Intent(this, TrendsOfUserActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
			break;
		case R.id.layout_name:
			// The shared input field keeps its filters between uses, so each dialog path sets its
			// own length limit: 8 for the remark and 10 for the tag, while addFriend sets 20
			// itself.
			et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			editRemark();
			break;
		case R.id.tv_tag:
			et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			addFriendTag();
			break;
		case R.id.bt_add_friend:
			addFriend();
			break;
		case R.id.bt_chat:
			// Both the openid and the pull account's username are parsed as long values.
			// Long.parseLong and Long.valueOf throw NumberFormatException on non-numeric text.
			UserDto userDto = IMDBService.getDBService(this).getUserByOpenid(Long.parseLong(user.getU_openId()), Long.valueOf(IMManager.getIMManager().getPullAccount().getUsername()));
			Intent intent  = new Intent(this, IMActivity.class);
			intent.putExtra("INTENT_IM_INO", new IMInfoDto(false, userDto,null));
			startActivity(intent);
			break;
		case R.id.bt_del_friend:
			// Unfriending starts only after this confirmation. The negative button does nothing.
			CustomDialogUtil.showCustomDialog(this, "房呀", "您确定解除与"+user.getU_nickname()+"的好友关系?", "确定","取消", new ConfirmDialogListener() {
				@Override
				public void onPositive(DialogInterface dialog) {
					new CancelFriendTask(IMUserInfoActivity.this).execute();
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {
				}
			});
			break;
		}
	}
	
	private void editRemark(){
		tv_label.setText("请输入备注");
		// Prefills the current display name and puts the cursor at its end. With an empty name,
		// the field keeps whatever text was left from an earlier dialog.
		if(!StringUtils.isEmpty(user.getShowName())){
			et_input.setText(user.getShowName());
			Editable etext = et_input.getText();
			Selection.setSelection(etext, etext.length());
		}
		et_input.setHint("");
		dialogType = 1;
		getPopDialog().show();
	}
	/**
	 * Validates the trimmed input for the action chosen by dialogType. The remark and tag tasks
	 * read the input field again when they run, so its text must not change before the request is
	 * sent. The friend-request task receives the checked text directly.
	 */
	private void onDialogClick(){
		if(dialogType == 1){
			String s  = et_input.getText().toString().trim();
			if(TextUtils.isEmpty(s)){
				showToast("请输入备注");
			}else{
				//修改
				new UpdateRemarknameTask(this).execute();
			}
		}else if(dialogType == 2){
			String s  = et_input.getText().toString().trim();
			if(TextUtils.isEmpty(s)){
				showToast("请输入标签");
			}else{
				new AddTagTask(this).execute();
			}
		}else if(dialogType == 3){
			String s  = et_input.getText().toString().trim();
			if(TextUtils.isEmpty(s)){
				showToast("请输入验证信息");
			}else{
				new ApplyFriendTask(this,fopenid,s,null).execute();
			}
		}
	}
	private void addFriendTag(){
		tv_label.setText("请输入标签");
		et_input.setHint("");
		et_input.setText("");
		dialogType = 2;
		getPopDialog().show();
	}
	private void addFriend(){
		tv_label.setText("请输入验证信息");
		et_input.setHint("");
		// Prefilled with an opening phrase, with the cursor moved to the end so typing continues
		// after it.
		et_input.setText("我是");
		et_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		et_input.setSelection(et_input.getText().toString().length());
		dialogType = 3;
		getPopDialog().show();
	}
	class GetUserDetailTask extends FYAsyncTask<CommonResultInfo>{
		public GetUserDetailTask(Context context){
			super(context, R.string.text_loading);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				if(r.getResult() == 1){
					try {
						if(!TextUtils.isEmpty(r.getData())){
							user = ReflectUtil.copy(User.class,new JSONObject(r.getData()));
						}
					} catch (ReflectException e) { 
						e.printStackTrace(); 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(user != null){
						fillView();
					}else{
						finish();
					}
				}else{
					ActivityUtil.showToast(context, r.getMsg());
					finish();
				}
			} else {	
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}

		}
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {	
			return ((FyApplication)mApplication).getApi().getUserInfo(fopenid);
		}
		/**
		 * On a request error the screen shows a toast and closes, as it does for a failed parse on
		 * the first load.
		 */
		protected void commonDealError() {
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish();
		};
	}
	class UpdateRemarknameTask extends FYAsyncTask<CommonResultInfo>{
		public UpdateRemarknameTask(Context context){
			super(context, R.string.text_loading);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if(r.getResult() ==1 ){
					refreshData();
					Intent sys_intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					sys_intent.putExtra("NOTIFICATION_DATA", "2");
					sendBroadcast(sys_intent);
					Intent intent = new Intent("com.selnorio.action.refresh_im_user.sell");
					sendBroadcast(intent);
				}
			} else {	
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {	
			return ((FyApplication)mApplication).getApi().updateFriendRemarkname(fopenid, et_input.getText().toString().trim());
		}
	}
	class AddTagTask extends FYAsyncTask<CommonResultInfo>{
		public AddTagTask(Context context){
			super(context, R.string.text_loading);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if(r.getResult() ==1 ){
					refreshData();
					Intent sys_intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					sys_intent.putExtra("NOTIFICATION_DATA", "2");
					sendBroadcast(sys_intent);
				}
			} else {	
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {	
			return ((FyApplication)mApplication).getApi().addFriendTag(fopenid,et_input.getText().toString().trim());
		}
	}
	class CancelFriendTask extends FYAsyncTask<CommonResultInfo>{
		public CancelFriendTask(Context context){
			super(context, R.string.text_loading);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if(r.getResult() ==1 ){
					Intent sys_intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					sys_intent.putExtra("NOTIFICATION_DATA", "2");
					sendBroadcast(sys_intent);
					
					Intent intent = new Intent("com.selnorio.action.refresh_im_user.sell");
					sendBroadcast(intent);
					
					refreshData();
				}
			} else {	
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {	
			return ((FyApplication)mApplication).getApi().cancelfriend(fopenid);
		}
	}
	/**
	 * Acts only while the shown user is a friend. If the local IM database has no record for this
	 * openid under the current pull account, it reloads the profile so the friend-only buttons are
	 * redrawn.
	 */
	private BroadcastReceiver userRefreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null!=user && user.getU_isfriend()==1){
				IMDBService dbService = IMDBService.getDBService(IMUserInfoActivity.this);
				UserDto userDto = dbService.getUserByOpenid(Long.parseLong(fopenid), Long.valueOf(IMManager.getIMManager().getPullAccount().getUsername()));
				if(null==userDto){
					refreshData();
				}
			}
		}
	};
}
