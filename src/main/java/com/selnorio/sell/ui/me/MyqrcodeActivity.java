/*
 * Shows the logged-in user's QR card: a square code built from "user=" plus the user's open id,
 * with the shop name, nickname and avatar.
 */
package com.selnorio.sell.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.util.QrcodeUtil;

public class MyqrcodeActivity extends BaseCommonActivity {

	private FyApplication fyApp;
	private ImageView iv_my_qrcode_big;
	private HeadNavigateView head_view;
	private ImageView iv_my_face;
	private TextView tv_my_nickname_big;
	private TextView tv_my_desc_big;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_qrcode);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_my_qrcode_big = (ImageView) findViewById(R.id.iv_my_qrcode_big);
		iv_my_face = (ImageView) findViewById(R.id.iv_my_face);
		tv_my_nickname_big = (TextView) findViewById(R.id.tv_my_nickname_big);
		tv_my_desc_big = (TextView) findViewById(R.id.tv_my_desc_big);
		fyApp = (FyApplication)mApplication;
	}

	@Override
	protected void initData() {
		try {
			// The 150 dp side is converted to pixels for the screen's density and used for both
			// the width and the height.
			int w = ViewUtil.dip2pix(mApplication.getMetrics(), 150);
			// Every step reads the cached login user. Any exception, including one from a null
			// user, is printed, and the views after the failing step keep their layout defaults.
			Bitmap bitmap = QrcodeUtil.create2DCode("user="+fyApp.getLoginUser().getU_openId(), w, w);
			iv_my_qrcode_big.setImageBitmap(bitmap);
			tv_my_desc_big.setText(fyApp.getLoginUser().getU_shopname());
			tv_my_nickname_big.setText(fyApp.getLoginUser().getU_nickname());
			setImage(iv_my_face, fyApp.getLoginUser().getU_avater(), R.drawable.header_user_default, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
