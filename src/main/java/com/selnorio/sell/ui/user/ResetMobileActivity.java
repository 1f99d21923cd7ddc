/*
 * Lets a logged-in user bind a new mobile number. The screen shows the current username, requests
 * an SMS code for the typed number through GetVerifyCodeTask, and submits number, password and
 * code through the inner ResetMobileTask. On a result code of 1, the returned user and the new
 * number/password pair replace the application's stored login. Push service is restarted if
 * enabled, a refresh-user broadcast is sent and the screen closes. One click handler routes both
 * the submit and the get-code buttons.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.task.GetVerifyCodeTask;
import com.selnorio.sell.tools.InputUtil;
import com.selnorio.sell.tools.VerifyCodeCount;

public class ResetMobileActivity extends BaseCommonActivity implements View.OnClickListener {
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private Button getVerifyCodeButton;
	private HeadNavigateView head_view;
	private FyApplication mApp;
	/**
	 * Replaced on every accepted code request. It is built with a span of 60 * 1000 and a step of
	 * 1000, which gives 60 steps, and it is given the get-code button.
	 */
	private VerifyCodeCount verifyCodeCount;
	private TextView tv_curr_phone;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_mobile);
		// mApp is read by initData and by the inner task, so it must be set before either of them
		// runs.
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetMobileActivity.this.finish();
			}
		});

		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		tv_curr_phone = (TextView) findViewById(R.id.tv_curr_phone);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// Only the password field gets the InputUtil password check; the phone and code fields are
		// taken as typed.
		InputUtil.passwordInputCheck(passwordEditText);

	}

	@Override
	protected void initData() {
		User user=mApp.getLoginUser();
		if(user!=null){
			// The current-number label shows the login username; with no logged-in user it keeps
			// the text from the layout.
			tv_curr_phone.setText(user.getU_username());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			resetMobile();
			break;

		case R.id.get_verifycode:
			getVerifyCode();
			break;
		}
	}
	/**
	 * Checks the fields in a fixed order and toasts only the first failure. The phone is checked
	 * for emptiness only here, while getVerifyCode also applies RegexUtil.isMobileNumber.
	 */
	private void resetMobile() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		}else if(password.length()<6||password.length()>16){
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		}
		 else {
			new ResetMobileTask(this, phone, password, code).execute();
		}
	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			verifyCodeCount = new VerifyCodeCount(60 * 1000, 1000, getVerifyCodeButton);
			new GetVerifyCodeTask(this, mobile,verifyCodeCount).execute();
		}
	}

	class ResetMobileTask extends FYAsyncTask<LoginResultInfo> {
		private String phone;
		private String password;
		private String code;
		public ResetMobileTask(Context context, String phone, String password, String code) {
			super(context, R.string.msg_reset_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			if (r != null) {
				// Only result code 1 counts as success; any other code toasts the server's message
				// and keeps the screen open.
				if (r.getResult() == 1) {
					showToast("更新成功");
					mApp.setUser(r.getData());
					// Saved after setUser so that the stored credentials pair the new number with
					// the submitted password.
					mApp.setUserPass(phone, password);
					//如果启用了push notification， 用户登陆了就初始化push服务，
					if (mApp.isEnablePushNotification()) {
						// The pull service manager is removed before push service is started with
						// the application context.
						mApp.removePullServiceManager();
						new PushServiceUtil().startPNService(context, (FyApplication) context.getApplicationContext());
					}
					Intent intent=new Intent("com.selnorio.action.refresh_user.sell");
					sendBroadcast(intent);
					ResetMobileActivity.this.finish();
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				// A null result is shown as the generic load-error message.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Sends the three values captured when the task was built; a null return lands in the
			// load-error branch above.
			return mApp.getApi().updateUserMobile(phone, password, code);
		}
	}
}
