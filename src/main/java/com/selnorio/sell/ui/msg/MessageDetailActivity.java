/*
 * Shows one message's title, date and content, taken from a serialized Message passed in the
 * launching intent under INTENT_MESSAGE. When no message arrives, the screen closes immediately
 * instead of showing empty fields.
 */
package com.selnorio.sell.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Message;

public class MessageDetailActivity extends BaseCommonActivity {
	/**
	 * Extra key that callers must use when putting the Message into the intent.
	 */
	public static final String INTENT_MESSAGE = "message";
	private HeadNavigateView head_view;
	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	
	private FyApplication mApp;
	private Message message;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_detail);
		mApp = (FyApplication)mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleView = (TextView)findViewById(R.id.title);
		timeView = (TextView)findViewById(R.id.time);
		contentView = (TextView)findViewById(R.id.content);
	}

	@Override
	protected void initData() {
		// A missing intent or extra leaves message null, so the views from initView are never
		// filled and finish ends the screen.
		if(getIntent() != null){
			message = (Message)getIntent().getSerializableExtra(INTENT_MESSAGE);
		}
		if(message != null){
			fillView();
		}else{
			finish();
		}
	}
	
	private void fillView(){
		titleView.setText(message.getTitle());
		// Only the date part is shown, in year-month-day form, so two messages from the same day
		// display the same time.
		timeView.setText(TimeUtil.toDateWithFormat(message.getAddtime(), "yyyy-MM-dd"));
		contentView.setText(message.getContent());
	}

}
