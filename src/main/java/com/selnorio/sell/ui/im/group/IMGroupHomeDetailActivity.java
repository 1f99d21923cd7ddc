/*
 * Shows a chat group's detail screen from the IMGroupInfo passed in the launching Intent under
 * "group", and its behaviour depends on that group's type value. For type 1, the right header
 * button toggles edit mode. The first tap unlocks the name, description and avatar, and the second
 * tap validates them and submits them through MasterUpdateGroupBasicTask, which broadcasts the
 * change and closes the screen. For type 2, GetDetailTask reloads the group before fillView shows
 * a join button, which opens a reusable input dialog and sends ApplyGroupTask. Avatar changes go
 * camera or album, then a crop into a fixed temp file, then UploadImgTask, whose URL is held for
 * the next submit.
 */
package com.selnorio.sell.ui.im.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ActivityUtil.PhotoDialogOnChooseListener;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.im.task.ApplyGroupTask;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Description:群组详情主页
 */
public class IMGroupHomeDetailActivity extends BaseCommonActivity {
	// 群头像
	private ImageView img_face;
	// 群名称
	private EditText et_groupname;
	// 群号
	private TextView tv_groupid;
	// 群规模
	private TextView tv_group_max;
	// 群主
	private TextView tv_master;
	// 群成员
	private TextView tv_member_number;
	// 群描述
	private EditText et_desc;
	// 加入群按钮(只显示没有加入群组的情况下)
	private Button bt_apply;
	/**
	 * Cast application object whose getApi() supplies the upload and detail requests.
	 */
	private FyApplication mApp;
	// 群详情
	private IMGroupInfo group;
	// 用户在群中的身份(1:群主)
	private int user_type = 0;
	// 群主的编辑模式
	private boolean masterEditMode = false;
	/**
	 * Header bar; for type 1 its right button is also the edit/submit toggle.
	 */
	private HeadNavigateView head_view;
	// 申请加入群弹窗
	private Dialog alertDialog;
	/**
	 * Inflated once by getPopDialog and reused; tv_label and et_input point into this view.
	 */
	private View dialogView;
	private TextView tv_label;
	private EditText et_input;
	/**
	 * Chooses what onDialogClick does on confirm; only the value 2 has an action.
	 */
	private int dialogType;
	/**
	 * 图片上传本地路径*
	 */
	private String tempfilePhotopath;
	/**
	 * 照片*
	 */
	private File tempfilePhoto;
	/**
	 * 裁剪路径*
	 */
	private File tempfileCrop;
	/**
	 * Crop target path; the crop intent writes here and UploadImgTask uploads the file at
	 * tempfileCrop.
	 */
	private String tempfileCroppath;
	// 已上传图片url
	private String uploadedImgUrl;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_group_home_detail);
		mApp = (FyApplication) getApplication();
		// Callers must supply an IMGroupInfo under "group", because getType is called on it
		// immediately.
		group = (IMGroupInfo) getIntent().getSerializableExtra("group");
		// Fixed at creation, so initView wiring is chosen once; a later reload in GetDetailTask
		// does not change it.
		user_type = group.getType();
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IMGroupHomeDetailActivity.this.finish();
			}
		});
		img_face = (ImageView) findViewById(R.id.img_face);
		et_groupname = (EditText) findViewById(R.id.et_groupname);
		tv_groupid = (TextView) findViewById(R.id.tv_groupid);
		tv_group_max = (TextView) findViewById(R.id.tv_group_max);
		tv_master = (TextView) findViewById(R.id.tv_master);
		tv_member_number = (TextView) findViewById(R.id.tv_member_number);
		et_desc = (EditText) findViewById(R.id.et_desc);
		bt_apply = (Button) findViewById(R.id.bt_apply);
		// Both controls start hidden; only type 1 reveals the right button below, and fillView
		// reveals the join button for type 2.
		bt_apply.setVisibility(View.GONE);
		head_view.getBtn_right().setVisibility(View.INVISIBLE);
		// Types 0, 2 and any other value leave the fields read-only here.
		switch (user_type) {
		case 0:
			bt_apply.setVisibility(View.GONE);
			break;
		case 1:
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			// 群主
			// 编辑保存
			head_view.getBtn_right().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a failed submit the flag stays true, so the fields remain editable and
					// a tap retries the submit.
					if (!masterEditMode) {
						masterEditMode = true;
						head_view.getBtn_right().setText("提交");
						et_groupname.setEnabled(true);
						et_desc.setEnabled(true);
						// Puts the cursor after the existing name so typing appends.
						et_groupname.setSelection(et_groupname.getText().length());
						et_groupname.setBackgroundResource(R.drawable.bg_et_common);
						et_desc.setBackgroundResource(R.drawable.bg_et_common);
						et_desc.setTextColor(getResources().getColor(R.color.black));
					} else {
						// 提交数据进行修改
						String name = et_groupname.getText().toString();
						String des = et_desc.getText().toString();
						// Both fields are required, and the name is checked first, so with both
						// empty only the name prompt appears.
						if (StringUtils.isEmpty(name)) {
							showToast("请输入群名称");
						} else if (StringUtils.isEmpty(des)) {
							showToast("请输入群描述");
						} else {
							// A fresh object carries only the id, name, description and face, not
							// the other loaded fields.
							IMGroupInfo groupInfo = new IMGroupInfo();
							groupInfo.setGroupid(group.getGroupid());
							groupInfo.setGroupname(name);
							groupInfo.setGroupdesc(des);
							// A successful upload in this session replaces the face; otherwise the
							// current group.getFace() is resent unchanged.
							if (!StringUtils.isEmpty(uploadedImgUrl)) {
								groupInfo.setFace(uploadedImgUrl);
							} else {
								groupInfo.setFace(group.getFace());
							}
							new MasterUpdateGroupBasicTask(thisInstance, R.string.loading, groupInfo)
									.execute();
						}
					}
				}
			});
			img_face.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps on the avatar are ignored until edit mode is on.
					if (masterEditMode) {
						chooseFace();
					}
				}
			});
			bt_apply.setVisibility(View.GONE);
			break;
		case 2:
			break;

		default:
			break;
		}

	}

	@Override
	protected void initData() {
		// Type 2 groups are fetched again from the server, while other types render the passed-in
		// object directly.
		if (user_type == 2) {
			new GetDetailTask(thisInstance).execute();
		} else {
			if (group != null) {
				fillView(group);
			}
		}
		// Fixed names in the app temp directory, so each new photo or crop overwrites the previous
		// one.
		tempfilePhotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePhotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath() + "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and crops are ignored.
		if (resultCode == Activity.RESULT_OK && resultCode != 0) {

			// The camera wrote to tempfilePhoto, so no result data is needed; the photo goes
			// straight to a 1:1 crop into tempfileCrop.
			if (requestCode == ActionCode.PHOTO_CAMERA) { // 照相
				Intent intentCrop = IntentUtil.startPhotoZoom(Uri.fromFile(tempfilePhoto),
						Uri.fromFile(tempfileCrop), 1, 1, -1, -1);
				startActivityForResult(intentCrop, ActionCode.PHOTO_RESULT);
			} else if (data != null) {
				if (requestCode == ActionCode.PHOTO_ALBUM) { // 相册
					// Turns the picked content Uri into a file path so it can be rewrapped as a
					// file Uri for the crop.
					String path = FileUtil.getPath(this, data.getData());
					Intent intentCrop = IntentUtil.startPhotoZoom(Uri.fromFile(new File(path)),
							Uri.fromFile(tempfileCrop), 1, 1, -1, -1);
					startActivityForResult(intentCrop, ActionCode.PHOTO_RESULT);

				}

				// A crop result means tempfileCrop now holds the image to upload.
				if (requestCode == ActionCode.PHOTO_RESULT) {
					new UploadImgTask(this, R.string.msg_uploading).execute();
				}

			}

		}
	}

	/**
	 * 填充数据
	 */
	private void fillView(IMGroupInfo group) {
		setImage(img_face, group.getFace(), R.drawable.header_group_default, 4);
		et_groupname.setText(group.getGroupname());
		tv_groupid.setText("群号：" + group.getGroupid());
		tv_group_max.setText("群规模：" + group.getMaxmembernum());
		// The position is appended only when present; owner "A" with position "B" shows "A|B", and
		// without a position just "A".
		tv_master.setText(group.getGroupownname()
				+ (StringUtils.isEmpty(group.getGroupposition()) ? "" : "|" + group.getGroupposition()));
		tv_member_number.setText(group.getMembernum());
		et_desc.setText(group.getGroupdesc());
		// 游客
		if (group.getType() == 2) {
			// The join button is shown only when the group's type is 2.
			bt_apply.setVisibility(View.VISIBLE);
			bt_apply.setText("申请加入群");
			bt_apply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					addGroup();
				}
			});
		}
	}

	/**
	 * 加入群
	 * 
	 */
	private void addGroup() {
		// getPopDialog must run before tv_label and et_input are used, since it creates them on
		// the first call.
		getPopDialog().show();
		tv_label.setText("请输入验证信息");
		et_input.setHint("");
		// Prefills the message, and the next line puts the cursor after the prefill.
		et_input.setText("我是");
		et_input.setSelection(et_input.getText().toString().length());
		// onDialogClick checks dialogType to choose the action; 2 means a join request.
		dialogType = 2;
	}

	/**
	 * 获取弹窗
	 */
	private Dialog getPopDialog() {
		// Built lazily once; later calls return the same dialog and views.
		if (alertDialog == null) {
			dialogView = getLayoutInflater().inflate(R.layout.content_input_dialog, null);
			tv_label = (TextView) dialogView.findViewById(R.id.tv_label);
			et_input = (EditText) dialogView.findViewById(R.id.et_input);

			alertDialog = CustomDialogUtil.showCustomDialogWithContent(this, "房呀", dialogView,
					0, "确定", "取消", new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							// The dialog closes before the input is checked, so an empty entry
							// means tapping join again.
							alertDialog.dismiss();
							onDialogClick();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
			// The back key and outside taps do not close it.
			alertDialog.setCancelable(false);
		}
		return alertDialog;
	}

	/**
	 * 弹窗确定按钮点击事件
	 * 
	 */
	private void onDialogClick() {
		if (dialogType == 2) {
			// Trimming makes whitespace-only input count as empty.
			String s = et_input.getText().toString().trim();
			if (TextUtils.isEmpty(s)) {
				showToast("请输入验证信息");
			} else {
				// Sends the group id and the verification text.
				new ApplyGroupTask(this, group.getGroupid(), s, null).execute();
			}
		}

	}

	/**
	 * 群主选择头像上传
	 */
	private void chooseFace() {
		ActivityUtil.showPhotoChooseDialog(thisInstance, new PhotoDialogOnChooseListener() {
			@Override
			public void choosePhoto(DialogInterface dialog) {
				// The camera saves to tempfilePhoto, which onActivityResult passes to the crop.
				startActivityForResult(IntentUtil.getCameraIntent(tempfilePhoto), ActionCode.PHOTO_CAMERA);
			}

			@Override
			public void chooseAlbum(DialogInterface dialog) {
				startActivityForResult(IntentUtil.getAlbumIntent(), ActionCode.PHOTO_ALBUM);
			}
		});
	}

	/**
	 * 上传图片
	 * 
	 */
	private class UploadImgTask extends CommonAsyncTask<CommonResultInfo> {

		public UploadImgTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// Only result 1 stores the URL and updates the avatar; the server message is shown
			// either way.
			if (result.getResult() == 1) {// 表示上传成功
				uploadedImgUrl = result.getData();
				setImage(img_face, uploadedImgUrl, R.drawable.header_group_default, 4);

			}
			showToast(result.getMsg());
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Runs in the background and uploads the cropped file, not the raw photo.
			return mApp.getApi().commonUploadPic(tempfileCrop);
		}
	}

	/**
	 * 获取群详情
	 * 
	 */
	private class GetDetailTask extends FYAsyncTask<CommonResultInfo> {

		public GetDetailTask(Context context) {
			super(context, R.string.text_loading_im_group_detail);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result counts as a load failure and closes the screen.
			if (result != null) {// 网络访问正常
				if (result.getResult() == 1) {
					try {
						// Empty data or a parse error keeps the intent's group, so the finish
						// branch below runs only if the copy yields null.
						if (!TextUtils.isEmpty(result.getData())) {

							group = ReflectUtil.copy(IMGroupInfo.class, new JSONObject(
									result.getData()));
						}

					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (group != null) {
						fillView(group);
					} else {
						finish();
					}
				} else {
					ActivityUtil.showToast(context, result.getMsg());
					finish(); // 关闭当前activity
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish(); // 关闭当前activity
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// The id is sent as a string by concatenation.
			return mApp.getApi().getIMGroupDetail(group.getGroupid() + "");
		}

		@Override
		protected void commonDealError() {
			// Any task error shows a message and closes the screen, as a failed load does.
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish(); // 关闭当前activity
		}
	}

	/**
	 * 群主修改群基本信息
	 */
	class MasterUpdateGroupBasicTask extends FYAsyncTask<CommonResultInfo> {
		/**
		 * Shadows the outer group; this is the edited copy that is sent and broadcast.
		 */
		private IMGroupInfo group;

		public MasterUpdateGroupBasicTask(Context context, int resId, IMGroupInfo group) {
			super(context, resId);
			this.group = group;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {// 网络访问正常
				if (result.getResult() == 1) {
					// Restores the read-only look on success before the screen closes.
					head_view.getBtn_right().setText("编辑");
					et_groupname.setEnabled(false);
					et_desc.setEnabled(false);
					et_groupname.setBackgroundColor(thisInstance.getResources().getColor(
							android.R.color.transparent));
					et_desc.setBackgroundColor(thisInstance.getResources().getColor(
							android.R.color.transparent));
					et_desc.setTextColor(getResources().getColor(R.color.gray_light));
					// 发送系统消息界面更新消息给通信界面
					Intent intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					context.sendBroadcast(intent);

					// 完善群信息广播通知群组聊天界面内容或标题发生了变化
					Intent changeIntent = new Intent("com.selnorio.action.im_group_info_change.sell");
					changeIntent.putExtra("intent_change_info", group);
					context.sendBroadcast(changeIntent);
					showToast(result.getMsg());
					IMGroupHomeDetailActivity.this.finish();
				} else {
					showToast(result.getMsg());
				}
			} else {
				showToast(R.string.net_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Same API as mApp, reached through the task base class's mApplication.
			return ((FyApplication) mApplication).getApi().modifyIMGroupBasic(group);
		}
	}

}
