/*
 * Links houses to customers through addCustomerHouse in the background, passing the two id strings
 * unchanged. On a result of 1 it sends three refresh broadcasts (customer detail, customer list,
 * house detail) and shows a notice dialog whose button closes the current screen; any other result
 * shows the server message, and a null result shows a fixed failure text.
 */
package com.selnorio.sell.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.tools.CustomDialogUtil;

public class AddCustomerHouseTask extends FYAsyncTask<CommonResultInfo> {

	private String hids;
	private String cids;
	
	public AddCustomerHouseTask(Context context, int loadStr,String hids,String cids) {
		super(context, loadStr);
		this.hids = hids;
		this.cids = cids;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if (result != null) {
			// The broadcasts go out before the dialog opens, so listening screens refresh even if
			// the user never presses the button.
			if (result.getResult() == 1) {
				//刷新对应的客源详情页
				Intent detailIntent = new Intent(
						"com.selnorio.action.refresh_customer_DETAIL.sell");
				context.sendBroadcast(detailIntent);
				//刷新对应的客源页
				Intent customerIntent = new Intent(
						"com.selnorio.action.refresh_customer.sell");
				context.sendBroadcast(customerIntent);
				//刷新房源详情页客源数
				Intent houseIntent = new Intent(
						"com.selnorio.action.refresh_house_detail.sell");
				context.sendBroadcast(houseIntent);
				// onPositive casts context to Activity, so this task must be built with an
				// Activity context; the negative button text is empty and onNegative does nothing.
				CustomDialogUtil.showCustomDialog(context,
						"提醒",
						"已成功报备，请及时预约到访时间。如过期请按规则重新报备客户!",
						"我知道了", "", new ConfirmDialogListener() {

							@Override
							public void onPositive(DialogInterface dialog) {
								((Activity)context).finish();
							}

							@Override
							public void onNegative(DialogInterface dialog) {
								
							}
						});
			} else {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(context, R.string.text_add_intent_house_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,HttpParseException {
		return ((FyApplication)mApplication).getApi().addCustomerHouse(hids, cids);
	}

}
