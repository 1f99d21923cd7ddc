/*
 * Requests a verification code for mobile and drives the given VerifyCodeCount: only a result of 1
 * calls start(), while a non-1 result, a null result and the network, HTTP and parse error hooks
 * all call onFinish(). The loading text is fixed to msg_get_validate_loading.
 */
package com.selnorio.sell.task;

import android.content.Context;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.tools.VerifyCodeCount;

public class GetVerifyCodeTask extends FYAsyncTask<CommonResultInfo> {

	private String mobile;
	private VerifyCodeCount codeCount;
	
	
	public GetVerifyCodeTask(Context context, String mobile,VerifyCodeCount codeCount) {
		super(context, R.string.msg_get_validate_loading);
		this.mobile = mobile;
		this.codeCount = codeCount;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo r) {
		if (r != null) {
			if (r.getResult() == 1) {
				// The server message is shown on success too, not only on failure.
				ActivityUtil.showToast(context, r.getMsg());
				codeCount.start();
			} else {
				ActivityUtil.showToast(context, r.getMsg());
				codeCount.onFinish();
			}
		} else {
			ActivityUtil.showToast(context, R.string.msg_load_error);
			codeCount.onFinish();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,HttpParseException {
		return ((FyApplication)mApplication).getApi().getVerifyCode(mobile);
	}

	@Override
	protected void onHttpRequestError() {
		// The base handler runs first, then the counter is finished, the same order in all three
		// error hooks.
		super.onHttpRequestError();
		codeCount.onFinish();
	}

	@Override
	protected void onNetworkUnavailable() {
		super.onNetworkUnavailable();
		codeCount.onFinish();
	}

	@Override
	protected void onParseError() {
		super.onParseError();
		codeCount.onFinish();
	}
	
	

}
