package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;
import cn.rick.im.client.IMManager;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.im.fragment.UserApplyFragment;
import com.selnorio.sell.ui.im.model.IMUserApplyInfo;

/**
 * Pending friend requests to me, each with an agree button.
 */
public class UserApplyAdapter extends BaseCacheListAdapter<IMUserApplyInfo> {

	class ViewHolder {

		ImageView iv_head;
		TextView tv_name;
		TextView tv_desc;
		Button bt_aggree;
	}

	private UserApplyFragment fragment;

	public UserApplyAdapter(Context context, UserApplyFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_im_apply, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.bt_aggree = (Button) convertView.findViewById(R.id.bt_aggree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final IMUserApplyInfo dto = getItem(position);
		holder.tv_name.setText(dto.getUsername());
		holder.tv_desc.setText(dto.getNote());
		setCacheImage(holder.iv_head, dto.getFace(), R.drawable.header_user_default, 4);
		holder.bt_aggree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AgreeFriendTask(context, dto).execute();
			}
		});
		return convertView;
	}

	/**
	 * Accepts one friend request; on success asks the IM side to sync and reloads the list.
	 */
	class AgreeFriendTask extends FYAsyncTask<CommonResultInfo> {

		private IMUserApplyInfo applyInfo;

		public AgreeFriendTask(Context context, IMUserApplyInfo applyInfo) {
			super(context, R.string.text_loading);
			this.applyInfo = applyInfo;
		}

		@Override
		public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			return ((FyApplication) mApplication).getApi().agreeFriend(applyInfo.getOpenid());
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if (r != null) {
				ActivityUtil.showToast(context, r.getMsg());
				if (r.getResult() == 1) {
					Intent intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					context.sendBroadcast(intent);
					fragment.refreshData();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}
	}
}
