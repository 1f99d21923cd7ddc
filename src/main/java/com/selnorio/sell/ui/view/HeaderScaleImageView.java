/*
 * onMeasure takes the exact size the parent offers whenever both specs are bounded, ignoring the
 * drawable's proportions. The HeaderScaleController is only stored and returned and is not used by
 * this class.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.rick.core.view.scaleablescrollview.HeaderScaleController;

/**
 * A page image of the scaling header of the house detail: it always takes the full height the
 * header pager gives it, so the picture grows with the header while the scroll view is pulled.
 */
public class HeaderScaleImageView extends ImageView {

	private HeaderScaleController controller;

	public HeaderScaleImageView(Context context) {
		super(context);
		init();
	}

	public HeaderScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Turned off so ImageView does not resize its bounds to the drawable's aspect ratio.
		setAdjustViewBounds(false);
	}

	public void setHeaderScaleController(HeaderScaleController controller) {
		this.controller = controller;
	}

	public HeaderScaleController getHeaderScaleController() {
		return controller;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// With either dimension unbounded there is no size to fill, so ImageView's own measuring
		// decides.
		if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED
				|| View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// fill whatever the (scaling) header currently offers
		setMeasuredDimension(width, height);
	}
}
