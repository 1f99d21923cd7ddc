/*
 * Binds the picture strip's URLs into recycled cells. A null item becomes the add cell, whose tap
 * calls back into the hosting AddTrendActivity, and any other item becomes a non-clickable cached
 * picture.
 */
package com.selnorio.sell.ui.trends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.trends.AddTrendActivity;

/**
 * Picture strip of the new-trend form. Items are the URLs of the uploaded pictures; a null item is
 * the "add picture" cell (AddTrendActivity keeps one at the end), and tapping it asks the screen to
 * take or choose a photo.
 */
public class TrendAddGalleryPicAdapter extends BaseCacheListAdapter<String> {
	private LayoutInflater inflater;

	public TrendAddGalleryPicAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is used, so the ImageView is looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_trend_add_pic, parent, false);
		}
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		String url = getItem(position);
		// A recycled cell may have shown either kind before, so each branch resets the scale type,
		// the image and the click state.
		if (url == null) {
			iv_pic.setScaleType(ScaleType.CENTER);
			iv_pic.setImageResource(R.drawable.icon_add_pic);
			// setOnClickListener makes the view clickable again, which undoes the
			// setClickable(false) left by a picture cell that was recycled.
			iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the adapter sits in any other context, tapping the add cell does
					// nothing.
					if (context instanceof AddTrendActivity) {
						((AddTrendActivity) context).getPicByType();
					}
				}
			});
		} else {
			setCacheImage(iv_pic, url, R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
			iv_pic.setOnClickListener(null);
			iv_pic.setClickable(false);
		}
		return convertView;
	}
}
