/*
 * Decodes a barcode from a still picture and acts on the text. initData takes the first source
 * present in the intent; the pick button starts a gallery request whose result comes back in
 * onActivityResult. Both paths go through loadBitmap, which downsamples the picture, then
 * handlePicture. handlePicture calls decode, the ZXing step, and hands the text to handleResult.
 * The activity is finished only when the text leads to another screen.
 */
package com.selnorio.sell.ui.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.view.HeadNavigateView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.group.IMGroupHomeActivity;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner. The codes the app makes are acted on: "user=&lt;openId&gt;" opens that user,
 * "group=&lt;id&gt;" that IM group, an http(s) link the in-app browser; any other text is shown.
 * <p>
 * The camera is a device: this stand-in decodes a still picture instead, given in the intent as a
 * Bitmap (EXTRA_BITMAP), a file path (EXTRA_IMAGE_PATH) or a content/file uri (the intent data),
 * or picked by the user from the gallery.
 */
public class CaptureActivity extends BaseCommonActivity implements View.OnClickListener {

	public static final String EXTRA_BITMAP = "bitmap";
	public static final String EXTRA_IMAGE_PATH = "image_path";

	private static final int REQUEST_PICK_IMAGE = 1;
	/** pictures are scaled down to this size (longest side) before decoding */
	private static final int MAX_DECODE_SIZE = 1024;

	private HeadNavigateView head_view;
	private TextView tv_result;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText(R.string.title_capture);
		head_view.getBtn_left().setOnClickListener(this);
		head_view.getBtn_right().setVisibility(View.GONE);
		tv_result = (TextView) findViewById(R.id.tv_result);
		findViewById(R.id.bt_pick_image).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		Bitmap bitmap = null;
		// The instanceof check is false for a missing extra or another Parcelable type, so only a
		// real Bitmap is used. The order of the checks sets the priority: bitmap, then path, then
		// data uri.
		if (intent.getParcelableExtra(EXTRA_BITMAP) instanceof Bitmap) {
			bitmap = intent.getParcelableExtra(EXTRA_BITMAP);
		} else if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_IMAGE_PATH))) {
			// A file path is turned into a file uri so it is read through the same content
			// resolver path as picked images.
			bitmap = loadBitmap(Uri.fromFile(new java.io.File(intent.getStringExtra(EXTRA_IMAGE_PATH))));
		} else if (intent.getData() != null) {
			bitmap = loadBitmap(intent.getData());
		}
		if (bitmap != null) {
			handlePicture(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == head_view.getBtn_left()) {
			finish();
		} else if (v.getId() == R.id.bt_pick_image) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			try {
				// Starting the picker throws when no app handles ACTION_GET_CONTENT for images;
				// that case shows a toast.
				startActivityForResult(pick, REQUEST_PICK_IMAGE);
			} catch (Exception e) {
				showToast(R.string.text_qrcode_no_gallery);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data or a non-OK result and is ignored without a message.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Bitmap bitmap = loadBitmap(data.getData());
			// A picture that cannot be read is reported the same way as one with no code in it.
			if (bitmap == null) {
				showToast(R.string.text_qrcode_not_found);
			} else {
				handlePicture(bitmap);
			}
		}
	}

	private void handlePicture(Bitmap bitmap) {
		String text = decode(bitmap);
		if (text == null) {
			tv_result.setText(R.string.text_qrcode_not_found);
			showToast(R.string.text_qrcode_not_found);
		} else {
			handleResult(text);
		}
	}

	/**
	 * Acts on the decoded text as the app's codes mean it; unknown text stays on screen.
	 */
	private void handleResult(String text) {
		// Trimming drops whitespace around the text before the prefix checks. The length checks
		// require a non-empty id: "user=abc" opens user "abc", while a bare "user=" falls through
		// and is shown as text.
		String value = text.trim();
		if (value.startsWith("user=") && value.length() > 5) {
			Intent intent = new Intent(this, IMUserInfoActivity.class);
			intent.putExtra(IMUserInfoActivity.INTENT_OPEN_ID, value.substring(5));
			startActivity(intent);
			finish();
		} else if (value.startsWith("group=") && value.length() > 6) {
			// Only the group id is set; the group screen receives an otherwise empty IMGroupInfo.
			IMGroupInfo group = new IMGroupInfo();
			group.setGroupid(value.substring(6));
			Intent intent = new Intent(this, IMGroupHomeActivity.class);
			intent.putExtra(IMGroupHomeActivity.INTENT_KEY_GROUP_BEAN, group);
			startActivity(intent);
			finish();
		} else if (value.startsWith("http://") || value.startsWith("https://")) {
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_URL, value);
			startActivity(intent);
			finish();
		} else {
			// Unknown text leaves the activity open, so another picture can be picked.
			tv_result.setText(getString(R.string.text_qrcode_result, value));
		}
	}

	/**
	 * Reads the QR code (or other barcode) in the picture; null when there is none.
	 */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 1024×768 picture needs 786,432 ints. loadBitmap keeps the longest
		// side near MAX_DECODE_SIZE, but a Bitmap passed in the extra is decoded at full size.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER makes ZXing search more thoroughly at the cost of time. The character set
		// sets how the decoded bytes become text.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		try {
			// ZXing reports "no code found", and checksum or format failures, by throwing, so the
			// catch below handles every failed read.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			// retry restricted to QR codes, which the app makes
			hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			// The second attempt reuses the same luminance source and reader, now limited to
			// QR_CODE. If that also throws, decode returns null.
			try {
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
			} catch (Exception e2) {
				return null;
			}
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		InputStream in = null;
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// With inJustDecodeBounds only the size is read into outWidth and outHeight; no pixels
			// are allocated.
			bounds.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			// The stream was used up by the size pass, so it is closed and opened again before the
			// real decode.
			in.close();
			int sample = 1;
			// The sample size doubles until the longest side fits: for 4000×3000, 4000 and 2000
			// are over 1024 but 1000 is not, so sample is 4 and the result is about 1000×750. If
			// the size could not be read, outWidth is -1 and sample stays 1.
			while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DECODE_SIZE) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			// decodeStream returns null for data that is not an image; callers treat null as "not
			// found".
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			// Any failure, such as a missing file or a refused uri, yields null instead of an
			// exception.
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
