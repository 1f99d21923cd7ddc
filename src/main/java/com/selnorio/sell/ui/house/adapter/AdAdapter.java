/*
 * Builds the pages of an ad pager: each page is a full-size ImageView showing the ad picture, and
 * tapping it opens a screen chosen by the ad's type.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Ad;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.web.CommonWebActivity;

public class AdAdapter extends BaseCacheListPagerAdapter<Ad> {

	public AdAdapter(Context context) {
		super(context);
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,
			int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// A new ImageView is built for every page, sized to fill its parent in both directions.
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(params);
		// Marked final so the click listener below can reach the ad for this page.
		final Ad ad = getItem(position);
		setCacheImage(iv, ad.getPic(), R.drawable.img_default_small, 1);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 opens the ad URL in the web screen with its toolbar hidden, type 2 opens
				// the house detail screen with the related value under "id", and any other type
				// ignores the tap.
				if (ad.getAd_type() == 1) {
					Intent intent = new Intent(context,
							CommonWebActivity.class);
					intent.putExtra(CommonWebActivity.INTENT_URL, ad.getAd_url());
					intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
					context.startActivity(intent);
				} else if (ad.getAd_type() == 2) {
					Intent intent = new Intent(context,
							HouseDetailActvity.class);
					intent.putExtra("id", ad.getRelated());
					context.startActivity(intent);
				}
			}
		});

		return iv;
	}

}
