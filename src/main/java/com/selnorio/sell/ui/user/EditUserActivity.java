/*
 * Edits the logged-in user's nickname, ID number and gender. initData prefills the views built in
 * initView from the application's login user, and the radio group keeps the gender field in step
 * with the checked button. submit validates the input before starting UpdateUserInfoTask. On
 * success, the returned user replaces the one the application holds, a user-refresh broadcast is
 * sent and the screen closes.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TextUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;

public class EditUserActivity extends BaseCommonActivity{
	
	/// 视图属性
	private HeadNavigateView head_view;
	private EditText et_nickname,et_id;
	private RadioGroup rg_gender;
	private RadioButton radio_male,radio_female;

	/// 数据属性
	private FyApplication mApp;
	/**
	 * Starts as the stored value. If that value is neither code, no button is checked and it is
	 * sent unchanged.
	 */
	private String gender;//性别："1"表示男 ,"0" 表示女

	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_user);
		mApp = (FyApplication)mApplication;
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
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		radio_male = (RadioButton) findViewById(R.id.radio_male);
		radio_female = (RadioButton) findViewById(R.id.radio_female);
		// Only the two known button ids change the gender; any other id leaves it as it was.
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_male:
						gender = "1";
						break;
					case R.id.radio_female:
						gender = "0";
						break;
					default:
						break;
				}
			}
		});
		
		et_id = (EditText) findViewById(R.id.et_id);
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void initData() {
			User user=mApp.getLoginUser();
			et_nickname.setText(user.getU_nickname());
			et_id.setText(user.getU_idnum());
			gender=user.getU_gender();
			// Checking a button here also fires the listener above, which sets gender to the same
			// code.
			if("1".equals(gender)){
				radio_male.setChecked(true);
			}else if("0".equals(gender)){
				radio_female.setChecked(true);
			}
	}
	
	/**
	 *	提交修改用户信息
	 */
	private void submit() {
		
		String id = et_id.getText().toString().trim();
		String nickname = et_nickname.getText().toString().trim();

		//验证身份证号
		if (!TextUtils.isEmpty(id)) {
			// An empty ID and one that fails TextUtil.isId get the same message, and both stop
			// submission.
			if(!TextUtil.isId(id)){
				ActivityUtil.showToast(this, "请输入正确的身份证号");
				return;
			}
		} else {
			ActivityUtil.showToast(this, "请输入正确的身份证号");
			return;
		}
		
		if (TextUtils.isEmpty(nickname)) {
			ActivityUtil.showToast(this, "请输入昵称");
			return;
		}

		// Length is counted in chars after trimming: "ab" passes, while one char or nine chars
		// fail.
		if (nickname.length()<2||nickname.length()>8) {
			ActivityUtil.showToast(this, "昵称长度2-8个字符");
			return;
		}
		
		new UpdateUserInfoTask(this).execute();
	}
	
	/**
	 * 提交用户信息修改
	 * 	
	 *
	 */
	class UpdateUserInfoTask extends FYAsyncTask<LoginResultInfo>{
		public UpdateUserInfoTask(final Context context) {
			super(context, R.string.text_loading_apply);
		}
		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			if(result!=null){
				if(result.getResult()==1){
					showToast("更新成功");
					// Stores the server's copy of the user so screens that read the login user see
					// the new values when the broadcast reaches them.
					mApp.setUser(result.getData());
					Intent intent = new Intent("com.selnorio.action.refresh_user.sell");
					sendBroadcast(intent);
					finish();
				}else{
					ActivityUtil.showToast(context, result.getMsg());
				}
			}else{
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the fields again at send time, trimmed as in submit, together with the gender
			// from the last radio change or from the prefill.
			return mApp.getApi().updateUserInfo(et_nickname.getText().toString().trim(),et_id.getText().toString().trim(),gender);
		}
		
	}

}
