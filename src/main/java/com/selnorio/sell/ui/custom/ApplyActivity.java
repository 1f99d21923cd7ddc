/*
 * Lets the user file an appeal, with a written reason, for the house and client passed in as
 * intent extras. preparedCreate reads both extras, wires the back and submit buttons, and hides
 * rejust_text. Submitting starts ApplyAuditHouseTask, which calls applyCustomerHouse in the
 * background. On a result of 1 the task sends two refresh broadcasts, shows the server message and
 * closes the activity; otherwise the screen stays open with a message.
 */
package com.selnorio.sell.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.Client;
import com.selnorio.sell.model.House;
import com.selnorio.sell.ui.view.CustomProgressDialog;

/**
 * 申诉
 *
 */
public class ApplyActivity extends BaseCommonActivity {
    private FyApplication xlbApp;
    private HeadNavigateView head_view;
    private EditText ed_content;
    private TextView rejust_text;
    private Button btn_shensu;
    private House house;
    private Client customer;

    public static final String INTENT_HOUSE = "house";
    public static final String INTENT_CUSTOMER = "customer";

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply);
        xlbApp = (FyApplication) mApplication;

        // Both extras must be present, because the background call reads house.getPid() and
        // customer.getC_id() without a null check.
        house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
        customer = (Client) getIntent().getSerializableExtra(INTENT_CUSTOMER);

        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btn_shensu = (Button) findViewById(R.id.btn_shensu);
        btn_shensu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ed_content is read at click time, so assigning it later in this method still
                // happens before any click. Only an exactly empty string is refused;
                // whitespace-only text is sent as the reason.
                if (ed_content.getText().toString().equals("")) {
                    Toast.makeText(ApplyActivity.this, "请填写申诉理由", Toast.LENGTH_SHORT).show();
                    return;
                }
                new ApplyAuditHouseTask(ApplyActivity.this, ed_content.getText().toString()).execute();
            }
        });
        rejust_text = (TextView) findViewById(R.id.rejust_text);
        ed_content = (EditText) findViewById(R.id.et_content);
        rejust_text.setVisibility(View.GONE);
    }


    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    /**
     * Runs the appeal request with a progress dialog that shows text_loading_shensu, unless the
     * activity is already finishing.
     */
    class ApplyAuditHouseTask extends CommonAsyncTask<CommonResultInfo> {
        private CustomProgressDialog dialog;
        private String remark;

        public ApplyAuditHouseTask(Context context, String remark) {
            super(context);
            dialog = new CustomProgressDialog(context, R.style.dialog);
            this.loadingresid = R.string.text_loading_shensu;
            this.context = context;
            this.remark = remark;
            initLoadDialog(loadingresid);
        }

        private void initLoadDialog(int resid) {
            // A finishing Activity gets no dialog: loadingresid drops to 0, so setLoadingDialog is
            // skipped.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                loadingresid = 0;
            }
            if (loadingresid != 0) {
                dialog.setResId(resid);
                setLoadingDialog(dialog);
            }
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {
            if (result != null) {
                // Only result 1 counts as success, and both refresh broadcasts are sent before
                // this activity finishes. Any other code keeps the screen open and shows the
                // server message.
                if (result.getResult() == 1) {
                    Intent intent = new Intent("com.selnorio.action.refresh_customer_DETAIL.sell");
                    context.sendBroadcast(intent);
                    Intent intentRefresh = new Intent("com.selnorio.action.refresh_customer.sell");
                    context.sendBroadcast(intentRefresh);

                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    ApplyActivity.this.finish();
                } else {
                    Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result falls back to a local failure string instead of a server message.
                Toast.makeText(context, R.string.text_apply_intent_house_failure, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // Sends the house pid, the client id and the typed reason. Network, API and parse
            // failures are declared here rather than caught.
            return ((FyApplication) mApplication).getApi().applyCustomerHouse(house.getPid(), customer.getC_id(), remark);
        }
    }
}
