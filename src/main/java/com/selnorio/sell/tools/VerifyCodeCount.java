/*
 * The caller still has to call start(). The constructor only saves the button's current text and
 * disables the button.
 */
package com.selnorio.sell.tools;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown on the "get verification code" button. The button is disabled as soon as the counter
 * is made (the code request is then in flight), shows the seconds left while counting, and is
 * enabled again with its first text when the count ends or onFinish() is called on a failed
 * request.
 */
public class VerifyCodeCount extends CountDownTimer {

	private Button button;
	private CharSequence normalText;

	public VerifyCodeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.normalText = button.getText();
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Shows whole seconds rounded down; for example, 59500 ms left shows 59.
		button.setText((millisUntilFinished / 1000) + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		// cancel() stops any pending ticks when onFinish is called by hand, so a late onTick
		// cannot disable the button again.
		cancel();
		button.setText(normalText);
		button.setEnabled(true);
	}
}
