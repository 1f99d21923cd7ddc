/*
 * Lets the user choose how to add a customer, either by hand or by picking a phone contact; both
 * paths open CustomerAddOrEditActivity and then finish this screen. The house and operate_from
 * values from the incoming intent are passed straight on. Picking a contact starts the system
 * contact picker, and its result is read in onActivityResult.
 */
package com.selnorio.sell.ui.custom;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.TextUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

/**
 * 预添客户：
 * <p/>
 * 1 手动录入
 * 2 从手机通讯录添加
 */
public class PreAddCustomerActivity extends BaseCommonActivity implements OnClickListener {
	public static final String INTENT_HOUSE = "house";

	/**
	 * Request code matched in onActivityResult to recognise the contact-picker result.
	 */
	private final int REQUEST_CONTACT = 1;

	private HeadNavigateView head_view;

	/**
	 * Copied from the incoming intent and forwarded unchanged; null if the caller did not set it.
	 */
	private String operate_from;

	private House house;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pre_add_customer);

		operate_from = getIntent().getStringExtra("operate_from");
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.add_bg_contact).setOnClickListener(this);
		findViewById(R.id.add_by_hand).setOnClickListener(this);
	}


	@Override
	protected void initData() {
		if (getIntent() != null) {
			house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick that carries a contact URI is handled; any other result goes
		// straight to super.
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
			ContentResolver resolver = getContentResolver();
			Uri contactData = data.getData();
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			String name = null;
			String contactId = null;
			String phoneNum = null;
			// The picked URI points at one contact, so only its first row is read for the display
			// name and id.
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
			}

			if (!TextUtils.isEmpty(contactId)) {
				Cursor phonesCursor = resolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{contactId}, null);
				// Keeps the first non-empty number among the contact's phone rows, passed through
				// TextUtil.filterMobile; if no row has one, the form receives the last value read,
				// which is empty or null.
				while (phonesCursor.moveToNext()) {
					phoneNum = phonesCursor
							.getString(phonesCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if (!TextUtils.isEmpty(phoneNum)) {
						phoneNum = TextUtil.filterMobile(phoneNum);
						break;
					}
				}
				phonesCursor.close();

				Intent intent = new Intent(this, CustomerAddOrEditActivity.class);
				intent.putExtra("operate_from", operate_from);
				intent.putExtra("c_name", name);
				intent.putExtra("c_phone", phoneNum);
				intent.putExtra("add_house_item",house);
				startActivity(intent);
				finish();
			} else {
				// Without a contact id nothing usable was read, so the user stays on this screen
				// and sees an error toast.
				showToast("获取联系人信息失败");
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_bg_contact:
				startContact();
				break;

			case R.id.add_by_hand:
				// Manual entry sends no name or phone, only the origin and the house.
				Intent intent = new Intent(this, CustomerAddOrEditActivity.class);
				intent.putExtra("operate_from", operate_from);
				intent.putExtra("add_house_item",house);
				startActivity(intent);
				finish();
				break;

		}
	}

	private void startContact() {
		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i, REQUEST_CONTACT);
	}

}
