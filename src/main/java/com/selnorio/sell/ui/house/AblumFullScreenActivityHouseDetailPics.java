package com.selnorio.sell.ui.house;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.widget.TextView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;
import com.selnorio.sell.model.HousePhotoInfo;

/**
 * Full-screen album of a project's photos, opened from the photo pager of the house detail. It gets
 * "pic_list" as the pager's list of HousePhotoInfo (not urls), "position" and "house"; the photos are
 * mapped to their paths and shown like any other album, with the project name as caption.
 */
public class AblumFullScreenActivityHouseDetailPics extends AblumFullScreenActivity {

	public static final String INTENT_HOUSE = "house";

	@Override
	protected List<String> readPicList() {
		List<String> urls = new ArrayList<String>();
		Serializable extra = getIntent().getSerializableExtra(INTENT_PICS);
		if (extra instanceof List) {
			for (Object item : (List<?>) extra) {
				if (item instanceof HousePhotoInfo) {
					urls.add(((HousePhotoInfo) item).getPath());
				} else if (item instanceof String) {
					urls.add((String) item);
				}
			}
		}
		return urls;
	}

	@Override
	protected void initData() {
		super.initData();
		House house = (House) getIntent().getSerializableExtra(INTENT_HOUSE);
		if (house != null) {
			TextView caption = (TextView) findViewById(R.id.house_type);
			if (caption != null) {
				caption.setText(house.getName());
			}
		}
	}
}
