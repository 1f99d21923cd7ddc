/*
 * Binds each picture URL to a thumbnail through CacheImageUtil with the AsyncImageLoader given at
 * construction, not through the base class's own setCacheImage. Every thumbnail's tap hands the
 * whole list and its own index to AblumFullScreenActivity.
 */
package com.selnorio.sell.ui.trends.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.house.AblumFullScreenActivity;

import java.util.ArrayList;

/**
 * Picture grid of one trend: square thumbnails of the picture URLs, loaded through the image loader
 * of the screen that shows them. Tapping a thumbnail opens the full-screen album at that picture.
 */
public class TrendPictrueAdapter extends BaseCacheListAdapter<String> {
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;

	public TrendPictrueAdapter(Context context, AsyncImageLoader imageLoader) {
		super(context);
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv_pic;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_trend_picture, parent, false);
		}
		iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		CacheImageUtil.setCacheImage(iv_pic, getItem(position), R.drawable.img_default_small, 8, imageLoader);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AblumFullScreenActivity.class);
				// The copy is needed because putStringArrayListExtra takes an ArrayList. The album
				// receives every picture so it can page from the tapped one.
				intent.putStringArrayListExtra(AblumFullScreenActivity.INTENT_PICS, new ArrayList<String>(getList()));
				intent.putExtra(AblumFullScreenActivity.INTENT_POSITION, position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
