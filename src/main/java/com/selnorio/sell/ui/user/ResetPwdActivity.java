/*
 * Handles both forgetting and changing a password, chosen by an int extra under INTENT_TYPE. A
 * value of 1 retitles the header and locks the phone field to the logged-in username. The user
 * requests an SMS code for the phone number, then submits phone, new password and code through the
 * inner ResetPwdTask. On success that task saves the phone/password pair in the application and
 * closes the screen.
 */
package com.selnorio.sell.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.RegexUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.task.GetVerifyCodeTask;
import com.selnorio.sell.tools.InputUtil;
import com.selnorio.sell.tools.VerifyCodeCount;

/**
 * @ClassName: ResetPwdActivity.java
 * @Description: 忘记密码 || 设置密码
 */

public class ResetPwdActivity extends BaseCommonActivity implements View.OnClickListener {
	private EditText phoneEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private EditText confirmPwdEditText;
	private Button getVerifyCodeButton;
	private HeadNavigateView head_view;
	private FyApplication mApp;
	private VerifyCodeCount verifyCodeCount;
	/**
	 * Key for the mode extra: 1 gives the change-password title and a locked phone field, while
	 * any other value leaves both as laid out.
	 */
	public static final String INTENT_TYPE = "type";
	private int type;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reset_password);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPwdActivity.this.finish();
			}
		});

		phoneEditText = (EditText) findViewById(R.id.phone_num);
		verifyCodeEditText = (EditText) findViewById(R.id.verify_code);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmPwdEditText = (EditText) findViewById(R.id.confirm_password);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// Both new-password fields get the same InputUtil check.
		InputUtil.passwordInputCheck(passwordEditText);
		InputUtil.passwordInputCheck(confirmPwdEditText);

	}

	@Override
	protected void initData() {
		User user=mApp.getLoginUser();
		// type stays 0 unless the launching intent carries the extra, since getIntExtra falls back
		// to 0 when the key is absent.
		if(getIntent()!=null){
			type=getIntent().getIntExtra(INTENT_TYPE, 0);
		}
		if(type==1)
		{
			head_view.setTvTitleText(R.string.text_change_password);
			phoneEditText.setEnabled(false);
		}
		// The phone is prefilled for any logged-in user in both modes; only mode 1 also disables
		// editing.
		if(user!=null){
			phoneEditText.setText(user.getU_username());
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			resetPassword();
			break;

		case R.id.get_verifycode:
			getVerifyCode();
			break;
		}
	}
	/**
	 * Validates in order and toasts only the first problem: empty phone, empty code, empty
	 * password, length outside 6 to 16, empty confirmation, then mismatch. For example, password
	 * "abc123" with confirmation "abc124" passes the length check and stops at the mismatch.
	 */
	private void resetPassword() {
		String phone = phoneEditText.getText().toString();
		String code = verifyCodeEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String confirmPwd=confirmPwdEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ActivityUtil.showToast(this, "请填写您的手机号码");
		} else if (TextUtils.isEmpty(code)) {
			ActivityUtil.showToast(this, "请填写您的验证码");
		} else if (TextUtils.isEmpty(password)) {
			ActivityUtil.showToast(this, "请填写您的密码");
		}else if(password.length()<6||password.length()>16){
			ActivityUtil.showToast(this, "密码长度不符（6-16个字符）");
		}else if(TextUtils.isEmpty(confirmPwd)){
			ActivityUtil.showToast(this, "请填写确认密码");
		}else if(!confirmPwd.equals(password)){
			ActivityUtil.showToast(this, "两次输入的密码不一致");
		}
		 else {
			new ResetPwdTask(this, phone, password, code).execute();
		}
	}

	private void getVerifyCode() {
		String mobile = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_empty);
		} else if (!RegexUtil.isMobileNumber(mobile)) {
			ActivityUtil.showToast(this, R.string.msg_phone_invalidate);
		} else {
			// A new counter with span 60 * 1000 and step 1000 (60 steps) is made on each valid
			// request and handed to the task along with the get-code button.
			verifyCodeCount = new VerifyCodeCount(60 * 1000, 1000, getVerifyCodeButton);
			new GetVerifyCodeTask(this, mobile,verifyCodeCount).execute();
		}
	}

	class ResetPwdTask extends FYAsyncTask<CommonResultInfo> {
		private String phone;
		private String password;
		private String code;

		public ResetPwdTask(Context context, String phone, String password, String code) {
			super(context, R.string.msg_reset_loading);
			this.phone = phone;
			this.password = password;
			this.code = code;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				// On code 1 the stored phone/password pair is updated before the screen closes.
				if (r.getResult() == 1) {
					mApp.setUserPass(phone, password);
					ResetPwdActivity.this.finish();
				} 
				// The server message is toasted in both branches, after finish on success and with
				// the screen still open otherwise.
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				// A null result falls back to the generic load-error message.
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Sends the phone, password and code captured at construction.
			return mApp.getApi().resetPassword(phone, password, code);
		}
	}
}
