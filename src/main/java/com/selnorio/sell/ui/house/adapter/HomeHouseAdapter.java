/*
 * Fills a grid of house pictures. Each item's ImageView gets a size worked out from the screen
 * width, so that four items fit across one row.
 */
package com.selnorio.sell.ui.house.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.ViewUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.HomeHouseBean;

public class HomeHouseAdapter extends BaseCacheListAdapter<HomeHouseBean> {
	private LayoutInflater inflater;
	private FyApplication app;

	public HomeHouseAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		app = (FyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(int pos, View view, ViewGroup group) {
		ViewHolder holder;
		// The inflated layout and its holder are made once per row view. A recycled view brings
		// back its holder from the tag, which skips a second findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.item_home_house, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.image);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		HomeHouseBean house = getItem(pos);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// From the screen width, take away five 10dp spacings in total and split the rest by four,
		// using integer division. For example, with a width of 1080 and dip2pix returning 30 for
		// 10dp, this gives (1080 - 90 - 60) / 4 = 232.
		int itemWidth = (dm.widthPixels - ViewUtil.dip2pix(dm, 10) *3 - ViewUtil.dip2pix(dm, 10) * 2) / 4;
		// The height keeps a 158:126 width-to-height ratio. A width of 232 gives 232 * 126 / 158 =
		// 185.01, cut down to 185.
		int itemHeight = (int) (itemWidth * 126.0 / 158.0);
		ViewGroup.LayoutParams par = holder.imageView.getLayoutParams();
		par.height = itemHeight;
		par.width = itemWidth;
		
		holder.imageView.setLayoutParams(par);
		// FIT_XY stretches the picture to fill the computed box, even if that distorts it.
		setCacheImage(holder.imageView, house.getPath(),
				R.drawable.img_default_small, 1, ImageView.ScaleType.FIT_XY);
		return view;
	}

	private class ViewHolder {
		ImageView imageView;
	}

}
