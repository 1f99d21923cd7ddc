/*
 * Two paths lead to one exit: a button click runs LoginTask, and a registration broadcast arrives
 * in regReceiver. Both end in loggedIn, which stores the user and closes the screen. The receiver
 * is registered in preparedCreate and released in onDestroy, so those two calls must stay paired.
 * initData dereferences et_username, so initView must have run before it.
 */
package com.selnorio.sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.sell.apn.PushServiceUtil;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.im.task.ImSyncManager;
import com.selnorio.sell.ui.user.RegisterActivity;
import com.selnorio.sell.ui.user.ResetPwdActivity;

/**
 * 登录: phone and password; on success the user and credentials are kept, push and IM restart as
 * at the splash, refresh_user is sent and the screen returns RESULT_OK. It leads to registering
 * (a registration logs the new user in here too, through reg_success) and to a forgotten password.
 */
public class LoginActivity extends BaseCommonActivity implements View.OnClickListener {

	/**
	 * Cast from mApplication in preparedCreate and null before that; every later method and
	 * LoginTask depend on it.
	 */
	private FyApplication mApp;
	private EditText et_username;
	private EditText et_password;

	/** RegisterActivity sends the new user's result after it has kept the user and the credentials. */
	private BroadcastReceiver regReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives null and a result without a user is dropped by the check
			// below, so such a broadcast leaves the screen open.
			LoginResultInfo r = (LoginResultInfo) intent
					.getSerializableExtra(RegisterActivity.REG_LOGIN_RESULT_INFO);
			if (r != null && r.getData() != null) {
				loggedIn(r.getData());
			}
		}
	};

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		mApp = (FyApplication) mApplication;
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// registration must stay here, unconditionally, to match onDestroy.
		registerReceiver(regReceiver, new IntentFilter(ActionCode.ACTION_REG_SUCCESS));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(regReceiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Only the phone is prefilled from the application; the password field always starts
		// empty.
		et_username.setText(mApp.getUsername());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// The phone is trimmed but the password is not, so a password's leading or trailing
			// spaces are sent as typed, and a password of only spaces passes the empty check.
			String username = et_username.getText().toString().trim();
			String password = et_password.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ActivityUtil.showToast(this, R.string.msg_phone_empty);
			} else if (TextUtils.isEmpty(password)) {
				ActivityUtil.showToast(this, R.string.msg_password_empty);
			} else {
				// Reached only when both fields are non-empty; each click builds a new task
				// holding the values read at that moment.
				new LoginTask(this, username, password).execute();
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.tv_forget_pwd:
			Intent intent = new Intent(this, ResetPwdActivity.class);
			intent.putExtra(ResetPwdActivity.INTENT_TYPE, 0);
			startActivity(intent);
			break;
		}
	}

	/** Keeps the user, restarts push and IM as at the splash, tells the screens and returns RESULT_OK. */
	private void loggedIn(User user) {
		// The user is stored before the push and IM restart and before the refresh broadcast, so
		// everything after this line runs with the new user already set.
		mApp.setUser(user);
		// With push notifications off, push and IM are left as they were; the refresh broadcast
		// and the result still go out.
		if (mApp.isEnablePushNotification()) {
			mApp.removePullServiceManager();
			new PushServiceUtil().startPNService(this, mApp);
			mApp.resetIMAccount();
			// Long.parseLong throws NumberFormatException if u_openId is null or not a number, and
			// then the broadcast, result and finish below do not run.
			ImSyncManager.getInstance(Long.parseLong(user.getU_openId())).startSyncTask(this);
		}
		sendBroadcast(new Intent(ActionCode.ACTION_USER_REFRESH));
		// RESULT_OK lets a caller that started this screen for a result tell a completed login
		// from leaving with back.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * username and password are captured when the task is built, so later edits to the fields do
	 * not change the request. The call is made in onDoInBackgroup and its answer is handled in
	 * onAfterDoInBackgroup.
	 */
	class LoginTask extends FYAsyncTask<LoginResultInfo> {
		private String username;
		private String password;

		public LoginTask(Context context, String username, String password) {
			super(context, R.string.msg_login_loading);
			this.username = username;
			this.password = password;
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo r) {
			// A null answer shows the generic load error. Result 1 stores the credentials and logs
			// in, and any other result shows the server's msg.
			if (r != null) {
				if (r.getResult() == 1) {
					// Credentials are saved only on result 1, so a failed attempt never overwrites
					// the stored ones.
					mApp.setUserPass(username, password);
					loggedIn(r.getData());
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// The declared exceptions are thrown out of this method; only a returned null reaches
			// the load-error branch above.
			return mApp.getApi().login(username, password, false);
		}
	}
}
