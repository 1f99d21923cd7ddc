/*
 * Registration screen that checks name, phone, verification code, password, confirmation and the
 * agreement checkbox in a fixed order, toasting the first failure. Only when all pass does it
 * start RegisterTask. The get-code button starts GetVerifyCodeTask with a 60-second countdown
 * bound to the button. On success the task stores the user and credentials, restarts push if
 * enabled, and broadcasts the login result inside this package. It then closes the screen.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.apn.PushServiceUtil;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.RegisterInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.task.GetVerifyCodeTask;
import com.selnorio.sell.tools.InputUtil;
import com.selnorio.sell.tools.VerifyCodeCount;
import com.selnorio.sell.ui.web.CommonWebActivity;

public class RegisterActivity 
				 extends BaseCommonActivity
				 implements View.OnClickListener {

	/**
	 * Extra key that carries the LoginResultInfo in the success broadcast.
	 */
	public static final String REG_LOGIN_RESULT_INFO = "reg_login_result_info";

	public static final int REQUEST_SELECT_CITY = 1;

	public static final int REQUEST_SELECT_COMPANY = 2;

	public static final int REQUEST_SELECT_STORE = 3;

	private EditText truenameEditText;

	private EditText phoneEditText;
	
	private EditText codeEditText;

	private EditText passwordEditText;
	
	private EditText confirmPwdEditText;
	
	private EditText et_recommend;//推荐人
	
	private Button getVerifyCodeButton;
	
	private HeadNavigateView head_view;
	
	private FyApplication mApp;
	
	private CheckBox checkbox_xieyi;
	
	private TextView tv_xieyi;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		mApp = (FyApplication) mApplication;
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
		truenameEditText = (EditText) findViewById(R.id.truename);
		phoneEditText = (EditText) findViewById(R.id.phone);
		codeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		et_recommend = (EditText) findViewById(R.id.et_recommend);
		findViewById(R.id.submit).setOnClickListener(this);
		
		// The 8 passed here matches the upper bound that submit enforces on the trimmed name.
		InputUtil.nameInputCheck(truenameEditText, 8);
		InputUtil.passwordInputCheck(passwordEditText);
		checkbox_xieyi = (CheckBox)findViewById(R.id.checkbox_xieyi);
		tv_xieyi = (TextView)findViewById(R.id.tv_xieyi);
		tv_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_xieyi.getPaint().setAntiAlias(true);// 抗锯齿
		tv_xieyi.setOnClickListener(this);
		InputUtil.passwordInputCheck(confirmPwdEditText);
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// One listener serves submit, get-code and the agreement link, dispatching on the view id.
		if (v.getId() == R.id.submit) {
			submit();
		} else if (v.getId() == R.id.get_verifycode) {
			getVerifyCode();
		} else if (v.getId() == R.id.tv_xieyi) {//协议
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "服务协议");
			intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.sample-host.example/index.php?m=touch&c=xieyi");
			// These two flags, both true, are handed to the web screen along with its title and
			// URL.
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Each field is checked only after the earlier ones pass, and info is filled as checks
	 * succeed. For example, the name "A" (length 1) toasts the 2-8 length message and nothing
	 * after it is checked.
	 */
	private void submit() {
		RegisterInfo info = new RegisterInfo();
		String realname = truenameEditText.getText().toString().trim();
		String mobile = phoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();
		// The password is trimmed before the 6-16 length check. For example, "  abc123  " becomes
		// "abc123" (6 characters), which passes, and the trimmed value is what gets registered.
		String password = passwordEditText.getText().toString().trim();
		String confirmPwd = confirmPwdEditText.getText().toString().trim();
		String recommend = et_recommend.getText().toString().trim();
		if (TextUtils.isEmpty(realname)) {
			ActivityUtil.showToast(this, "请输入真实姓名");
		} else if (realname.length() < 2 || realname.length() > 8) {
			ActivityUtil.showToast(RegisterActivity.this,
					"姓名长度2-8个字符");
		} else {
			info.setRealname(realname);
			if (TextUtils.isEmpty(mobile)) {
				ActivityUtil.showToast(this, "请输入手机号码");
			} else if (!RegexUtil.isMobileNumber(mobile)) {
				ActivityUtil.showToast(this,
						R.string.msg_phone_invalidate);
			} else {
				info.setPhone(mobile);
				if(TextUtils.isEmpty(code)){
					ActivityUtil.showToast(this, "请输入验证码");
				}else {
					info.setCode(code);
					
					if (TextUtils.isEmpty(password)) {
						ActivityUtil.showToast(this,
								"请输入密码");
					} else if (password.length() < 6 || password.length() > 16) {
						ActivityUtil
								.showToast(RegisterActivity.this,
										"密码长度不符（6-16个字符）");
					} else {
						if (TextUtils.isEmpty(confirmPwd)) {
							ActivityUtil.showToast(this,
									"请输入确认密码");
						} else if (!confirmPwd.equals(password)) {
							ActivityUtil.showToast(this,
									"两次输入的密码不一致");
						} else {
							info.setPassword(password);
							// The referrer is set only when non-empty; otherwise RegisterInfo
							// keeps its own default.
							if (!TextUtils.isEmpty(recommend)) {
								info.setRecommend(recommend);
							}
							
							// The agreement checkbox is checked last, after every field is valid.
							if(!checkbox_xieyi.isChecked()){
								showToast("只有同意《服务协议》才能注册哦！");
							}else{
								new RegisterTask(this, info).execute();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Replaced on each valid get-code request; the new instance is handed to GetVerifyCodeTask.
	 */
	private VerifyCodeCount verifyCodeCount;
	private void getVerifyCode() {
		// Unlike submit, the number is not trimmed here, so it is validated exactly as typed.
		String mobile = phoneEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		}else if(!RegexUtil.isMobileNumber(mobile)){
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		}else{
			// 60 * 1000 = 60000 ms in total, ticking every 1000 ms, so 60 ticks, bound to the
			// get-code button.
			verifyCodeCount = new VerifyCodeCount(60 * 1000, 1000, getVerifyCodeButton);
			new GetVerifyCodeTask(this, mobile, verifyCodeCount).execute();
		}
	}
	
	class RegisterTask extends FYAsyncTask<LoginResultInfo>{

		private RegisterInfo info;
		
		public RegisterTask(Context context,RegisterInfo info) {
			super(context, R.string.msg_register_loading);
			this.info = info;
			
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo result) {
			if(result != null){
				if(result.getResult() == 1){
					// On result 1, stores the returned user and the phone/password pair that was
					// just registered.
					RegisterActivity.this.mApp.setUser(result.getData());
					RegisterActivity.this.mApp.setUserPass(info.getPhone(), info.getPassword());
					if(RegisterActivity.this.mApp.isEnablePushNotification()){
						// Removes the existing pull manager before starting the push service
						// again.
						RegisterActivity.this.mApp.removePullServiceManager();
						(new PushServiceUtil()).startPNService(context,(FyApplication)context.getApplicationContext());
					}
					Intent intent = new Intent("com.selnorio.action.reg_success.sell");
					// Setting the package limits delivery of the success broadcast to receivers in
					// this app.
					intent.setPackage(RegisterActivity.this.getPackageName());
					intent.putExtra(REG_LOGIN_RESULT_INFO, result);
					RegisterActivity.this.sendBroadcast(intent);
					ActivityUtil.showToast(context, "注册成功！");
					// Finishes only after the broadcast and the toast.
					RegisterActivity.this.finish();
				}else{
					ActivityUtil.showToast(context, result.getMsg());
				}
			}else{
				// A null result shows the load-error toast, and the form stays open.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Sends the validated RegisterInfo built in submit.
			return RegisterActivity.this.mApp.getApi().register(info);
		}
	}
}
