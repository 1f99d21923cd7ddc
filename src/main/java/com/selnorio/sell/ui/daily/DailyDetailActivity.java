/*
 * Shows one log entry's time and text, and lets the user open AddOrEditDailyActivity to edit it.
 * The returned result replaces the held LogData and redraws the text.
 */
package com.selnorio.sell.ui.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.LogData;

/**
 * 
 * @Description: 日志详情
 */
public class DailyDetailActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private TextView tv_addtime, tv_content;
    /**
     * These keys have the same values as AddOrEditDailyActivity's own keys, so the editor finds
     * the log and customer under the names it reads.
     */
    public static final String INTENT_DATA = "data";
    public static final String INTENT_CUSTOMER = "customer";
    /**
     * Request code that ties the editor's result back to this screen in onActivityResult.
     */
    public static final int REQUEST_EDIT = 10;
    private LogData logData;
    private Client customer;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_daily_detail);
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

		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DailyDetailActivity.this,
						AddOrEditDailyActivity.class);
				intent.putExtra(INTENT_DATA, logData);
                intent.putExtra(INTENT_CUSTOMER, customer);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});

		tv_addtime = (TextView) findViewById(R.id.tv_addtime);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected void initData() {
		// The intent must carry a LogData; getAddtime is called on it at once.
		logData = (LogData) getIntent().getSerializableExtra(INTENT_DATA);
        customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
		tv_addtime.setText(TimeUtil.toDateWithFormat(logData.getAddtime(),
				"yyyy-MM-dd HH:mm"));
		refreshData();
	}

	/**
	 * Only the content is redrawn, because the edit screen changes only the content and the add
	 * time stays as first set.
	 */
	private void refreshData() {
		tv_content.setText(logData.getContent());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editor sets RESULT_OK only after a successful save; leaving it by the back button
		// keeps Android's default cancelled result, so the old log is kept.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			logData = (LogData) data
					.getSerializableExtra(INTENT_DATA);
			refreshData();
		}
	}

}
