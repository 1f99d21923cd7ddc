/*
 * Shows a QR code for the app download page and wires up sharing of that page. The code is built
 * from the URL with system parameters appended. When a cached bitmap keyed by the MD5 of that URL
 * is still usable, it is reused.
 */
package com.selnorio.sell.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.MD5Util;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.util.QrcodeUtil;
import com.selnorio.sell.ui.util.ShareOperation;
import com.selnorio.sell.ui.web.CommonWebActivity;

public class ShareAppActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private ImageView iv_qrcode;
	private FyApplication mApp;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share_app);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
	}

	@Override
	protected void initData() {
		mApp = (FyApplication)mApplication;
		try{
			String appUrl = CommonWebActivity.generateUrlWithSystemParam(this, "http://www.sellapp.example/index.php?m=touch&c=download");
			String key = MD5Util.GetMD5Code(appUrl);
			Bitmap bitmap = getImageLoader().getCachedBitMap(key);
			// A missing or recycled cached bitmap is regenerated at 300 by 300 pixels and passed
			// to mAil under the same key, so a later visit can reuse it.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = QrcodeUtil.create2DCode(appUrl, 300, 300);
				mAil.putCacheBitmap(key, bitmap);
			}
			iv_qrcode.setImageBitmap(bitmap);
		}catch(Exception e){
			CorePreferences.ERROR("", e);
		}
		// Shares the plain download URL rather than the parameterised one encoded in the QR code,
		// and passes in the right header button.
		ShareOperation.shareMessage(this,
				findViewById(android.R.id.content), "乐房经纪人", "乐房APP，赚钱工具，小伙伴们快来下载吧", "",
				"http://www.sellapp.example/index.php?m=touch&c=download",
				head_view.getBtn_right(), mApplication, null);
	}

}
