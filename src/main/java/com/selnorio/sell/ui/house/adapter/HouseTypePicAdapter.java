/*
 * Supplies pager pages, each a new ImageView that shows the picture of one house layout entry with
 * FIT_CENTER scaling. The pages have no click handling.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.HouseTypeInfo;

public class HouseTypePicAdapter extends BaseCacheListPagerAdapter<HouseTypeInfo> {
	

	public HouseTypePicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,final int position) {
		ImageView iv = new ImageView(context);
		HouseTypeInfo info = getItem(position);
		// FIT_CENTER fits the whole layout picture inside the page without cropping it.
		setCacheImage(iv, info.getP_url(), R.drawable.img_default_small, 4,ImageView.ScaleType.FIT_CENTER);
		
		return iv;
	}

}
