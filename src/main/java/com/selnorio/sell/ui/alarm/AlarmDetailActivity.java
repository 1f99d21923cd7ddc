/*
 * Shows one alarm passed in the intent. When an alarm at status 1 is opened after its time has
 * passed, its row is set to status 2 in the database. The right header button opens the editor for
 * a result; on success the returned model replaces the shown one and the fields are redrawn.
 * Tapping the customer row opens that customer's detail screen by id.
 */
package com.selnorio.sell.ui.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.ui.custom.CustomerDetailActivity;

public class AlarmDetailActivity extends BaseCommonActivity {

    /**
     * Request code that onActivityResult matches to recognise the editor's reply.
     */
    public static final int REQUEST_EDIT = 10;
    public static final String INTENT_DATA = "data";
    public static final String INTENT_CUSTOMER = "customer";

    private HeadNavigateView head_view;
    private TextView tv_addtime;
    private TextView tv_content;
    private TextView tv_customer;
    private AlarmModel alarm_data;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_detail);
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
                Intent intent = new Intent(AlarmDetailActivity.this, AddOrEditAlarmActivity.class);
                intent.putExtra(AddOrEditAlarmActivity.INTENT_DATA, alarm_data);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_customer = (TextView) findViewById(R.id.tv_customer);
        findViewById(R.id.layout_customer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlarmDetailActivity.this, CustomerDetailActivity.class);
                intent.putExtra("client_id", alarm_data.getCustomer_id());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        // The data extra is required; every field shown and every button handler read this model.
        alarm_data = (AlarmModel) getIntent().getSerializableExtra(INTENT_DATA);
        // Only the stored row changes to status 2. The in-memory model keeps status 1.
        if (alarm_data.getAddtime() < TimeUtil.getCurrentTime() && alarm_data.getStatus() == 1) {
            AlarmDBService.getDBService(this).updateAlarmStatus(alarm_data.getId(), 2);
        }
        refreshData();
    }

    /**
     * Formats addtime, which is in seconds, to minute precision. Runs again after each edit.
     */
    private void refreshData() {
        tv_addtime.setText(TimeUtil.toDateWithFormat(alarm_data.getAddtime(), "yyyy-MM-dd HH:mm"));
        tv_content.setText(alarm_data.getMessage());
        tv_customer.setText(alarm_data.getCustomer_name());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            // The editor returns a rebuilt model with a new row id, which is then used for later
            // edits and customer lookups.
            alarm_data = (AlarmModel) data.getSerializableExtra(INTENT_DATA);
            refreshData();
        }
    }
}
