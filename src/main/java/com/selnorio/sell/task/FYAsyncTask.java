/*
 * Base task that attaches a CustomProgressDialog showing text loadStr, unless loadStr is 0 or the
 * Activity context is already finishing.
 */
package com.selnorio.sell.task;

import android.app.Activity;
import android.content.Context;

import cn.rick.core.task.CommonAsyncTask;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.view.CustomProgressDialog;

public abstract class FYAsyncTask<V> extends CommonAsyncTask<V> {

	/**
	 * Field initializers run after super(context), so context is already set here.
	 */
	CustomProgressDialog dialog=new CustomProgressDialog(context, R.style.dialog);
	
	public FYAsyncTask(Context context, int loadStr) {
		super(context);
		loadingresid = loadStr;
		initLoadDialog(loadingresid);
	}
	
	private void initLoadDialog(int resid) {
		if (context instanceof Activity) {
			Activity a = (Activity) context;
			if (a.isFinishing()) {
				loadingresid = 0;
			}
		}
		if (loadingresid != 0) {
			dialog.setResId(resid);
			setLoadingDialog(dialog);
		}
	}

	
	
}
