/*
 * Builds marker bitmaps for houses. It picks a nine-patch background by marker state, stretches it
 * wide enough for the house name, and draws the name centred in white. The backgrounds and any
 * decoded icons are loaded on first use and then cached per instance.
 */
package com.selnorio.sell.ui.house.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.ViewUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

import java.util.Random;

/**
 * 本类用来生成地图上房源的标识背景图像
 */
public class MarkerImageFactory {

	/**
	 * The order must match MarkerState (NORMAL, READ, PRESSED), because getHouseDrawable is called
	 * with the state's ordinal.
	 */
	private static final int[] HOUSE_ICONS = {
		R.drawable.bg_newhouse_block_normal,
		R.drawable.bg_newhouse_block_read,
		R.drawable.bg_newhouse_block_selected
	};
	
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;
	

	private Random mRandom = new Random();
	
	private NinePatchDrawable[] mRegionDrawables = null;
	private NinePatchDrawable[] mBlockDrawables = null;

	private NinePatchDrawable[] mHouseDrawables = null;
	private NinePatchDrawable[] mVipHouseDrawables = null;
	
	/**
	 * Bitmaps keyed by resource id; each id is decoded once, and the same Bitmap is returned after
	 * that.
	 */
	private SparseArray<Bitmap> mCachedIcons = new SparseArray<Bitmap>(5);
	
	public MarkerImageFactory(Context context) {
		mContext = context;
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}
	
	/**
	 * 普通房源图标
	 * 
	 * @param type 标识状态序号
	 */
	protected NinePatchDrawable getHouseDrawable(int type) {
		// All three backgrounds load on the first call; type must be 0 to 2.
		if (mHouseDrawables == null) {
			mHouseDrawables = new NinePatchDrawable[HOUSE_ICONS.length];
			for (int i=0; i<mHouseDrawables.length; i++) {
				mHouseDrawables[i] = (NinePatchDrawable) mContext.getResources().getDrawable(HOUSE_ICONS[i]);
			}
		}
		return mHouseDrawables[type];
	}

	
	protected Bitmap getCachedIcon(int resid) {
		Bitmap result = mCachedIcons.get(resid);
		if (result == null) {
			result = BitmapFactory.decodeResource(mContext.getResources(), resid);
			mCachedIcons.put(resid, result);
		}
		return result;
	}

	/**
	 * 生成普通标识图标
	 */
	public Bitmap makeHouseDrawableNormal(MarkerState state, House house) {
		Bitmap result = null;
		try {
			// 10 dip is reserved on each side of the name.
			int hpadding = ViewUtil.dip2pix(mDisplayMetrics, 10);
			String h_name = house.getName();
			NinePatchDrawable markerDrawable = getHouseDrawable(state.ordinal());
			int mw = markerDrawable.getIntrinsicWidth();
			int mh = markerDrawable.getIntrinsicHeight();
			
			Paint fontPaint = new Paint();
			fontPaint.setTextSize(ViewUtil.dip2pix(mDisplayMetrics, 12));
			fontPaint.setAntiAlias(true);
			fontPaint.setColor(Color.WHITE);
			Rect fontRect = new Rect();
			// A null name throws here, before any bitmap exists, so the method returns null.
			fontPaint.getTextBounds(h_name, 0, h_name.length(), fontRect);
			
			int fw = fontRect.width();

			// For example, with 20 px padding, 60 px of text and a 120 px background, the width is
			// max(100, 120) = 120; a 150 px name would give 190.
			int width = Math.max(hpadding + fw + hpadding, mw);
			int height = mh;

			// ARGB_4444 keeps transparency at half the memory of ARGB_8888.
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas(result);
			// The nine-patch is stretched to the full bitmap, so a wider bitmap widens the
			// background instead of scaling it.
			markerDrawable.setBounds(0, 0, width, height);
			markerDrawable.draw(canvas);
			
			// 绘制楼盘名称
			int fontX = (width - fw) / 2;
			// The baseline is a fixed 15 dip from the top, whatever the background height.
			int fontY = ViewUtil.dip2pix(mDisplayMetrics, 15);
			
			canvas.drawText(h_name, fontX, fontY, fontPaint);
		} catch (Exception e) {
			CorePreferences.ERROR("",e);
		}
		return result;
	}
	
}
