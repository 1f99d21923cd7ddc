package com.selnorio.sell.ui.house;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.adapter.BaseAlbumAdapter;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.FileUtil;
import cn.rick.core.view.AlbumView;

import com.selnorio.sell.R;
import com.selnorio.sell.model.HouseTypeInfo;
import com.selnorio.sell.model.Photo;
import com.selnorio.sell.task.SaveImageAsync;

import java.util.List;

/**
 * Full-screen photo album: pages through the pictures given as "pic_list" (urls) from "position",
 * with an optional floor-plan caption ("houseType") and a download button.
 */
public class AblumFullScreenActivity extends BaseCommonActivity {

	public static final String INTENT_PICS = "pic_list";
	
	public static final String INTENT_POSITION = "position";
	
	public static final String INTENT_HOUSE_TYPE = "houseType";

	private List<String> piclist;

	private int mPosition;
	
	private List<HouseTypeInfo> typeList;


	private AlbumView albumView;

	private BaseAlbumAdapter adapter;
	
	private TextView houseTypeView;
	
	private TextView areaView;
	
	private TextView house_merit;
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_pic);
		piclist = readPicList();
		mPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		typeList = (List<HouseTypeInfo>)getIntent().getSerializableExtra(INTENT_HOUSE_TYPE);
	}

	@Override
	protected void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AblumFullScreenActivity.this.finish();
			}
		});
		findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String picurl = piclist.get(mPosition);
				long date = System.currentTimeMillis();
				String filename = "fgjsell" + date + ".jpg";
				Photo photoItem = new Photo(filename, picurl);
				if(FileUtil.isSDCARDMounted()){
					new SaveImageAsync(AblumFullScreenActivity.this, filename).execute(photoItem);
				}else{
					showToast("SD卡不存在或不可用");
				}
			}
		});
		
		houseTypeView = (TextView)findViewById(R.id.house_type);
		areaView = (TextView)findViewById(R.id.area);
		house_merit = (TextView)findViewById(R.id.house_merit);
		
		showAnimation = new AlphaAnimation(0.0F, 1.0F);
		showAnimation.setFillAfter(true);
		showAnimation.setDuration(500);
		hideAnimation = new AlphaAnimation(1.0F, 0.0F);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(500);
		albumView = (AlbumView) findViewById(R.id.albumView);

		adapter = new BaseAlbumAdapter(this);
		adapter.setResBg(R.drawable.img_default_big);
		adapter.addAll(piclist);
		adapter.notifyDataSetChanged();
		albumView.setAdapter(adapter);

		albumView.setCurrentPosition(mPosition);
		albumView.setAlbumViewListener(new AlbumView.AlumViewListener() {
			
			@Override
			public void onFullScreen(boolean isFullScreen, int position) {
				CorePreferences.DEBUG("onFullScreen: " + isFullScreen);
				if(isFullScreen){
					findViewById(R.id.head_layout).startAnimation(hideAnimation);
					findViewById(R.id.bottom_layout).startAnimation(hideAnimation);
					findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
				}else{
					findViewById(R.id.head_layout).startAnimation(showAnimation);
					findViewById(R.id.bottom_layout).startAnimation(showAnimation);
					findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onChange(int position) {
				mPosition = position;
				if(typeList != null && mPosition < typeList.size()){
					HouseTypeInfo typeinfo = typeList.get(mPosition);
					houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
					areaView.setText(typeinfo.getP_area());
					house_merit.setText(typeinfo.getP_merit());
				}
			}
		});
		albumView.setFullScreen(false);
	}

	/**
	 * The picture urls to show; subclasses that receive another list type map it to urls here.
	 */
	protected List<String> readPicList() {
		return getIntent().getStringArrayListExtra(INTENT_PICS);
	}

	@Override
	protected void initData() {
		if(typeList != null && mPosition < typeList.size()){
			HouseTypeInfo typeinfo = typeList.get(mPosition);
			houseTypeView.setText(typeinfo.getP_name() + "(" + typeinfo.getP_layout() + ")");
			areaView.setText(typeinfo.getP_area());
			house_merit.setText(typeinfo.getP_merit());
		}
	}

}
