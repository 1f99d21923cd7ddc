/*
 * Pages for the chat input pager, each built as an IMFaceFragment from the type and page count
 * given to the constructor. When type is 1, each page gets its face list from FaceManager, with 7
 * columns on page 0 and 4 on every other page. Any other type gets 4 columns and no face list. The
 * listener is handed to every page, so clicks from all pages reach one handler.
 */
package com.selnorio.sell.ui.im.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selnorio.sell.ui.im.face.FaceManager;

/**
 * Pages of the chat input panels, one IMFaceFragment each. Type 1 shows faces (page 0: the small
 * faces in 7 columns ending with the delete key; page 1: the big faces in 4 columns); type 2 shows
 * the extra tools (picture, camera, card) in 4 columns.
 */
public class FaceFragmentAdapter extends FragmentPagerAdapter {

	private static final int TYPE_FACE = 1;

	private final Context context;
	private final int type;
	private final int pageCount;
	private final IMFaceFragment.OnFaceClickListener listener;

	public FaceFragmentAdapter(FragmentManager fm, Context context, int type, int pageCount,
			IMFaceFragment.OnFaceClickListener listener) {
		super(fm);
		this.context = context;
		this.type = type;
		this.pageCount = pageCount;
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem
		// only when a page has none yet, so the column count and face list are fixed when the page
		// is first made.
		if (type == TYPE_FACE) {
			int columns = position == 0 ? 7 : 4;
			return IMFaceFragment.newInstance(type, position, columns,
					FaceManager.getInstance(context).getFacePage(position), listener);
		}
		// Pages that are not face pages get a null face list, so IMFaceFragment must build its
		// cells from the type alone.
		return IMFaceFragment.newInstance(type, position, 4, null, listener);
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
