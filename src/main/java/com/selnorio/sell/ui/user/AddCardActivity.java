/*
 * Collects an account name, a card number and a bank, then sends them to addBankCard. initData
 * fetches the bank list in the background. Only when parsing succeeds does it make tv_bank open a
 * wheel dialog that writes the chosen name into bank; on failure it shows a toast and closes. The
 * add button checks the three values in order and starts AddCardTask. A result of 1 sends the
 * card-list refresh broadcast and closes the screen.
 */
package com.selnorio.sell.ui.user;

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
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.wheel.widget.adapters.ArrayWheelAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.HouseSecondConditionDict;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;

import java.util.LinkedList;

public class AddCardActivity extends BaseCommonActivity {
	
	private HeadNavigateView head_view;
	
	private Button bt_add;
	
	private EditText et_name;
	private EditText et_cardno;
	private TextView tv_bank;
	
	public boolean isEdit = false;
	
	/**
	 * Stays null until a bank is picked in the wheel dialog; holds the dvalue text, which is what
	 * addBankCard receives.
	 */
	private String bank = null;
	
	/**
	 * Filled on the background thread by initData and read by the tv_bank click handler; set to
	 * null after a parse failure.
	 */
	LinkedList<HouseSecondConditionDict> banks;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_card);		
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView)findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		bt_add = (Button)findViewById(R.id.bt_add);
		bt_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String name = et_name.getText().toString();
				String cardno = et_cardno.getText().toString();
				
				// Checks run in order and only the first missing value is reported; with both name
				// and card number empty, only the name prompt shows.
				if (TextUtils.isEmpty(name)) {
					showToast("请输入开户名");
				}else if (TextUtils.isEmpty(cardno)) {
					showToast("请输入银行卡号");
				}else if (TextUtils.isEmpty(bank)) {
					showToast("请选择开户银行");
				}else {
					new AddCardTask(AddCardActivity.this,R.string.text_loading_save).execute();
				}
			}
		});
		
		et_name = (EditText)findViewById(R.id.et_name);
		et_cardno = (EditText)findViewById(R.id.et_cardno);
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		
	}

	@Override
	protected void initData() {
		new CommonAsyncTask<Integer>(this, R.string.loading) {
			public void onAfterDoInBackgroup(Integer result) {
				// 1 means the bank list was parsed; the picker is wired only then, so tapping
				// tv_bank does nothing before the list is ready.
				if (result == 1) {
					tv_bank.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the wheel labels from each entry's dvalue in list order, so a
							// wheel index maps straight back to the same position in banks.
							String[] arrays = new String[banks.size()];
							for (int i = 0; i < banks.size(); i++) {
								arrays[i] = banks.get(i).getDvalue();
							}
							ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(
									AddCardActivity.this, arrays);
							CustomDialogUtil.showCustomWheelDialog(
										AddCardActivity.this, wheelAdapter, "选择银行",
										"确定", "取消",
										new CustomDialogUtil.ConfirmWheelDialogListener() {
									@Override
									public void onPositive(DialogInterface dialog, int index) {
										// -1 means no selection and leaves bank unchanged; picking
										// index 1 of three banks stores banks.get(1).getDvalue()
										// and shows it in tv_bank.
										if (index != -1) {
											bank = banks.get(index).getDvalue();
											tv_bank.setText(bank);
										}
									}
									@Override
									public void onNegative(DialogInterface dialog) {
									}
								});
						}
					});
				} else {
					showToast("获取配置信息失败，请重试！");
					finish();
				}
			}

			@Override
			public Integer onDoInBackgroup() throws NetworkUnavailableException,
					HtppApiException, HttpParseException {
				FyApplication mApp = (FyApplication)mApplication;
				// Called outside the try, so network, API and parse exceptions from this request
				// go to CommonAsyncTask rather than to the catch below.
				JSONObject jsonObject = mApp.getApi().getHouseDictInfo();
				try{
					JSONArray j = jsonObject.getJSONArray("bank_list");
					banks = new LinkedList<HouseSecondConditionDict>();
					for (int i = 0; i < j.length(); i++) {
						banks.add(ReflectUtil
								.copy(HouseSecondConditionDict.class, j.getJSONObject(i)));
					}
				} catch (Exception e) {
					banks = null;
					CorePreferences.ERROR("", e);
					return 0;
				}
				return 1;
			}
		}.execute();
	}
	
	class AddCardTask extends FYAsyncTask<CommonResultInfo>{

		public AddCardTask(Context context, int message) {
			super(context, message);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// null means no response object came back; result 1 is success, and any other value
			// shows the server message.
			if (result!=null) {
				if (result.getResult() == 1) {
					// The action string matches the receiver that CardListActivity registers,
					// which reloads its list.
					Intent intent = new Intent("com.selnorio.action.refresh_card_list.sell");
					context.sendBroadcast(intent);
					finish();
				}else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Reads both text fields as they are when the task runs, and sends bank as the chosen
			// dvalue.
			return ((FyApplication) mApplication).getApi().addBankCard(et_name.getText().toString(), bank, et_cardno.getText().toString());
		}

	}

}
