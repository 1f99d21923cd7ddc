/*
 * Binds a list of houses to rows showing the picture, name, commission, price, layout type,
 * address and distance. Row views are recycled through a ViewHolder kept in the view's tag. The
 * commission text depends on whether the application reports a logged-in user. Every field that
 * can change is set on both branches, so no value from an earlier house is left on a reused row.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.House;

public class HouseAdapter extends BaseCacheListAdapter<House> {
	private LayoutInflater inflater;
	private FyApplication app;

	public HouseAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		app = (FyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated. Recycled rows take the cached
		// references from the tag instead.
		if (view == null) {
			view = inflater.inflate(R.layout.item_house, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.image);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.icon_coming_soon = (ImageView) view.findViewById(R.id.icon_coming_soon);
			holder.priceView = (TextView) view.findViewById(R.id.text_price);
			holder.text_avg_price = (TextView) view.findViewById(R.id.text_avg_price);
			holder.text_avg_price_label = (TextView) view.findViewById(R.id.text_avg_price_label);
			holder.text_house_type = (TextView) view.findViewById(R.id.text_house_type);
			holder.text_address = (TextView) view.findViewById(R.id.text_address);
			holder.text_distance = (TextView) view.findViewById(R.id.text_distance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		House house = getItem(pos);
		setCacheImage(holder.imageView, house.getPic(),
				R.drawable.img_default, 1);
		holder.nameView.setText(house.getName());
		// The badge is shown only when the project status is exactly 1. The GONE branch is needed
		// because a recycled row may still show the badge from an earlier house.
		if(house.getProjectstatus() == 1){
			holder.icon_coming_soon.setVisibility(View.VISIBLE);
		}else{
			holder.icon_coming_soon.setVisibility(View.GONE);
		}
		// The commission is shown only when getLoginUser() is non-null; otherwise a login prompt
		// takes its place. An empty commission shows "待定" instead.
		if (app.getLoginUser() != null) {
			if (!TextUtils.isEmpty(house.getCommision())) {
				holder.priceView.setText(house.getCommision());
			}else{
				holder.priceView.setText("待定");
			}
		} else {
			holder.priceView.setText("请登录后查看");
		}
		// The price unit label is set as it comes, with no empty-value fallback, unlike the price
		// itself.
		holder.text_avg_price_label.setText(house.getPriceunit());
		if (!TextUtils.isEmpty(house.getPrice())) {
			holder.text_avg_price.setText(house.getPrice());
		}else{
			holder.text_avg_price.setText("待定");
		}
		// Empty values are written out as "" instead of being skipped, which clears text left over
		// from the house a recycled row showed before.
		if(!TextUtils.isEmpty(house.getHousetype())){
			holder.text_house_type.setText(house.getHousetype());
		}else{
			holder.text_house_type.setText("");
		}
		if(!TextUtils.isEmpty(house.getAddress())){
			holder.text_address.setText(house.getAddress());
		}else{
			holder.text_address.setText("");
		}
		// An empty or null distance hides the view altogether. A non-empty one makes it visible
		// again, since a recycled row may have been hidden.
		if(TextUtils.isEmpty(house.getDistance())){
			holder.text_distance.setVisibility(View.GONE);
		}else{
			holder.text_distance.setVisibility(View.VISIBLE);
			holder.text_distance.setText(house.getDistance());
		}
		return view;
	}

	private class ViewHolder {
		ImageView imageView,icon_coming_soon;
		TextView nameView;
		TextView priceView;
		TextView text_avg_price_label;
		TextView text_avg_price;
		TextView text_house_type;
		TextView text_address;
		TextView text_distance;
	}

}
