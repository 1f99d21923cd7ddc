/*
 * Supplies grid cells for group members and lets the group owner remove members. getView lays out
 * each cell from the role set with setCurr_operator_role and the mode set with setOperate_mode, so
 * set both before the grid binds, or call notifyDataSetChanged after changing them. In delete
 * mode, tapping a row's delete icon opens a confirm dialog. Confirming starts a RemoveTask, which
 * calls the member-delete API with the adapter's groupid and, on success, broadcasts to the IM
 * callback action, drops the member from the list and refreshes the grid.
 */
package com.selnorio.sell.ui.im.group.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.group.model.IMGroupUserInfo;

import org.apache.commons.lang.StringUtils;

public class GroupUserGridViewAdapter extends
		BaseCacheListAdapter<IMGroupUserInfo> {

	private LayoutInflater mInflater;
	public static final int OPERATE_MODE_NULL = 0;// 正常显示模式
	public static final int OPERATE_MODE_ADD = 1;// 新增模式
	public static final int OPERATE_MODE_DELETE = 2;// 删除模式

	/**
	 * Starts at 0 (OPERATE_MODE_NULL), so no delete icons show until the mode is set to
	 * OPERATE_MODE_DELETE.
	 */
	private int operate_mode;
	private String groupid;
	private int curr_operator_role;// 当前操作角色（群主，群成员，非群成员）

	public GroupUserGridViewAdapter(Context context, String groupid) {
		super(context);
		mInflater = LayoutInflater.from(context);
		this.groupid = groupid;
	}

	public void setOperate_mode(int mode) {
		this.operate_mode = mode;
	}

	public void setCurr_operator_role(int role) {
		this.curr_operator_role = role;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_im_group_member_gridview, parent, false);
			holder = new ViewHolder();
			holder.imgv_face = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			holder.icon_delete = (ImageView) convertView
					.findViewById(R.id.icon_delete);
			holder.icon_group_owner = (ImageView) convertView
					.findViewById(R.id.icon_group_owner);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IMGroupUserInfo bean = getItem(position);
		// For the owner, the add and delete action cells (u_type 2 and 3) show their local
		// imgResId picture and hide the name while keeping its space. Other rows load the avatar
		// and show the remark name, or the nickname when the remark name is null or empty.
		if (curr_operator_role == IMGroupUserInfo.CURR_OPRATE_ROLE_MASTER) {
			if ((bean.getU_type() == IMGroupUserInfo.U_TYPE_OPERATE_ADD
					|| bean.getU_type() == IMGroupUserInfo.U_TYPE_OPERATE_DELETE)) {
				holder.imgv_face.setImageResource(bean.getImgResId());
				holder.tv_name.setVisibility(View.INVISIBLE);
			} else {
				setCacheImage(holder.imgv_face, bean.getU_avater(),
						R.drawable.header_user_default, 4);
				holder.tv_name.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(bean.getU_fremarkname())) {
					holder.tv_name.setText(bean.getU_fremarkname());
				} else {
					holder.tv_name.setText(bean.getU_nickname());
				}
			}
			// The delete icon appears only in delete mode, and only on rows whose u_type is not 1,
			// 2 or 3. Every other row sets it GONE, so a recycled cell does not keep an icon from
			// its previous row.
			if (operate_mode == OPERATE_MODE_DELETE
					&& (!(bean.getU_type() == IMGroupUserInfo.U_TYPE_MASTER))
					&& (!(bean.getU_type() == IMGroupUserInfo.U_TYPE_OPERATE_DELETE))
					&&(!(bean.getU_type() == IMGroupUserInfo.U_TYPE_OPERATE_ADD))) {
				holder.icon_delete.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind, and it captures the final bean, so the
				// task removes that object even if positions shift before the dialog is confirmed.
				holder.icon_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CustomDialogUtil.showCustomDialog(context, "提醒",
								"您确定要删除该好友吗？", "确定", "取消",
								new ConfirmDialogListener() {

									@Override
									public void onPositive(
											DialogInterface dialog) {
										// RemoveTask removes this row's bean when the server
										// confirms.
										new RemoveTask(context, 0, groupid,
												bean.getOpenid(), bean)
												.execute();
									}

									@Override
									public void onNegative(
											DialogInterface dialog) {
									}
								});
					}
				});
			} else {
				holder.icon_delete.setVisibility(View.GONE);
			}
		} else if (curr_operator_role == IMGroupUserInfo.CURR_OPRATE_ROLE_MEMBER) {
			setCacheImage(holder.imgv_face, bean.getU_avater(),
					R.drawable.header_user_default, 4);
			holder.tv_name.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(bean.getU_fremarkname())) {
				holder.tv_name.setText(bean.getU_fremarkname());
			} else {
				holder.tv_name.setText(bean.getU_nickname());
			}
			holder.icon_delete.setVisibility(View.GONE);
		}

		if (bean.getU_type() == IMGroupUserInfo.U_TYPE_MASTER) {
			holder.icon_group_owner.setVisibility(View.VISIBLE);
		} else {
			holder.icon_group_owner.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 删除群成员
	 */
	private class RemoveTask extends FYAsyncTask<CommonResultInfo> {
		private String groupid;
		private String delopenid;
		private IMGroupUserInfo delbean;

		/**
		 * A messageRes of 0 goes to the FYAsyncTask base. groupid and delopenid are sent to the
		 * API, and delbean is kept so it can be removed from the list afterwards.
		 */
		public RemoveTask(Context context, int messageRes, String groupid,
				String delopenid, IMGroupUserInfo delbean) {
			super(context, messageRes);
			this.groupid = groupid;
			this.delopenid = delopenid;
			this.delbean = delbean;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			// A null result shows the net_error string. A result code of 1 counts as success, and
			// any other code only shows the server's message, leaving the list unchanged.
			if (result != null) {
				if (result.getResult() == 1) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(IMManager.getIMManager()
							.getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					context.sendBroadcast(intent);
					GroupUserGridViewAdapter.this.getList().remove(delbean);
					GroupUserGridViewAdapter.this.notifyDataSetChanged();
				} else {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Makes the delete call through the application's API object; its network, API and
			// parse exceptions are declared for the FYAsyncTask base to deal with.
			return ((FyApplication) mApplication).getApi()
					.deleteIMGroupMember(groupid, delopenid);
		}

	}

	private static class ViewHolder {
		ImageView imgv_face;
		ImageView icon_delete;
		ImageView icon_group_owner;
		TextView tv_name;
	}
}
