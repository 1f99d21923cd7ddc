/*
 * Shows one image, read from a file path passed in the intent, full screen with panning,
 * double-tap zoom and pinch zoom, and lets the user toggle a header bar and save the image to the
 * gallery. initView decodes the file into bitmap and hands it to ImageViewTouch. It then installs
 * a single touch listener on the container that feeds a GestureDetector (scroll, tap, double-tap)
 * and a ScaleGestureDetector (pinch). The mOnScale flag is set when a pinch begins and cleared by
 * the handler 300 ms after it ends; this keeps the pan and tap detector silent during a pinch and
 * for that time afterwards. isFullScreen records whether the header is hidden.
 */
package com.selnorio.sell.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.touch.ImageViewTouch;
import cn.rick.core.touch.ScaleGestureDetector;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.store.IOUtil;

import com.selnorio.sell.R;

import java.io.File;
import java.io.FileInputStream;

public class ImageFullScreenActivity extends BaseCommonActivity {
	/**
	 * The extra's value must be a file-system path, because initView opens it with
	 * FileInputStream.
	 */
	public static final String INTENT_DATA = "data";
	private Bitmap bitmap;
	private LinearLayout imageViewLayout;
	ImageViewTouch imageView;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private boolean mOnScale = false;
	private boolean mOnPagerScroll = false;
	/**
	 * True means the header is hidden; initData hides the header at start to match this initial
	 * value.
	 */
	private boolean isFullScreen = true;
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im_image_fullscreen);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageFullScreenActivity.this.finish();
			}
		});

		findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (FileUtil.isSDCARDMounted()) {
						// insertImage stores the bitmap in the system gallery and returns a
						// content URI string. The path derived from it is compared with the app's
						// temporary photo path, and only a different path is announced to the
						// media scanner. Any exception along the way ends in the failure toast.
						String res = MediaStore.Images.Media.insertImage(
								getContentResolver(), bitmap, "", "");
						String tmpPhotoPath = CorePreferences.getAppTmpSDPath()+ "/photo.jpg";
						String destPath = FileUtil.getPath(ImageFullScreenActivity.this, Uri.parse(res));
						if (!tmpPhotoPath.equals(destPath)) {
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(new File(destPath)));
							sendBroadcast(intent);
						}
						showToast("图片保存成功");
					} else {
						showToast("SD卡不存在或不可用");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast("图片保存失败");
				}
			}
		});

		imageViewLayout = (LinearLayout) findViewById(R.id.imageViewLayout);
		imageView = new ImageViewTouch(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		imageViewLayout.addView(imageView);

		String path = getIntent().getStringExtra(INTENT_DATA);
		try {
			// The whole file is read into memory before decoding. inSampleSize 1 keeps full
			// resolution, and RGB_565 uses 2 bytes per pixel instead of 4, so a 2000x1500 image
			// takes about 6 MB rather than 12 MB. A read failure is only printed, which leaves
			// bitmap unset.
			byte[] datas = IOUtil.toByteArray(new FileInputStream(path));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, opts);
			imageView.setImageBitmapResetBase(bitmap, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupOnTouchListeners(imageViewLayout);
		// setFillAfter keeps the header at the animation's final alpha once the animation ends.
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
	}

	@Override
	protected void initData() {
		// The header starts hidden, so the first single tap shows it, in line with isFullScreen
		// starting true.
		findViewById(R.id.head_layout).startAnimation(hideAnimation);
		findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
	}

	private void setupOnTouchListeners(View rootView) {
		// The scale detector is created only at API level 7 or above, and onTouch repeats the same
		// check before using it, so it is never called while null.
		if (Build.VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		// Replaces the GestureDetector built in preparedCreate with a new one that has the same
		// listener.
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
                    CorePreferences.DEBUG("mOnScale:" + mOnScale + ",mOnPagerScroll:" + mOnPagerScroll);
					// Scroll, tap and double-tap handling is skipped while a pinch is active.
					if (!mOnScale && !mOnPagerScroll) {
						mGestureDetector.onTouchEvent(event);
					}
					if (Build.VERSION.SDK_INT >= 7 && !mOnPagerScroll) {
						mScaleGestureDetector.onTouchEvent(event);
					}
					if (!mOnScale) {
						Matrix m = imageView.getImageViewMatrix();
						RectF rect;
						if (imageView.mBitmapDisplayed.getBitmap() != null) {
							rect = new RectF(0, 0, imageView.mBitmapDisplayed
									.getBitmap().getWidth(), imageView.mBitmapDisplayed
									.getBitmap().getHeight());
						} else {
							rect = new RectF(0, 0, mApplication.getMetrics().widthPixels,
									mApplication.getMetrics().heightPixels);
						}
						m.mapRect(rect);
					}
				} catch (Exception e) {
                    CorePreferences.ERROR(e);
				}
				// Returns true for every event, so the view keeps receiving the whole gesture,
				// including the final up event that the detectors need.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	/**
	 * 手势检测 GestureListener
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!mOnScale) {
				Log.d("MyGestureListener2", "e1:" + e1);
				// The scroll distances are the old position minus the new one, so they are negated
				// to move the image with the finger.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isFullScreen) {

				findViewById(R.id.head_layout).startAnimation(showAnimation);
				findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
				isFullScreen = false;
			} else {

				findViewById(R.id.head_layout).startAnimation(hideAnimation);
				findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
				isFullScreen = true;
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// When the base zoom is below 1, a double tap toggles between scale 1 and scale 3 at
			// the tap point, with 2 as the switch point. Otherwise it toggles between the minimum
			// and maximum zoom around their midpoint. For example, with min 1 and max 4 the
			// midpoint is 2.5: at scale 3 the view zooms out to 1, and at scale 1.2 it zooms to 4
			// at the tap point.
			if (imageView.mBaseZoom < 1.0f) {
				if (imageView.getScale() > 2.0f) {
					imageView.zoomTo(1.0f);
				} else {
					imageView.zoomToPoint(3.0f, e.getX(), e.getY());
				}
			} else {
				if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
					imageView.zoomTo(imageView.mMinZoom);
				} else {
					imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
				}
			}
			return true;
		}

	}

	/**
	 * 双指放大缩小 OnScaleGestureListener
	 */
	private class MyOnScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			// The new scale is the current scale times the factor since the last event; for
			// example, 1.5 × 1.2 gives 1.8. Values outside the minimum to maximum range are
			// clamped and applied with zoomToNoCenterValue, while in-range values use
			// zoomToNoCenter. The scale and focus point are kept in fields so that onScaleEnd can
			// reuse them.
			currentScale = imageView.getScale() * detector.getScaleFactor();
			currentMiddleX = mx;
			currentMiddleY = my;
            CorePreferences.DEBUG("currentScale:" + currentScale + ",detector.isInProgress():" + detector.isInProgress());
			if (detector.isInProgress()) {
				if (currentScale > imageView.mMaxZoom) {
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Applies the same clamp to the last scale and focus point seen in onScale, then
			// recenters the image.
			if (currentScale > imageView.mMaxZoom) {
				currentScale = imageView.mMaxZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else if (currentScale < imageView.mMinZoom) {
				currentScale = imageView.mMinZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX,
						currentMiddleY);
			}
			imageView.center(true, true);
			CorePreferences.DEBUG("mOnScale.close" + mOnScale);
			// Posts the message that clears mOnScale after 300 ms, so finger movement just after a
			// pinch is not treated as a pan.
			handler.sendEmptyMessageDelayed(1, 300);
		}
	}

	/**
	 * Created during field initialisation on the activity's thread and bound to that thread's
	 * looper; it ignores the message's contents, so any message clears the flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mOnScale = false;
		};
	};

}
