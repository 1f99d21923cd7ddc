/*
 * Creates or edits a local reminder tied to a customer. With an AlarmModel extra the form is
 * pre-filled from it; otherwise the time defaults to now, and the customer comes from an extra or
 * from a picker screen. The selected customer's id travels in tv_customer's tag. Saving checks the
 * content, the customer and that the time is in the future. A background task then deletes the old
 * row and system alarm when editing, inserts a new row through AlarmDBService, and schedules a
 * wake-up broadcast keyed by the new row id. On success it sends refresh broadcasts and, when
 * editing, returns the saved model to the caller.
 */
package com.selnorio.sell.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.AlarmModel;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.custom.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddOrEditAlarmActivity extends BaseCommonActivity {

    public static final String INTENT_DATA = "data";
    public static final String INTENT_CUSTOMER = "customer";
    public static final int REQUEST_SELECT = 1;
    /**
     * Becomes true in initData only when a data extra is present. It decides both the pre-fill and
     * whether the old alarm is removed on save.
     */
    public boolean isEdit = false;// true:编辑
    private EditText et_content;
    private TextView tv_addtime;
    private TextView tv_customer;
    private Button bt_add;
    private AlarmModel alarm_data;
    private HeadNavigateView head_view;
    Calendar mycalendar;
    /**
     * The current date and time, split into parts, become the date-time picker's starting value.
     */
    int year, month, day, hour, min;
    DateTimePickerDialog datetimePicker;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_alarm);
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
                // Checks in order: content, then customer, then time. Only the first failing check
                // shows a message.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    Toast.makeText(AddOrEditAlarmActivity.this, "请填写日志内容", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tv_customer.getText().toString())) {
                    showToast("请选择客户");
                } else {
                    // Minute precision means a time in the current minute is rejected. For
                    // example, at 10:30:20 a chosen "10:30" parses to 10:30:00, which is before
                    // now.
                    Date date = TimeUtil.parseDate(tv_addtime.getText().toString(), "yyyy-MM-dd HH:mm");
                    if (date.before(new Date())) {
                        showToast("提醒时间需晚于当前时间！");
                    } else {
                        new SaveAlarmTask(AddOrEditAlarmActivity.this, R.string.text_loading_save).execute();
                    }
                }
            }
        });
        et_content = (EditText) findViewById(R.id.et_content);
        tv_addtime = (TextView) findViewById(R.id.tv_addtime);
        tv_customer = (TextView) findViewById(R.id.tv_customer);

        mycalendar = Calendar.getInstance();
        Date mydate = new Date();
        mycalendar.setTime(mydate);

        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);

        hour = mycalendar.get(Calendar.HOUR_OF_DAY);
        min = mycalendar.get(Calendar.MINUTE);

        datetimePicker = new DateTimePickerDialog(this, new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogInterface dialog) {
                // The save path parses this text with "yyyy-MM-dd HH:mm", so the picker's text
                // must use that form.
                tv_addtime.setText(datetimePicker.getTime());
                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        datetimePicker.initDateTimePicker(year, month, day, hour, min);
        tv_addtime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datetimePicker.show();
            }
        });
    }

    @Override
    protected void initData() {
        Client customer = null;
        if (getIntent() != null) {
            // Both extras are optional. Without either, the screen is in add mode with a customer
            // to pick.
            alarm_data = (AlarmModel) getIntent().getSerializableExtra(INTENT_DATA);
            customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
        }
        if (alarm_data != null)
            isEdit = true;
        if (isEdit) {
            et_content.setText(alarm_data.getMessage());
            // addtime is stored in seconds, which is why the save path divides milliseconds by
            // 1000 and the scheduler multiplies by 1000.
            tv_addtime.setText(TimeUtil.toDateWithFormat(alarm_data.getAddtime(), "yyyy-MM-dd HH:mm"));
            tv_customer.setText(alarm_data.getCustomer_name());
            // The tag carries the customer id, and the save task casts it to String.
            tv_customer.setTag(alarm_data.getCustomer_id());
        } else {
            // Converts the current time from milliseconds to seconds to match the stored addtime
            // unit.
            tv_addtime.setText(TimeUtil.toDateWithFormat((new Date().getTime() / 1000), "yyyy-MM-dd HH:mm"));
            if (customer != null) {
                tv_customer.setText(customer.getC_name());
                tv_customer.setTag(customer.getC_id());
            } else {
                //选择客户
                tv_customer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_more, 0);
                tv_customer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddOrEditAlarmActivity.this, AlarmRegCustomerActivity.class);
                        startActivityForResult(intent, REQUEST_SELECT);
                    }
                });
            }
        }
    }

    /**
     * 移除闹钟
     *
     * @param alarm
     */
    private void removeSystemAlarm(AlarmModel alarm) {
        // Only the action and the request code (the alarm id) identify the PendingIntent, because
        // extras are ignored when matching. So this cancels the alarm addSystemAlarm scheduled for
        // the same id.
        Intent intent = new Intent("com.selnorio.alarm.sell");
        PendingIntent sender = PendingIntent.getBroadcast(this, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am;
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * 添加闹钟
     *
     * @param alarm
     */
    private void addSystemAlarm(AlarmModel alarm) {
        Intent intent = new Intent("com.selnorio.alarm.sell");
        intent.putExtra("id", alarm.getId());
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // broadcast carries the current id.
        PendingIntent sender = PendingIntent.getBroadcast(this, alarm.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am;
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Converts the stored seconds to the milliseconds AlarmManager expects. RTC_WAKEUP wakes
        // the device when the time comes.
        am.set(AlarmManager.RTC_WAKEUP, alarm.getAddtime() * 1000, sender);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return RESULT_OK with a Client under "customer". Cancelling leaves the
        // current choice unchanged.
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK) {
            Client c = (Client) data.getSerializableExtra("customer");
            tv_customer.setText(c.getC_name());
            tv_customer.setTag(c.getC_id());
        }
    }

    class SaveAlarmTask extends FYAsyncTask<Integer> {

        public SaveAlarmTask(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public void onAfterDoInBackgroup(Integer result) {
            // 1 means onDoInBackgroup completed; -1 comes from its catch block.
            if (result == 1) {
                // Tells the customer detail, alarm detail and menu message count screens to
                // reload.
                Intent intent = new Intent("com.selnorio.action.refresh_customer_DETAIL.sell");
                context.sendBroadcast(intent);

                Intent intentRefresh = new Intent("com.selnorio.action.refresh_alarm_detail.sell");
                context.sendBroadcast(intentRefresh);

                Intent intentMessageCount = new Intent("com.selnorio.action.refresh_menu_message_count.sell");
                context.sendBroadcast(intentMessageCount);

                // alarm_data now holds the model built in onDoInBackgroup, so the caller gets the
                // new row id as well as the new time and customer.
                if (isEdit) {
                    alarm_data.setMessage(et_content.getText().toString());
                    setResult(RESULT_OK, new Intent().putExtra(INTENT_DATA, alarm_data));
                }
                Toast.makeText(context, R.string.text_alarm_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, R.string.text_alarm_failre, Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public Integer onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // Editing deletes the old row and its system alarm, then inserts a fresh row. As a
            // result, an edited alarm gets a new id.
            if (isEdit) {
                removeSystemAlarm(alarm_data);
                AlarmDBService.getDBService(AddOrEditAlarmActivity.this).removeAlarm(alarm_data.getId());
            }
            try {
                // Status is not set here. saveAlarm always inserts status 1.
                alarm_data = new AlarmModel();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date;
                date = sdf.parse(tv_addtime.getText().toString());
                alarm_data.setAddtime(date.getTime() / 1000);
                alarm_data.setMessage(et_content.getText().toString());
                alarm_data.setCustomer_id((String) tv_customer.getTag());
                alarm_data.setCustomer_name(tv_customer.getText().toString());
                alarm_data.setUid(((FyApplication) mApplication).getLoginUser().getU_id());

                // The returned row id serves both as the model's id and as the PendingIntent
                // request code.
                int id = AlarmDBService.getDBService(AddOrEditAlarmActivity.this).saveAlarm(alarm_data);
                alarm_data.setId(id);
                addSystemAlarm(alarm_data);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 1;
        }

    }
}
