/*
 * Supplies the pages of a house photo pager. Each page is a HeaderScaleImageView tied to the
 * shared HeaderScaleController passed in at construction. Tapping any page opens a full-screen
 * album that receives the tapped index, the whole photo list and the house.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListPagerAdapter;
import cn.rick.core.view.scaleablescrollview.HeaderScaleController;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HousePhotoInfo;
import com.selnorio.sell.ui.house.AblumFullScreenActivityHouseDetailPics;
import com.selnorio.sell.ui.view.HeaderScaleImageView;

import java.io.Serializable;

public class HousePicAdapter extends BaseCacheListPagerAdapter<HousePhotoInfo> {
	
	/**
	 * One controller instance is handed to every page view this adapter creates.
	 */
	HeaderScaleController controller;
	private House house;

	public HousePicAdapter(Context context,House house,HeaderScaleController controller) {
		super(context);
		this.house = house;
		this.controller = controller;
	}

	@Override
	public View getAdapterView(PagerAdapter adapter, View container,final int position) {
		HeaderScaleImageView iv = new HeaderScaleImageView(context);
		iv.setHeaderScaleController(controller);
		HousePhotoInfo info  = getItem(position);
		// FIT_CENTER shows the whole photo inside the page, without cropping or stretching it.
		setCacheImage(iv, info.getPath(), R.drawable.img_default_big, 1,ImageView.ScaleType.FIT_CENTER);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AblumFullScreenActivityHouseDetailPics.class);
				intent.putExtra("position", position);
				// The adapter's full list goes into the Intent as a Serializable extra, so the
				// album receives every photo and not only the tapped one.
				intent.putExtra("pic_list", (Serializable)getList());
				intent.putExtra("house", house);
				context.startActivity(intent);
			}
		});
		
		return iv;
	}

}
