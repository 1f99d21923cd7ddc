/*
 * Lets the login user apply to withdraw commission to a chosen bank card. initData derives the
 * withdrawable amount from salary and cash totals. The card comes back from SelectCardListActivity
 * through onActivityResult, and a verification code is requested by GetVerifyCodeTask with a
 * one-minute countdown on the button. submit checks the inputs in a fixed order and only then runs
 * ApplyCashTask, which sends the amount, code and card fields. The activity finishes after a
 * successful application.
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
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CardInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.task.GetVerifyCodeTask;
import com.selnorio.sell.tools.VerifyCodeCount;

public class UserCashActivity extends BaseCommonActivity implements
		View.OnClickListener {
	public static final int REQUEST_SELECT_CARD = 1;
	private HeadNavigateView head_view;
	private EditText et_money;
	private EditText et_verify_code;
	private Button getVerifyCodeButton;
	private TextView tv_card;
	// 账户总可提现金额总数
	int allmoney;
	private VerifyCodeCount verifyCodeCount;
	private FyApplication mApp;
	private User user;
	private TextView tv_allmoney;
	/**
	 * Null until a card is picked. submit refuses to start ApplyCashTask while it is null, which
	 * keeps ApplyCashTask from reading a missing card.
	 */
	private CardInfo cardInfo;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_cash);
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
		et_money = (EditText) findViewById(R.id.et_money);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		getVerifyCodeButton = (Button) findViewById(R.id.get_verifycode);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
		getVerifyCodeButton.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		user = mApp.getLoginUser();

		// 可提现总金额=历史提成总额-已提现总金额;
		allmoney = user.getSalaryinfo().getGetsalary()
				- user.getCashinfo().getTotalcash();
		// For example, getsalary 5000 minus totalcash 1200 gives 3800, shown as "3800元".
		tv_allmoney.setText(allmoney + "元");

		tv_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCashActivity.this,
						SelectCardListActivity.class);
				startActivityForResult(intent, REQUEST_SELECT_CARD);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
			submit();
		} else if (v.getId() == R.id.get_verifycode) {
			getVerifyCode();
		}
	}

	private void submit() {
		String money = et_money.getText().toString().trim();
		String code = et_verify_code.getText().toString().trim();
		// An empty or non-numeric amount gets the same prompt. The checks then run in order, and
		// only the first failure is shown.
		if (TextUtils.isEmpty(money)) {
			ActivityUtil.showToast(this, "请输入提现金额");
		} else {

			// 1：比较提现金额与当前可提现金额
			double cashAmount;
			try {
				cashAmount = Double.parseDouble(money);
			} catch (NumberFormatException e) {
				ActivityUtil.showToast(this, "请输入提现金额");
				return;
			}
			// Checked before the single limit. With a balance of 20000, typing 12000 passes this
			// check and fails the 10000 limit below, while typing 25000 fails here first.
			if (cashAmount > allmoney) {
				showToast("您提现金额超出了账户金额");
			}
			// 2 ： 比较单笔提现限额
			else if (cashAmount > 10000) {
				showToast("您提现金额超出了单笔提现限额");
			} else if (cardInfo == null) {
				showToast("请添加提现银行卡信息");
			} else if (TextUtils.isEmpty(code)) {
				showToast("请输入验证码");
			} else {
				ApplyCashTask task = new ApplyCashTask(this);
				task.execute();
			}
		}
	}

	private void getVerifyCode() {
		// Each tap builds a new counter of 60 seconds ticking every second, tied to the button. It
		// is handed to the task along with the user's phone login name.
		verifyCodeCount = new VerifyCodeCount(60 * 1000, 1000,
				getVerifyCodeButton);
		GetVerifyCodeTask task = new GetVerifyCodeTask(this,
				user.getU_username(), verifyCodeCount);
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_CARD:
				// The picked card arrives as a Serializable "card" extra. The label shows name,
				// deposit name and the last four digits.
				cardInfo = (CardInfo) data.getSerializableExtra("card");
				tv_card.setText(cardInfo.getName() + "  "
						+ cardInfo.getDepositname() + "  尾号:"
						+ cardInfo.getEndFourNum());
				break;
			}
		}

	}

	class ApplyCashTask extends FYAsyncTask<CommonResultInfo> {

		public ApplyCashTask(Context context) {
			super(context, R.string.text_loading_apply);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			// A null result shows the generic load error. A result of 1 toasts and closes the
			// screen, and any other result shows the server message.
			if (r != null) {
				if (r.getResult() == 1) {
					ActivityUtil.showToast(context, "申请提现成功！");
					UserCashActivity.this.finish();
				} else {
					ActivityUtil.showToast(context, r.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads the text fields again at send time rather than the values submit checked.
			// cardInfo is non-null here because submit starts this task only after that check.
			return mApp.getApi().applyCash(et_money.getText()
					.toString().trim(), et_verify_code.getText().toString()
					.trim(), cardInfo.getName(), cardInfo.getDepositname(),
					cardInfo.getBanknumber());
		}
	}

}
