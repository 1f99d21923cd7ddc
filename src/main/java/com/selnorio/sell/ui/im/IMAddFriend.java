/*
 * Gives the user ways to add friends and shows their own QR code. initData builds one bitmap that
 * encodes "user=" plus the logged-in user's open id, and puts it in both a small view and an
 * enlarged overlay, layout_big. Tapping the "my QR code" row shows the overlay. Tapping the
 * overlay or pressing back hides it. The other rows open the search, scanner and contact list
 * screens.
 */
package com.selnorio.sell.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.qrcode.CaptureActivity;
import com.selnorio.sell.ui.util.QrcodeUtil;

public class IMAddFriend extends BaseCommonActivity implements View.OnClickListener {
	private HeadNavigateView head_view;
	/**
	 * iv_my_qrcode and iv_my_qrcode_big show the same bitmap instance.
	 */
	private ImageView iv_my_qrcode, iv_my_face, iv_my_qrcode_big;
	private TextView tv_my_nickname, tv_my_nickname_big, tv_my_desc_big;
	private FyApplication fyApp;
	private View layout_big;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_add_friend);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		iv_my_qrcode = (ImageView) findViewById(R.id.iv_my_qrcode);
		tv_my_nickname = (TextView) findViewById(R.id.tv_my_nickname);
		iv_my_qrcode_big = (ImageView) findViewById(R.id.iv_my_qrcode_big);
		iv_my_face = (ImageView) findViewById(R.id.iv_my_face);
		tv_my_nickname_big = (TextView) findViewById(R.id.tv_my_nickname_big);
		tv_my_desc_big = (TextView) findViewById(R.id.tv_my_desc_big);
		// Casting mApplication ties this screen to FyApplication; any other application class
		// makes the cast throw.
		fyApp = (FyApplication) mApplication;
		layout_big = findViewById(R.id.layout_big);
		
		findViewById(R.id.layout_search_friend).setOnClickListener(this);
		findViewById(R.id.layout_myqrcode).setOnClickListener(this);
		findViewById(R.id.layout_scan).setOnClickListener(this);
		findViewById(R.id.layout_contact_list).setOnClickListener(this);
		layout_big.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any exception while building the code or reading the login user is printed and
		// swallowed, so the views keep whatever the layout gave them.
		try {
			// The size is 150 dip converted to pixels with the display metrics. It is passed as
			// both width and height, so the code is square.
			int w = ViewUtil.dip2pix(mApplication.getMetrics(), 150.0F);
			Bitmap bitmap = QrcodeUtil.create2DCode("user="
					+ fyApp.getLoginUser().getU_openId(), w, w);
			iv_my_qrcode.setImageBitmap(bitmap);
			iv_my_qrcode_big.setImageBitmap(bitmap);
			tv_my_nickname.setText("我的昵称:" + fyApp.getLoginUser().getU_nickname());
			tv_my_desc_big.setText(fyApp.getLoginUser().getU_shopname());
			tv_my_nickname_big.setText(fyApp.getLoginUser().getU_nickname());
			setImage(iv_my_face, fyApp.getLoginUser().getU_avater(), R.drawable.header_user_default, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press with the overlay showing is intercepted. It hides
		// the overlay and skips the superclass, so the screen stays open. Every other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0&&layout_big.getVisibility()==View.VISIBLE) {
			layout_big.setVisibility(View.GONE);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search_friend:
			Intent itt_search =new Intent(this,IMFriendOrGroupSearchActivity.class);
			// Search type 1 is passed to the shared friend-or-group search screen.
			itt_search.putExtra("search_type", 1);
			startActivity(itt_search);
			break;
		case R.id.layout_myqrcode:
			// Showing the overlay only when it is gone makes repeated taps harmless.
			if (layout_big.getVisibility() == View.GONE) {
				layout_big.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.layout_contact_list:
			Intent itt = new Intent(this, ContactListActivity.class);
			startActivity(itt);
			break;
		case R.id.layout_scan:
			Intent itt_scan =new Intent(this,CaptureActivity.class);
			startActivity(itt_scan);
			break;
		// The overlay covers the screen, so tapping anywhere on it dismisses it.
		case R.id.layout_big:
			layout_big.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
}
