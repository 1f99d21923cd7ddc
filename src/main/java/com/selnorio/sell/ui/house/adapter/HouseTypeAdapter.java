/*
 * Binds house layout entries to list rows showing a picture, room layout, area, name and sale
 * status. A recycled row is reused instead of inflating a new one.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.HouseTypeInfo;

public class HouseTypeAdapter extends BaseCacheListAdapter<HouseTypeInfo> {
	private LayoutInflater inflater;

	public HouseTypeAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		// Only the inflation is skipped for a recycled view. All five child views are still found
		// again on every call, because no holder is cached.
		if (view == null) {
			view = inflater.inflate(R.layout.item_housetype_list, null);
		}
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView tv_house_type_rooms = (TextView) view.findViewById(R.id.tv_house_type_rooms);
		TextView tv_house_type_area= (TextView) view.findViewById(R.id.tv_house_type_area);
		TextView tv_house_type_name= (TextView) view.findViewById(R.id.tv_house_type_name);
		TextView tv_sellstatus= (TextView) view.findViewById(R.id.tv_sellstatus);
		
		HouseTypeInfo info = getItem(pos);

		// The picture comes from the entry's image URL, with a small default drawable set for the
		// image.
		setCacheImage(image, info.getP_url(),
				R.drawable.img_default_small, 4);
		tv_house_type_area.setText(info.getP_area());
		tv_house_type_rooms.setText(info.getP_layout());
		tv_house_type_name.setText(info.getP_name());
		
		// Every text field is overwritten on each call, so nothing from an earlier entry stays on
		// a recycled row.
		tv_sellstatus.setText(info.getP_ss());
		return view;
	}
}
