package com.selnorio.sell.ui.im.face;

import android.content.Context;

import com.selnorio.sell.ui.im.model.FaceDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The faces that chats and comments can carry: images in assets/face/&lt;set&gt;/, each sent as the
 * text [&lt;file name without extension&gt;]. Page 0 holds the small set and ends with a delete key
 * (assets/face/del.png), which is kept out of getFaces(); page 1 holds the big set.
 */
public class FaceManager {

	private static final String[] SETS = { "small", "big" };
	private static final String DELETE_KEY = "face/del.png";
	private static FaceManager instance;

	private final Map<String, List<FaceDto>> faces = new LinkedHashMap<String, List<FaceDto>>();

	private FaceManager(Context context) {
		for (String set : SETS) {
			List<FaceDto> list = new ArrayList<FaceDto>();
			try {
				String[] files = context.getAssets().list("face/" + set);
				Arrays.sort(files);
				for (String file : files) {
					list.add(new FaceDto("[" + file.substring(0, file.lastIndexOf('.')) + "]",
							"face/" + set + "/" + file));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			faces.put(set, list);
		}
	}

	public static synchronized FaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new FaceManager(context.getApplicationContext());
		}
		return instance;
	}

	public Map<String, List<FaceDto>> getFaces() {
		return faces;
	}

	public List<FaceDto> getFacePage(int page) {
		List<FaceDto> list = new ArrayList<FaceDto>(faces.get(SETS[page]));
		if (page == 0) {
			list.add(new FaceDto("", DELETE_KEY));
		}
		return list;
	}
}
