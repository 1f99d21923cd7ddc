/*
 * Lets the user write a new log entry for a customer, or change the text of an existing one, and
 * save it through the app's API. The start intent must carry a Client under INTENT_CUSTOMER and
 * may carry a LogData under INTENT_DATA; a LogData switches the screen to edit mode. AddDailyTask
 * reads that mode, the customer and the typed text, sends one request, and on success broadcasts
 * two refresh actions. In edit mode it also hands the updated log back to the caller before
 * finishing.
 */
package com.selnorio.sell.ui.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.LogData;
import com.selnorio.sell.task.FYAsyncTask;

/**
 * 
 * @Description: 新增/编辑日志
 */
public class AddOrEditDailyActivity extends BaseCommonActivity {
	/**
	 * Becomes true only when initData finds a LogData in the intent; it decides both the id sent
	 * to the API and whether a result is returned.
	 */
	public boolean isEdit = false;
	private HeadNavigateView head_view;
	private Button bt_add;
	private EditText et_content;

    public static final String INTENT_DATA = "data";
    public static final String INTENT_CUSTOMER = "customer";
    private LogData log_data;
    private Client customer;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_daily);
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

		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected, so text made of spaces is still sent.
				if (et_content.getText().toString().equals("")) {
					Toast.makeText(AddOrEditDailyActivity.this, "请填写日志内容", Toast.LENGTH_SHORT)
							.show();
				} else {
                    new AddDailyTask(AddOrEditDailyActivity.this, R.string.text_loading_save).execute();
				}

			}
		});

		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initData() {
        // The customer is never null-checked here, but the save request dereferences it, so
        // callers must always pass one.
        customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
		if (getIntent() != null) {
			log_data = (LogData) getIntent().getSerializableExtra(INTENT_DATA);
		}
        // An existing log passed in means edit mode
        if (log_data != null) {
            isEdit = true;
        }
		// Filling the field depends on initView having already assigned et_content.
		if (isEdit) {
			et_content.setText(log_data.getContent());
		}

	}


    class AddDailyTask extends FYAsyncTask<CommonResultInfo> {

        public AddDailyTask(Context context, int loadMsg) {
            super(context, loadMsg);
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {
            if(result != null) {
                if(result.getResult() == 1) {
                    // DailyListActivity listens for the second action and reloads its list, so a
                    // saved entry appears there without a manual refresh.
                    Intent intent = new Intent("com.selnorio.action.refresh_customer_DETAIL.sell");
                    context.sendBroadcast(intent);
                    Intent intentRefresh = new Intent("com.selnorio.action.refresh_daily_list.sell");
                    context.sendBroadcast(intentRefresh);
                    // Only edit mode returns a result; DailyDetailActivity reads INTENT_DATA from
                    // it on RESULT_OK to redraw the new content. In add mode the caller gets no
                    // data back.
                    if(isEdit) {
                        log_data.setContent(et_content.getText().toString());
                        setResult(RESULT_OK, new Intent().putExtra(INTENT_DATA, log_data));
                    }
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A non-1 result keeps the screen open with the server's message, so the user
                    // can retry.
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null response gets a fixed failure string because there is no server message
                // to show.
                Toast.makeText(context, R.string.text_apply_intent_house_failure, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // One API call serves both modes: an empty id for a new entry, the existing log's id
            // for an edit.
            return ((FyApplication) mApplication).getApi().addCustomerLog(isEdit ? log_data.getId() : "",
                    customer.getC_id(), et_content.getText().toString());
        }
    }

}
