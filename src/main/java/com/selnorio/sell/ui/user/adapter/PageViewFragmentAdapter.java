/*
 * Builds one GuidePageFragment per page, up to count pages. It passes each fragment its index and
 * whether it is the last page through arguments. The fragment picks its image from IMAGES and
 * shows the enter button only on the last page.
 */
package com.selnorio.sell.ui.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.user.CityChangeActivity;

/**
 * The first-run guide's pages; the last one has the button that goes on to the city choice.
 */
public class PageViewFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The guide images are indexed by page position, wrapping around when count is larger than
	 * four.
	 */
	private static final int[] IMAGES = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	/**
	 * The number of pages the pager shows, which also decides which page counts as last.
	 */
	private final int count;

	public PageViewFragmentAdapter(FragmentManager fm, ViewPager vp, Activity activity, int count) {
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		// Values go through arguments rather than fields so that a fragment the system recreates
		// still has them.
		GuidePageFragment fragment = new GuidePageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		// With count 4, only position 3 gets last = true.
		args.putBoolean("last", position == count - 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * The class is public and static so the fragment manager can recreate it without an outer
	 * instance.
	 */
	public static class GuidePageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.guide_page, container, false);
			((ImageView) view.findViewById(R.id.iv_guide))
					.setImageResource(IMAGES[getArguments().getInt("position") % IMAGES.length]);
			View enter = view.findViewById(R.id.bt_enter);
			enter.setVisibility(getArguments().getBoolean("last") ? View.VISIBLE : View.GONE);
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CityChangeActivity.class);
					// isFirst = 1 makes CityChangeActivity go on to MenuActivity after the city is
					// picked.
					intent.putExtra("isFirst", 1);
					startActivity(intent);
					// The guide's host activity is finished, so Back from the city choice does not
					// return to the guide.
					getActivity().finish();
				}
			});
			return view;
		}
	}
}
