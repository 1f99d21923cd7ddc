/*
 * Shows one IM group's home page: header, member grid, share panel, an enlargeable QR code and a
 * leave or dissolve button. preparedCreate takes the group from the intent and registers two
 * broadcast receivers, which onDestroy unregisters. initView wires the views using that group's
 * id. initData starts GetDetailTask, which swaps in the server copy of the group and hands it to
 * fillView. fillView picks the grid tiles and the button action from the group type; those run
 * OperateTask, and contacts picked from the add tile come back through onActivityResult as one
 * InviteTask each.
 */
package com.selnorio.sell.ui.im.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.NoScrollGridView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.IMSelectContactActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.group.adapter.GroupUserGridViewAdapter;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.im.group.model.IMGroupUserInfo;
import com.selnorio.sell.ui.util.QrcodeUtil;
import com.selnorio.sell.ui.util.ShareOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IMGroupHomeActivity extends BaseCommonActivity {
	private HeadNavigateView head_view;
	private ImageView img_face;
	private TextView tv_groupname,tv_groupid,tv_group_max;
	private ImageView bt_desc_arrow;

	private NoScrollGridView gridView_members;
	private Button bt_deal;
	/**
	 * Shared by the views, tasks and receivers: starts as the intent extra, is replaced by
	 * GetDetailTask's parsed copy and is changed in place by infoChangeReceiver.
	 */
	private IMGroupInfo group;
	private GroupUserGridViewAdapter membersAdapter;
	private FyApplication mApp;

	private TextView tv_group_p_number;
	public static final String INTENT_KEY_GROUP_BEAN = "group";
	public static final int OPERATE_DISSOLVE_SUCC = 1001;
	public static final String INTENT_CHANGE_INFO_KEY="intent_change_info";
	/**
	 * Openids of current members, built in fillView and passed to the contact picker as
	 * "exclude_users"; it stays null when the member list is null or empty.
	 */
	private ArrayList<String> currUserIds;
	private View layout_big,layout_group_qrcode,layout_share_group;
	private ImageView iv_my_qrcode_big,iv_my_face;
	private TextView tv_my_nickname_big,tv_my_desc_big;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_group_home);
		// Both receivers stay registered for the activity's whole life and are paired with the
		// unregister calls in onDestroy.
		registerReceiver(infoChangeReceiver, new IntentFilter("com.selnorio.action.im_group_info_change.sell"));
		registerReceiver(groupRefreshReceiver, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
		mApp=(FyApplication) this.getApplication();
		// initView reads this object's group id right away, so the starting intent must carry this
		// extra.
		group=(IMGroupInfo) getIntent().getSerializableExtra(INTENT_KEY_GROUP_BEAN);
	}

	@Override
	protected void initView() {

		head_view=(HeadNavigateView) this.findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IMGroupHomeActivity.this.finish();
			}
		});
		img_face=(ImageView) this.findViewById(R.id.img_face);
		layout_group_detail_entry=this.findViewById(R.id.layout_group_detail_entry);
		bt_desc_arrow=(ImageView) this.findViewById(R.id.bt_desc_arrow);
		tv_groupname=(TextView) this.findViewById(R.id.tv_groupname);
		tv_groupid=(TextView) this.findViewById(R.id.tv_groupid);
		tv_group_max=(TextView) this.findViewById(R.id.tv_group_max);
		layout_share_group=this.findViewById(R.id.layout_share_group);
		
		layout_group_qrcode=this.findViewById(R.id.layout_group_qrcode);
		layout_big=this.findViewById(R.id.layout_big);
		iv_my_qrcode_big=(ImageView) this.findViewById(R.id.iv_my_qrcode_big);
		iv_my_face=(ImageView) this.findViewById(R.id.iv_my_face);
		tv_my_nickname_big=(TextView) this.findViewById(R.id.tv_my_nickname_big);
		tv_my_desc_big=(TextView) this.findViewById(R.id.tv_my_desc_big);

		layout_group_detail_entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(thisInstance,IMGroupHomeDetailActivity.class);
				intent.putExtra(INTENT_KEY_GROUP_BEAN, group);
				IMGroupHomeActivity.this.startActivity(intent);
			}
		});
		tv_group_p_number=(TextView) this.findViewById(R.id.tv_group_p_number);
		gridView_members = (NoScrollGridView) this.findViewById(R.id.gridView_members);
		gridView_members.setFocusable(false);
		// The adapter gets the id from the intent group; replacing group later does not change
		// what the adapter was built with.
		membersAdapter=new GroupUserGridViewAdapter(thisInstance,group.getGroupid());
		gridView_members.setAdapter(membersAdapter);
		gridView_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IMGroupUserInfo user=membersAdapter.getItem(position);
				// Three tile kinds: the add tile opens a multi-select contact picker, the delete
				// tile puts the adapter into delete mode, and any other tile is a real member
				// whose profile is opened. Only the add and delete branches exist when fillView
				// ran the master case.
				if(user.getU_type()==IMGroupUserInfo.U_TYPE_OPERATE_ADD){
					membersAdapter.setOperate_mode(GroupUserGridViewAdapter.OPERATE_MODE_NULL);
					membersAdapter.notifyDataSetChanged();
					Intent intent=new Intent(thisInstance,IMSelectContactActivity.class);
					intent.putStringArrayListExtra("exclude_users",currUserIds);
					intent.putExtra("select_type", IMSelectContactActivity.REQ_SELECT_MANY);
					// The request code is this class's REQ_SELECT_MANY, separate from the picker's
					// own constant sent as "select_type"; the result comes back to
					// onActivityResult.
					IMGroupHomeActivity.this.startActivityForResult(intent, REQ_SELECT_MANY);
				}else if(user.getU_type()==IMGroupUserInfo.U_TYPE_OPERATE_DELETE){
					membersAdapter.setOperate_mode(GroupUserGridViewAdapter.OPERATE_MODE_DELETE);
					membersAdapter.notifyDataSetChanged();
				}else{
					membersAdapter.setOperate_mode(GroupUserGridViewAdapter.OPERATE_MODE_NULL);
					membersAdapter.notifyDataSetChanged();
					Intent intent=new Intent(thisInstance,IMUserInfoActivity.class);
					// Appending "" turns the openid into a String extra whatever its declared
					// type.
					intent.putExtra("intent_fopenid", user.getOpenid()+"");
					IMGroupHomeActivity.this.startActivity(intent);
				}
			}
		});
		gridView_members.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				// A touch that hits no tile leaves delete mode, so the grid returns to normal
				// display.
				membersAdapter.setOperate_mode(GroupUserGridViewAdapter.OPERATE_MODE_NULL);
				membersAdapter.notifyDataSetChanged();
				return true;
			}
		});
		bt_deal=(Button) this.findViewById(R.id.bt_deal);
		layout_group_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR overlay is only ever opened here and closed by tapping the overlay
				// itself.
				if(layout_big.getVisibility()==View.GONE){
					layout_big.setVisibility(View.VISIBLE);
				}
			}
		});
		layout_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_big.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initData() {
		// The page's text, grid and button are all filled only after this request returns and
		// reaches fillView.
		new GetDetailTask(thisInstance).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(infoChangeReceiver);
		unregisterReceiver(groupRefreshReceiver);
	}

	private BroadcastReceiver infoChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only name, description and face are copied into the existing group, and only the
			// header name and face are redrawn; the share panel, QR overlay and grid keep older
			// values until fillView runs again.
			IMGroupInfo info=(IMGroupInfo) intent.getSerializableExtra(INTENT_CHANGE_INFO_KEY);
			if(info!=null){
				group.setGroupname(info.getGroupname());
				group.setGroupdesc(info.getGroupdesc());
				group.setFace(info.getFace());
				tv_groupname.setText(group.getGroupname());
				setImage(img_face, group.getFace(), R.drawable.header_group_default, 4);
			}
		}

	};

	// Closes this page once the group no longer exists in the local database
	private BroadcastReceiver groupRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 0 pages close this way, so a master's page stays open even if the local
			// group row is gone.
			if(group==null||group.getType()!=0){
				return;
			}
			// Both the group id and the pull account's username are parsed as longs for the local
			// database lookup; a missing row means the group was removed locally.
			GroupinfoDto dto=IMDBService.getDBService(thisInstance).getGroupinfoDtoById(Long.valueOf(group.getGroupid()), Long.parseLong(IMManager.getIMManager().getPullAccount().getUsername()));
			if(dto==null)
				finish();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each selected user gets its own InviteTask and its own toast; picking three contacts
		// sends three requests and shows three toasts, and the grid is not reloaded afterwards.
		if(requestCode==REQ_SELECT_MANY&&resultCode==RESULT_OK){
			List<UserDto> users=(List<UserDto>) data.getSerializableExtra("select_result");
			for(UserDto userDto:users){
				new InviteTask(thisInstance, R.string.loading, userDto.getOpenid()+"", group.getGroupid()).execute();
			}
		}
	}

	private void fillView(IMGroupInfo group){
		// Type 0 is handled as an ordinary member and type 1 as the master; any other value adds
		// no tiles and gives bt_deal no click listener.
		user_type=group.getType();
		tv_groupname.setText(group.getGroupname());
		tv_groupid.setText("群号："+group.getGroupid());
		tv_group_max.setText("群规模："+group.getMaxmembernum());
		tv_group_p_number.setText("("+group.getMembernum()+"/"+group.getMaxmembernum()+")");
		setImage(img_face, group.getFace(), R.drawable.header_group_default, 4);
		String share_desc="";
		// The share text is cut to 40 characters plus "...": a 55-character description becomes 43
		// characters, one of 40 or fewer is kept as is, and an empty or null one gives "".
		if(!StringUtils.isEmpty(group.getGroupdesc())){
			if(group.getGroupdesc().length()>40){
				share_desc=group.getGroupdesc().substring(0, 40)+"...";
			}else{
				share_desc=group.getGroupdesc();
			}
		}
		
		ShareOperation.shareMessage(this, findViewById(android.R.id.content), "买房啊，卖房啊，找'房呀'", group.getGroupname()+"-"+(share_desc==null?"":share_desc), null, group.getShare_url(), layout_share_group, mApplication, null);
		
		try{
			// The QR code is 150dp square in pixels and encodes "group=" plus the id, for example
			// "group=123"; any failure is only logged, so the overlay stays blank while the rest
			// of fillView carries on.
			int dimension=ViewUtil.dip2pix(mApplication.getMetrics(), 150);
			Bitmap bitmap=QrcodeUtil.create2DCode("group="+group.getGroupid(), dimension, dimension);
			iv_my_qrcode_big.setImageBitmap(bitmap);
			tv_my_nickname_big.setText(group.getGroupname());
			tv_my_desc_big.setText(group.getGroupdesc());
			setImage(iv_my_face, group.getFace(), R.drawable.header_group_default, 4);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		bt_deal.setVisibility(View.VISIBLE);
		List<IMGroupUserInfo> members=group.getMemberlist();
		// currUserIds is built before the add and delete tiles are appended, so the pseudo entries
		// never reach the picker's exclude list.
		if(members!=null&&members.size()>0){
			currUserIds=new ArrayList<String>();
			for(IMGroupUserInfo mem:members){
				currUserIds.add(mem.getOpenid());
			}
		}
		switch(user_type){
		case 0:
			membersAdapter.setCurr_operator_role(IMGroupUserInfo.CURR_OPRATE_ROLE_MEMBER);
			membersAdapter.addAll(members);
			
			bt_deal.setText("退出该群");
			bt_deal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialogUtil.showCustomDialog(thisInstance, "提醒", "您确定要退出该群吗？", "确定", "取消", new ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							// Type 2 calls the exit API; resId 0 is passed as the loading text for
							// the task.
							new OperateTask(thisInstance, 0, 2, group.getGroupid()).execute();
						}
						@Override
						public void onNegative(DialogInterface dialog) {}
					});
				}
			});
			break;
		case 1:
			membersAdapter.setCurr_operator_role(IMGroupUserInfo.CURR_OPRATE_ROLE_MASTER);
			IMGroupUserInfo addUser=new IMGroupUserInfo();
			addUser.setU_type(IMGroupUserInfo.U_TYPE_OPERATE_ADD);
			addUser.setImgResId(R.drawable.add_icon);
			addUser.setU_nickname("添加成员");
			// The add and delete tiles are appended to the group's own member list, so they sit at
			// the end of the grid and also travel with group when the detail page is opened.
			members.add(addUser);
			IMGroupUserInfo delUser=new IMGroupUserInfo();
			delUser.setU_type(IMGroupUserInfo.U_TYPE_OPERATE_DELETE);
			delUser.setImgResId(R.drawable.del_icon);
			delUser.setU_nickname("删除成员");
			members.add(delUser);
			membersAdapter.addAll(members);
			bt_deal.setText("解散群");
			bt_deal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomDialogUtil.showCustomDialog(thisInstance, "提醒", "解散群已扣除的积分不再归还，您确定要解散该群吗？", "确定", "取消", new ConfirmDialogListener() {
						@Override
						public void onPositive(DialogInterface dialog) {
							// Type 1 calls the dissolve API for the same group id.
							new OperateTask(thisInstance, 0, 1, group.getGroupid()).execute();
						}
						@Override
						public void onNegative(DialogInterface dialog) {}
					});
				}
			});
			break;
		}
		membersAdapter.notifyDataSetChanged();
	}

	public static final int REQ_SELECT_MANY=2;
	private int user_type=0;
	private View layout_group_detail_entry;
	/**
	 * Fetches the full group. A result of 1 with data replaces group by reflection from the JSON;
	 * empty data or a parse error keeps the current group and still fills the view. A result other
	 * than 1 shows the server message and closes the page, and a null result or a task error shows
	 * an error toast and closes it.
	 */
	private class GetDetailTask extends FYAsyncTask<CommonResultInfo>{
		public GetDetailTask(Context context) {
			super(context, R.string.text_loading_im_group_detail);
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return mApp.getApi().getIMGroupDetail(group.getGroupid()+"");
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				if (result.getResult()==1) {
					try {
						if (!TextUtils.isEmpty(result.getData())) {
							group=ReflectUtil.copy(IMGroupInfo.class, new JSONObject(result.getData()));
						}
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(group!=null){
						fillView(group);
					}else{
						finish();
					}
				}else {
					ActivityUtil.showToast(context, result.getMsg());
					finish();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}
		}
		
		@Override
		protected void commonDealError() {
			super.commonDealError();
			showToast(R.string.text_loading_error);
			finish();
		}
	}

	/**
	 * Runs leave or dissolve for a group id. On a result of 1 it broadcasts on the IM manager's
	 * callback action with NOTIFICATION_DATA "2", sets RESULT_OK for the caller and closes the
	 * page; on any other result only the server message is shown.
	 */
	private class OperateTask extends FYAsyncTask<CommonResultInfo>{
		private int type;
		private String groupid;

		public OperateTask(Context context, int resId, int type, String groupid) {
			super(context, resId);
			this.type=type;
			this.groupid=groupid;
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// 1 dissolves the group, 2 leaves it
			if(type==1){
				return  ((FyApplication)mApplication).getApi().dissolveIMGroup(groupid);
			}else if(type==2){
				return  ((FyApplication)mApplication).getApi().exitIMGroup(groupid);
			}
			// A type other than 1 or 2 sends no request and ends in the null branch, showing
			// net_error.
			return null;
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				if (result.getResult()==1) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
					intent.putExtra("NOTIFICATION_DATA", "2");
					context.sendBroadcast(intent);
					IMGroupHomeActivity.this.setResult(RESULT_OK);
					IMGroupHomeActivity.this.finish();
				}else{
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Invites one openid into the group. The server message is shown whether or not the result is
	 * 1, and a null result shows net_error.
	 */
	public class InviteTask extends FYAsyncTask<CommonResultInfo>{
		private String addopenid,groupid;
		public InviteTask(Context context,int resId,final String addopenid,final String groupid) {
			super(context, resId);
			this.addopenid = addopenid;
			this.groupid=groupid;
		}
		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication)mApplication).getApi().inviteIMGroup(addopenid,groupid);
		}
		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				if (result.getResult()==1) {
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
