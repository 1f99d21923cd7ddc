/*
 * Collects free-text feedback and sends it through the app API in a FeedbackTask, with a loading
 * dialog while the request runs. A result of 1 closes the screen, and the server message is
 * toasted either way.
 */
package com.selnorio.sell.ui.user;

import android.app.Activity;
import android.content.Context;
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
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.view.CustomProgressDialog;

/**意见反馈
 */
public class FeedbackActivity extends BaseCommonActivity {

	private HeadNavigateView head_view;
	
	private EditText ed_content;
	
	private Button btn_shensu;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
			public void onClick(View view) {
				// Only an exactly empty string is rejected, so whitespace-only text is sent.
				// ed_content is assigned further down, but that still happens before any click can
				// arrive.
				if (ed_content.getText().toString().equals("")) {
					Toast.makeText(FeedbackActivity.this, "请填写返回内容",
							Toast.LENGTH_SHORT).show();

				} else {
					new FeedbackTask(FeedbackActivity.this, ed_content
							.getText().toString()).execute();
				}

			}
		});
		ed_content = (EditText)findViewById(R.id.et_content);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}
	
	class FeedbackTask extends CommonAsyncTask<CommonResultInfo>{
		
		private CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.dialog);
		private String remark;
		
		public FeedbackTask(Context context,String remark) {
			super(context);
			// Picks the loading message, which initLoadDialog then turns into the task's loading
			// dialog.
			this.loadingresid = R.string.text_loading_apply;
			this.context = context;
			this.remark = remark;
			
			initLoadDialog(loadingresid);
		}

		private void initLoadDialog(int resid) {
			// If the activity is already finishing, setting the resource to 0 skips the loading
			// dialog entirely.
			if(context instanceof Activity && ((Activity)context).isFinishing()){
				loadingresid = 0;
			}
			if(loadingresid != 0){
				dialog.setResId(resid);
			    setLoadingDialog(dialog);
			}
		}
		
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if(result != null){
				// Result 1 finishes the activity, and the server message is still toasted
				// afterwards. Any other result keeps the form open with that message.
				if(result.getResult() == 1){
					FeedbackActivity.this.finish();
				}
				FeedbackActivity.this.showToast(result.getMsg());
			}else{
				// A null result shows the network-error string instead.
				FeedbackActivity.this.showToast(R.string.net_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return ((FyApplication)mApplication).getApi().feedback(remark);
		}
	}
}
