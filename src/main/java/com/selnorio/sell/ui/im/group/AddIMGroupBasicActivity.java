/*
 * Screen for creating an IM group. The user can pick a face image from the camera or the album; it
 * is cropped to a square temp file, uploaded, and the returned URL is kept. Tapping the add button
 * requires a name and a description, then sends the group to the server. On success it broadcasts
 * on the IM manager's callback action with NOTIFICATION_DATA "2" and closes. If no image was
 * uploaded, the group is sent with a null face.
 */
package com.selnorio.sell.ui.im.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;

import java.io.File;

/**
 * 创建群组
 * 
 *
 */
public class AddIMGroupBasicActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private ImageView img_face;
	/**
	 * Camera output file; it has a fixed name under the app temp path and is overwritten by each
	 * shot.
	 */
	private File tempfilePhoto;
	private String tempfilePhotopath;
	/**
	 * Crop output, which UploadImgTask uploads; it is also overwritten by each new pick.
	 */
	private File tempfileCrop;
	private String tempfileCroppath;
	private EditText et_name;
	private EditText et_description;
	private Button bt_add;
	/**
	 * Set only after an upload returns result 1; otherwise it stays null.
	 */
	private String uploadedImgUrl;
	
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_im_group);
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) this.findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(
				new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		img_face = (ImageView) this.findViewById(R.id.img_face);
		img_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFace();
			}
		});
		
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// et_name and et_description are assigned further down, but they are read only on
				// a click, after initView has finished.
				String name = et_name.getText().toString();//群名称
				String description = et_description.getText().toString();//描述
				
				// TextUtils.isEmpty checks length only, so a name or description made only of
				// spaces passes.
				if (TextUtils.isEmpty(name)) {
					showToast("请输入群名称");
					return;
				}
				if (TextUtils.isEmpty(description)) {
					showToast("请输入群描述");
					return;
				}
				IMGroupInfo group = new IMGroupInfo();
				group.setGroupname(name);
				group.setMembernum("1");	
				group.setGroupdesc(description);
				group.setFace(uploadedImgUrl);
				// The description is checked only after the name, so an empty name is reported
				// first.
				new AddIMGroupBasicTask(AddIMGroupBasicActivity.this,R.string.text_loading_save,group).execute();
			}
		});
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_description = (EditText) findViewById(R.id.et_description);
		
	}

	@Override
	protected void initData() {
		// chooseFace and onActivityResult use these files, so this must run before the user picks
		// a photo.
		tempfilePhotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePhotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath()+ "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
	}
	
	
	/**
	 * 设置群头像
	 */
	private void chooseFace() {
		ActivityUtil.showPhotoChooseDialog(thisInstance,
				new ActivityUtil.PhotoDialogOnChooseListener() {
	
					@Override
					public void choosePhoto(DialogInterface dialog) {
						// The camera writes into tempfilePhoto itself, which is why the camera
						// result is handled without reading the returned intent.
						startActivityForResult(
								IntentUtil.getCameraIntent(tempfilePhoto),
								ActionCode.PHOTO_CAMERA);// 用户点击了从照相机获取
	
					}
	
					@Override
					public void chooseAlbum(DialogInterface dialog) {
						startActivityForResult(IntentUtil.getAlbumIntent(),
								ActionCode.PHOTO_ALBUM);// 从相册中去获取
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK && resultCode != 0) {
			// Tested before the data check because a camera result may come back with null data
			// when the image went to the given file.
			if (requestCode == ActionCode.PHOTO_CAMERA) {
				// Crops the shot into tempfileCrop with a 1:1 aspect ratio; the crop comes back as
				// PHOTO_RESULT.
				Intent intent = IntentUtil.startPhotoZoom(
						Uri.fromFile(tempfilePhoto),
						Uri.fromFile(tempfileCrop), 1, 1, -1, -1);
				startActivityForResult(intent, ActionCode.PHOTO_RESULT);
			} else if (data != null) {
				if (requestCode == ActionCode.PHOTO_ALBUM) {
					// Turns the album's content Uri into a file path so it can be passed as a file
					// Uri to the crop intent.
					String path = FileUtil.getPath(this, data.getData());
					File file = new File(path);
					Intent intent = IntentUtil.startPhotoZoom(
							Uri.fromFile(file),
							Uri.fromFile(tempfileCrop), 1, 1, -1, -1);
					
					startActivityForResult(intent, ActionCode.PHOTO_RESULT);
				}
				// The crop is finished, so the square image in tempfileCrop is uploaded; this
				// branch is reached only when the crop returned non-null data.
				if (requestCode == ActionCode.PHOTO_RESULT) {
					new UploadImgTask(this,
							R.string.msg_uploading).execute();
				}
			}

		}
	}
	private class UploadImgTask extends CommonAsyncTask<CommonResultInfo>{
		public UploadImgTask(Context context, int resid) {
			super(context, resid);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A result of 1 means success, and getData then holds the image URL. The server
			// message is shown whether or not the upload worked.
			if (result.getResult() == 1) {
				uploadedImgUrl = result.getData();
				setImage(img_face, uploadedImgUrl,
						R.drawable.header_group_default, 4);
			}
			showToast(result.getMsg());
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().commonUploadPic(tempfileCrop);
		}
	}
	
	
	
	/**
	 * 创建群组任务
	 * 
	 */
	class AddIMGroupBasicTask extends FYAsyncTask< CommonResultInfo> {
		private IMGroupInfo group;
		public AddIMGroupBasicTask(Context context,int resId,IMGroupInfo group) {
			super(context,resId);
			this.group = group;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result is shown as a network error, and the screen stays open.
			if (result != null) {
				if (result.getResult() == 1) {
					// Tells the IM side that a group was created, then closes the screen.
					Intent intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					context.sendBroadcast(intent);
					finish();
				
				}  else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().addIMGroupBasic(group);
		}

	}		

}
