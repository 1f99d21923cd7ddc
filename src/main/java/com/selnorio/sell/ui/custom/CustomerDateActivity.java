/*
 * Books a client's visit to a house. The client and house arrive as intent extras and fill the
 * labels. A date-time picker writes its choice into the time label. The add button runs
 * submitDate, which reads the radio choice and that label, rejects past times, and starts
 * UpdateCustomerHouseStatusTask. The task calls the API off the main thread, then sends two
 * refresh broadcasts and shows a confirmation dialog. initData reads views that initView looks up,
 * so initView must run first.
 */
package com.selnorio.sell.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.Status;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomerDateActivity extends BaseCommonActivity {

    HeadNavigateView head_view;
    private TextView nameView;
    private TextView phoneView;
    private TextView tv_house;
    private CheckBox focusCheckBox;
    private RadioButton radio_self, radio_take;
    /**
     * Intent keys for the Serializable Client and House extras; both extras are required because
     * initData dereferences them without null checks.
     */
    public static final String INTENT_CUSTOMER = "customer";
    public static final String INTENT_HOUSE = "house";
    private FyApplication mApp;
    private Client client;
    private House house;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_customer_date);
        // mApplication comes from the base activity; the cast gives access to the API used by the
        // task.
        mApp = (FyApplication) mApplication;
    }

    @Override
    protected void initView() {

        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        // The header's left button just closes the screen without submitting.
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        tv_house = (TextView) findViewById(R.id.tv_house);
        focusCheckBox = (CheckBox) findViewById(R.id.is_focus);
        radio_self = (RadioButton) findViewById(R.id.radio_self);
        radio_take = (RadioButton) findViewById(R.id.radio_take);

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                submitDate();
            }
        });
        time = (TextView) findViewById(R.id.time);
        // The current time seeds the picker's start values; month is zero-based as Calendar
        // returns it, so March gives 2.
        mycalendar = Calendar.getInstance();
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        year = mycalendar.get(Calendar.YEAR); // 获取当前年份
        month = mycalendar.get(Calendar.MONTH);// 获取当前月份
        day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        hour = mycalendar.get(Calendar.HOUR_OF_DAY);
        min = mycalendar.get(Calendar.MINUTE);
        // The default text is now cut to the minute, e.g. 10:15:30 shows "10:15", which parses to
        // 10:15:00 and is already past at submit, so the user must pick a later time.
        time.setText(TimeUtil.toDateWithFormat(new Date().getTime() / 1000, "yyyy-MM-dd HH:mm"));
        // The picker's positive button copies its time into the label; either button only
        // dismisses the dialog.
        datetimePicker = new DateTimePickerDialog(this, new ConfirmDialogListener() {

            @Override
            public void onPositive(DialogInterface dialog) {

                // The picker text must keep the "yyyy-MM-dd HH:mm" pattern, because submitDate
                // parses it with that pattern and a mismatch sends no request.
                time.setText(datetimePicker.getTime());

                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();

            }
        });
        // Must follow the field assignments above so the picker opens at the current date and
        // time.
        datetimePicker.initDateTimePicker(year, month, day, hour, min);
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                datetimePicker.show();

            }
        });

    }

    @Override
    protected void initData() {

        // A missing extra yields null here and the getters below then throw a
        // NullPointerException.
        client = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);
        house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
        nameView.setText(client.getC_name());
        phoneView.setText(client.getC_phone());
        tv_house.setText(house.getName());
        // Checked only when the flag is exactly 1; any other value leaves it unchecked.
        focusCheckBox.setChecked(client.getC_isfocus() == 1);
        // When isok is 1, radio_self cannot be picked, so submitDate always sends type 1. Both
        // branches start with radio_take checked.
        if (house.getIsok() == 1) {
            radio_self.setEnabled(false);
            radio_take.setChecked(true);

        }else {
            radio_self.setEnabled(true);
            radio_take.setChecked(true);
        }
    }

    private void submitDate() {

        // type is 0 when radio_self is checked and 1 otherwise, and is sent as the visit type.
        int type;
        try {
            if (radio_self.isChecked()) {
                type = 0;
            } else {
                type = 1;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // A text that fails this parse throws ParseException, which the catch below only logs,
            // so no request is sent. The request time comes from d, while the past-time check uses
            // the second parse.
            Date d = sdf.parse(time.getText().toString());
            Date date=TimeUtil.parseDate(time.getText().toString(), "yyyy-MM-dd HH:mm");
            // A chosen time even a minute before now shows the toast and returns before any
            // request is made.
            if(date.before(new Date())){
                showToast("预约时间需晚于当前时间！");
                return;
            }
            // Milliseconds become whole seconds by integer division, e.g. 90,500 ms gives 90; the
            // label carries no seconds, so nothing below a minute is lost here.
            new UpdateCustomerHouseStatusTask(this,R.string.text_loading_apply, house.getPid(), client.getC_id(),
                    Status.STATUS_DATE, d.getTime() / 1000, type).execute();


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-static inner class, so it can reach the outer activity's mApplication. The fields hold
     * the request parameters fixed at construction.
     */
    class UpdateCustomerHouseStatusTask extends FYAsyncTask<CommonResultInfo> {

        String hid, cid;
        int status;
        long applyvisittime;
        int applyvisittype;

        public UpdateCustomerHouseStatusTask(Context context, int resId, String hid, String cid, int status,
                long applyvisittime, int applyvisittype) {
            super(context, resId);
            this.hid = hid;
            this.cid = cid;
            this.status = status;
            this.applyvisittime = applyvisittime;
            this.applyvisittype = applyvisittype;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {

            // A null result gives the generic network error toast. A result code of 1 counts as
            // success; any other code shows the server's message.
            if (result != null) {
                if (1 == result.getResult()) {
                    // Both broadcasts go out before the dialog, so receivers for these actions can
                    // reload while the user reads it.
                    Intent intent = new Intent("com.selnorio.action.refresh_customer.sell");
                    context.sendBroadcast(intent);
                    Intent detailIntent = new Intent("com.selnorio.action.refresh_customer_DETAIL.sell");
                    context.sendBroadcast(detailIntent);
                    // The dialog is given an empty second button label, and its negative handler
                    // does nothing.
                    CustomDialogUtil.showCustomDialog(context, "提醒", "预约到访已成功提交，到场登记时请让客户提供邀请识别码，并请注意报备和到访最短时间间隔！", "我知道了", "",
                            new ConfirmDialogListener() {

                                // The cast holds because submitDate builds the task with this
                                // activity. The screen closes only from the dialog's positive
                                // button.
                                @Override
                                public void onPositive(DialogInterface dialog) {
                                    ((Activity) context).finish();
                                }

                                @Override
                                public void onNegative(DialogInterface dialog) {
                                }
                            });
                } else {
                    ActivityUtil.showToast(context, result.getMsg());
                }
            } else {
                ActivityUtil.showToast(context, R.string.text_http_request_error);
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
                HttpParseException {

            // Runs in the background half of FYAsyncTask; the declared network, API and parse
            // exceptions propagate from here to the task base class.
            return ((FyApplication) mApplication).getApi().updateCustomerHouseStatus(hid, cid, status, applyvisittime,
                    applyvisittype);

        }

    }

    /**
     * The picker and time fields are set in initView and read later by the listeners and
     * submitDate.
     */
    DateTimePickerDialog datetimePicker;
    private TextView time;
    Calendar mycalendar;
    int year, month, day, hour, min;
}
