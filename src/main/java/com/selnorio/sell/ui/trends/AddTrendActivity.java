/*
 * Lets the user write a text post with up to a handful of pictures and submit it. Choosing a photo
 * from the camera or the album leads to a crop step; the result is compressed and uploaded with
 * UploadPicTask, and the returned string is inserted into the gallery adapter. Pressing the right
 * header button reads the text and the adapter's list into a TrendInfo and sends it with
 * AddTrendBasicTask. The two temp files set in preparedCreate are shared by the camera, crop and
 * upload steps, so each image goes through them one at a time.
 */
package com.selnorio.sell.ui.trends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.ImageUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.trends.adapter.TrendAddGalleryPicAdapter;

import java.io.File;
import java.util.List;

public class AddTrendActivity extends BaseCommonActivity {

	// =========================views==========================
	private HeadNavigateView head_view;
	private EditText et_content;
	private Gallery gallery_more;

	// =========================datas==========================
	private TrendAddGalleryPicAdapter picAdapter;
	/**
	 * The camera writes its capture to this path, and that file then becomes the input to the crop
	 * step.
	 */
	private String tempfilePhotopath;
	private File tempfilePhoto = null;
	/**
	 * The crop writes its output to this path; UploadPicTask uploads the same file, so each new
	 * pick overwrites the previous one.
	 */
	private String tempfileCroppath;
	private File tempfileCrop = null;
	private List<String> picList;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_trend);
		// The fixed file names mean every capture and crop reuses the same two files in the app's
		// temp folder.
		tempfilePhotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePhotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath() + "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString();
				// Empty text blocks submission even when pictures were added; pictures alone are
				// never sent.
				if(TextUtils.isEmpty(content)){
					showToast("先说点什么吧！");
				}else{
					// The list is re-read at submit time, so it holds every URL uploaded so far.
					picList = picAdapter.getList();
					TrendInfo trend = new TrendInfo();
					trend.setContent(content);
					trend.setPic(picList);
					new AddTrendBasicTask(AddTrendActivity.this,R.string.text_loading_save,trend).execute();
				}
			}
		});
		et_content = (EditText) findViewById(R.id.et_content);
		gallery_more = (Gallery) findViewById(R.id.gallery_more);
	}

	@Override
	protected void initData() {
		picAdapter = new TrendAddGalleryPicAdapter(this);
		// The null item is a trailing placeholder; uploaded URLs are inserted in front of it in
		// UploadPicTask.
		picAdapter.addItem(null);
		gallery_more.setAdapter(picAdapter);
		// 100 dp is converted to pixels with the screen metrics before the gallery is aligned to
		// the left.
		ActivityUtil.alignGalleryToLeft(this, gallery_more,ViewUtil.dip2pix(mApplication.getMetrics(), 100));
	}

	public void getPicByType() {
		picList = picAdapter.getList();
		int maxPicCount=9;
		// The check uses size() > 9, so a list of exactly 9 entries still opens the chooser; only
		// 10 or more shows the toast.
		if(picList!=null && picList.size()>maxPicCount){
			showToast("亲，图片最多只能上传"+maxPicCount+"张哦");
		}else{
			ActivityUtil.showPhotoChooseDialog(AddTrendActivity.this, new ActivityUtil.PhotoDialogOnChooseListener() {
				@Override
				public void choosePhoto(DialogInterface dialog) {
					startActivityForResult(IntentUtil.getCameraIntent(tempfilePhoto), ActionCode.PHOTO_CAMERA);
				}
				@Override
				public void chooseAlbum(DialogInterface dialog) {
					startActivityForResult(IntentUtil.getAlbumIntent(), ActionCode.PHOTO_ALBUM);
				}
			});
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	  try {
  		super.onActivityResult(requestCode, resultCode, data); 
  		if( resultCode == RESULT_OK ){
			// 12: camera, 13: album, 14: crop
			if(requestCode == ActionCode.PHOTO_CAMERA){
				// The camera result is handled before the data != null check because the image is
				// read from tempfilePhoto, not from the returned intent.
				startActivityForResult(IntentUtil.startPhotoZoom(Uri.fromFile(tempfilePhoto), Uri.fromFile(tempfileCrop), -1, -1, -1, -1), ActionCode.PHOTO_RESULT);
			}else if(data != null){
				if(requestCode == ActionCode.PHOTO_ALBUM){
					// The album result's content Uri is resolved to a file path and cropped into
					// the same tempfileCrop as camera shots.
					startActivityForResult(IntentUtil.startPhotoZoom(Uri.fromFile(new File(FileUtil.getPath(this, data.getData()))), Uri.fromFile(tempfileCrop), -1, -1, -1, -1), ActionCode.PHOTO_RESULT);
				}
				if(requestCode == ActionCode.PHOTO_RESULT){
					// The compression runs on tempfileCrop before the upload task starts, so the
					// upload sends the compressed file.
					ImageUtil.compressImage(getImageLoader(), tempfileCrop, 80);
					new UploadPicTask(thisInstance).execute(); 
				}
			}
		}
  		  		
		} catch (Exception e) {			
			// Any failure in this chain, such as a null path from FileUtil.getPath, is only
			// printed, and that pick is dropped.
			e.printStackTrace();
		}
    }	
	// ===================== inner class=========================
	
	class AddTrendBasicTask extends FYAsyncTask<CommonResultInfo> {
		private TrendInfo trend;

		public AddTrendBasicTask(Context context, int resId, TrendInfo trend) {
			super(context, resId);
			this.trend = trend;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {			
			if (result != null) {
				if (result.getResult() == 1) {
					// The activity is finished only when the result code is 1; on any other code
					// the server message is shown and the draft stays.
					finish();
					showToast(result.getMsg());
				}else{
					showToast(result.getMsg());					
				}
			} else {
				showToast(R.string.net_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().addTrendTopic(trend);
		}
	}
//	=================================================================================	
	 /**
     * 图片上传
     */
    private class UploadPicTask extends CommonAsyncTask<CommonResultInfo>{

		public UploadPicTask(Context context) {
			super(context, R.string.text_upload_loading);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result.getResult() == 1) {
				try {
					String preAddImgUrl = result.getData();
					// Inserting at getCount()-1 keeps the placeholder last when the count matches
					// the list size: [a, null] has count 2, so the new URL goes in at index 1,
					// giving [a, url, null].
					picAdapter.getList().add(picAdapter.getCount()-1, preAddImgUrl);
					picAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// This sends the shared crop file, so it has to run before another pick overwrites
			// tempfileCrop.
			return ((FyApplication) mApplication).getApi().commonUploadPic(tempfileCrop);
		}

    }
	
}
