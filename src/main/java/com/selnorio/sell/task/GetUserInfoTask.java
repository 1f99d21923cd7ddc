/*
 * Fetches the current user's info in the background; a result of 1 stores its data as the
 * application's user and then calls the callback with null, any other result shows the server
 * message, and a null result shows a loading error text.
 */
package com.selnorio.sell.task;

import android.content.Context;
import android.widget.Toast;

import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.ui.util.CommonCallbackListener;

public class GetUserInfoTask extends FYAsyncTask<LoginResultInfo> {

	private CommonCallbackListener callback;
	
	
	public GetUserInfoTask(Context context, int loadStr,CommonCallbackListener callback) {
		super(context, loadStr);
		this.callback = callback;
	}

	@Override
	public void onAfterDoInBackgroup(LoginResultInfo result) {
		if (result != null) {
			// The user is stored before the callback runs, so the callback can read it from the
			// application; callback itself has no null check.
			if (result.getResult() == 1) {
				((FyApplication)mApplication).setUser(result.getData());
				callback.callback(null);
			} else {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.text_loading_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,HttpParseException {
		return ((FyApplication)mApplication).getApi().getUserInfo();
	}

}
