/*
 * Reads the three inputs when the button is tapped, checks them, and turns the amount and yearly
 * rate into yuan, a month count and a monthly rate. It then fills the result views using one of
 * the static formula methods, chosen by the radio button. The formula methods are public and
 * static and use no activity state, so they can be called on their own.
 */
package com.selnorio.sell.ui.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;

import java.util.Locale;

/**
 * Mortgage calculator (opened from the floor plans): loan amount in 万元, term in years and yearly
 * interest rate in percent; repayment as equal monthly installments (等额本息) or equal principal
 * (等额本金). Shows the monthly payment (the first month's and the monthly decrease for equal
 * principal), the total interest and the total repaid.
 */
public class LoanCalActivity extends BaseCommonActivity implements View.OnClickListener {

	/** default yearly rate in percent shown in the rate box */
	private static final String DEFAULT_RATE = "4.9";
	/**
	 * Default term in years placed in the years box.
	 */
	private static final String DEFAULT_YEARS = "30";

	private HeadNavigateView head_view;
	private EditText et_loan_amount;
	private EditText et_loan_years;
	private EditText et_loan_rate;
	private RadioGroup rg_method;
	private TextView tv_monthly_payment;
	private TextView tv_total_interest;
	private TextView tv_total_payment;
	private TextView tv_payment_note;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loan_cal);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_loan_cal);
		head_view.getBtn_left().setOnClickListener(this);
		head_view.getBtn_right().setVisibility(View.GONE);
		et_loan_amount = (EditText) findViewById(R.id.et_loan_amount);
		et_loan_years = (EditText) findViewById(R.id.et_loan_years);
		et_loan_rate = (EditText) findViewById(R.id.et_loan_rate);
		rg_method = (RadioGroup) findViewById(R.id.rg_method);
		tv_monthly_payment = (TextView) findViewById(R.id.tv_monthly_payment);
		tv_total_interest = (TextView) findViewById(R.id.tv_total_interest);
		tv_total_payment = (TextView) findViewById(R.id.tv_total_payment);
		tv_payment_note = (TextView) findViewById(R.id.tv_payment_note);
		findViewById(R.id.bt_calculate).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		et_loan_years.setText(DEFAULT_YEARS);
		et_loan_rate.setText(DEFAULT_RATE);
		rg_method.check(R.id.rb_equal_installment);
	}

	@Override
	public void onClick(View v) {
		if (v == head_view.getBtn_left()) {
			finish();
		} else if (v.getId() == R.id.bt_calculate) {
			calculate();
		}
	}

	private void calculate() {
		// parse returns -1 for empty or unparsable input, so a blank box fails the checks below.
		double amountWan = parse(et_loan_amount);
		double years = parse(et_loan_years);
		double rate = parse(et_loan_rate);
		if (amountWan <= 0) {
			showToast(R.string.msg_loan_amount_empty);
			return;
		}
		// The term must be a whole number from 1 to 50: "2.5" or "0" shows the years error.
		if (years <= 0 || years > 50 || years != Math.floor(years)) {
			showToast(R.string.msg_loan_years_error);
			return;
		}
		// A 0% rate is accepted and handled by the zero-rate branch of the installment formula.
		if (rate < 0 || rate > 100) {
			showToast(R.string.msg_loan_rate_error);
			return;
		}
		// The amount is entered in 万元: 100 gives a principal of 1,000,000.
		double principal = amountWan * 10000;
		int months = (int) years * 12;
		// A 4.9% yearly rate gives 4.9 / 100 / 12 ≈ 0.0040833 per month.
		double monthlyRate = rate / 100 / 12;
		if (rg_method.getCheckedRadioButtonId() == R.id.rb_equal_principal) {
			// For 1,000,000 over 360 months at 4.9%, month 1 is 2,777.78 + 4,083.33 = 6,861.11.
			double first = equalPrincipalPayment(principal, monthlyRate, months, 1);
			// Each month the balance falls by P/n, so interest and payment fall by P/n·r: 2,777.78
			// × 0.0040833 ≈ 11.34 in the example.
			double decrease = principal / months * monthlyRate;
			double interest = equalPrincipalInterest(principal, monthlyRate, months);
			tv_monthly_payment.setText(getString(R.string.text_loan_first_month, money(first)));
			tv_payment_note.setText(getString(R.string.text_loan_decrease, money(decrease)));
			show(interest, principal + interest);
		} else {
			// For the same loan the payment is about 5,307.27. Total interest is 5,307.27 × 360 −
			// 1,000,000 ≈ 910,617.
			double monthly = equalInstallmentPayment(principal, monthlyRate, months);
			tv_monthly_payment.setText(getString(R.string.text_loan_monthly, money(monthly)));
			// Equal installments have no decrease, so the note left by an earlier equal-principal
			// result is cleared.
			tv_payment_note.setText("");
			double total = monthly * months;
			show(total - principal, total);
		}
	}

	private void show(double interest, double total) {
		tv_total_interest.setText(getString(R.string.text_loan_total_interest, money(interest)));
		tv_total_payment.setText(getString(R.string.text_loan_total_payment, money(total)));
	}

	/**
	 * 等额本息: the same payment every month, P*r*(1+r)^n / ((1+r)^n - 1); P/n without interest.
	 */
	public static double equalInstallmentPayment(double principal, double monthlyRate, int months) {
		if (monthlyRate == 0) {
			// With no interest the general formula would be 0/0, so the principal is simply split
			// evenly.
			return principal / months;
		}
		double factor = Math.pow(1 + monthlyRate, months);
		return principal * monthlyRate * factor / (factor - 1);
	}

	/**
	 * 等额本金: payment of month k (1-based) = P/n + (P - P/n*(k-1)) * r.
	 */
	public static double equalPrincipalPayment(double principal, double monthlyRate, int months, int month) {
		double part = principal / months;
		// For 1,000,000 over 360 months, month 2 is 2,777.78 + 997,222.22 × 0.0040833 ≈ 6,849.77.
		return part + (principal - part * (month - 1)) * monthlyRate;
	}

	/**
	 * 等额本金 total interest = P * r * (n + 1) / 2.
	 */
	public static double equalPrincipalInterest(double principal, double monthlyRate, int months) {
		// The monthly interests form an arithmetic series from P·r down to P/n·r, and their sum is
		// P·r·(n+1)/2. In the example that is about 737,041.67.
		return principal * monthlyRate * (months + 1) / 2;
	}

	private static double parse(EditText editText) {
		String text = editText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return -1;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String money(double value) {
		// A fixed locale keeps the decimal point as "." whatever the device language. Two decimals
		// are used: 5,307.2666 shows as "5307.27".
		return String.format(Locale.CHINA, "%.2f", value);
	}
}
