/*
 * Shows two sets of IM groups fetched from the API, a "hot" grid and a "friendcreate" list, and
 * reloads both when the group-refresh broadcast arrives. Tapping a group of type 0 or 1 opens the
 * chat screen. Tapping any other type opens the group detail page. The header's right button first
 * fetches the user's points, then either offers group creation or explains the points rule.
 * GetGroupTask fills the adapters, and CheckScoreTask leads into checkCreateGroup.
 */
package com.selnorio.sell.ui.im.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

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
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.NoScrollGridView;
import cn.rick.core.view.NoScrollListView;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.IMInfoDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CheckScoreBean;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.IMActivity;
import com.selnorio.sell.ui.im.IMFriendOrGroupSearchActivity;
import com.selnorio.sell.ui.im.group.adapter.GroupGridViewAdapter;
import com.selnorio.sell.ui.im.group.adapter.GroupListViewAdapter;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

/**
 * 
 * @Description:群组搜索主界面
 * @File: IMGroupSearchHomeActivity.java
 */
public class IMGroupSearchHomeActivity extends BaseCommonActivity{

	
	/**
	 * Header whose left button closes the screen and whose right button starts the points check.
	 */
	private HeadNavigateView head_view;
	private NoScrollGridView gridView_hot_groups;
	private NoScrollListView listView_friend_s_groups;
	
	/**
	 * The hot adapter also receives a trailing "更多" entry added after each load.
	 */
	private GroupGridViewAdapter hotGroupAdapter;
	private GroupListViewAdapter lastFriendGroupAdapter;
    private View keywords_search_group_entry;
    
    private FyApplication mApp;
    
    
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
	
		setContentView(R.layout.activity_im_group_search_home);
		// The application gives both tasks access to getApi(). The receiver registered next is
		// paired with unregisterReceiver in onDestroy.
		mApp = (FyApplication) getApplication();
		//注册监听创建群或者退出群的广播
		registerReceiver(refreshGroupReceiver, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
	
	
	}

    //刷新创建的群组
	private BroadcastReceiver refreshGroupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts two fresh tasks. The lists are replaced rather than appended,
			// because onAfterDoInBackgroup clears each adapter first.
			exDataTask();
		}
	};
	 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in preparedCreate, so it no longer fires after the
		// activity is gone.
		unregisterReceiver(refreshGroupReceiver);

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
	              // The result goes to checkCreateGroup on success; on any failure path the
	              // activity finishes.
	              new CheckScoreTask(thisInstance).execute();						
			}
		});
		
		// 根据条件进行搜索跳转
        keywords_search_group_entry = findViewById(R.id.keywords_search_group_entry);
		keywords_search_group_entry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance,IMFriendOrGroupSearchActivity.class);
				// Only passes search_type 2 through; the search activity decides what it means.
				intent.putExtra("search_type", 2);
				startActivity(intent);
				
			}
		});
		
		gridView_hot_groups = (NoScrollGridView) findViewById(R.id.gridView_hot_groups);
    	hotGroupAdapter = new GroupGridViewAdapter(thisInstance);
    	hotGroupAdapter.setOperator_permission(1);
        gridView_hot_groups.setAdapter(hotGroupAdapter);
        gridView_hot_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMGroupInfo group = hotGroupAdapter.getItem(position);
				// Matches the "更多" entry appended in onAfterDoInBackgroup by its name. That entry
				// opens the full group list instead of a group, and return skips the chat/detail
				// branching.
				if("更多".equals(group.getGroupname())){
					
					//更多
					Intent intent = new Intent(thisInstance, AllIMGroupListActivity.class);
					startActivity(intent);
					
					return;
				}
		        
		       // Types 0 and 1 enter chat directly; every other type opens details. For example, a
		       // type 2 group goes to IMGroupHomeDetailActivity with the IMGroupInfo under the
		       // "group" extra.
		       if(group.getType() ==1 || group.getType() ==0){
											
					//进入群聊天
		    	   	GroupinfoDto groupinfo = new GroupinfoDto();
					groupinfo.setGroupid(Long.valueOf(group.getGroupid()));
					groupinfo.setGroupname(group.getGroupname());
					groupinfo.setFace(group.getFace());
					groupinfo.setType(group.getType());
					Intent intent = new Intent(thisInstance, IMActivity.class);
					// The chat screen receives the DTO under the key "INTENT_IM_INO".
					intent.putExtra("INTENT_IM_INO", new IMInfoDto(true,null,groupinfo));
					startActivity(intent);
					
				} else{
					//详情
					Intent intent = new Intent(thisInstance, IMGroupHomeDetailActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}
				
				
			}
		});
        
        listView_friend_s_groups = (NoScrollListView)  findViewById(R.id.listView_friend_s_groups);
    	lastFriendGroupAdapter = new GroupListViewAdapter(thisInstance);
    	
    	listView_friend_s_groups.setAdapter(lastFriendGroupAdapter);
    	listView_friend_s_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMGroupInfo group = lastFriendGroupAdapter.getItem(position);
			   // Same branching as the grid, but without the "更多" check, since this list never
			   // gets that entry.
			   if(group.getType() ==1 || group.getType() ==0){
					//进入群聊天
				   GroupinfoDto groupinfo = new GroupinfoDto();
					groupinfo.setGroupid(Long.valueOf(group.getGroupid()));
					groupinfo.setGroupname(group.getGroupname());
					groupinfo.setFace(group.getFace());
					groupinfo.setType(group.getType());
					Intent intent = new Intent(thisInstance, IMActivity.class);
					intent.putExtra("INTENT_IM_INO", new IMInfoDto(true,null,groupinfo));
					startActivity(intent);
					
				} else{
					Intent intent = new Intent(thisInstance, IMGroupHomeDetailActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}
				
		    }
		});
		
		
	}

	@Override
	protected void initData() {

		// The first load uses the same path as the broadcast refresh.
		exDataTask();

	}

	//执行请求
    private void exDataTask(){
    	
    	//热门
    	new GetGroupTask(this,"hot").execute();	
    	//好友创建的
    	new GetGroupTask(this,"friendcreate").execute();
    	
    }
    /**
     * The type string selects both the API query and which adapter receives the result. The two
     * instances run independently, so either section may fill first.
     */
    private class GetGroupTask extends CommonAsyncTask<List<IMGroupInfo>>{
		
		private String type; //类型:hot热门,friendcreate 好友加入的

		public GetGroupTask(Context context,String type) {
			super(context);
			this.type = type;
		}

		
		@Override
		public List<IMGroupInfo> onDoInBackgroup() throws NetworkUnavailableException,
				HtppApiException, HttpParseException {
			// Runs off the UI thread; the type is passed straight to the API call.
			return  mApp.getApi().getSearchHomeIMGroupList(type);
			
		}
		
		@Override
		public void onAfterDoInBackgroup(List<IMGroupInfo> results) {
			// For "hot", a local item with a drawable and the name "更多" is appended before
			// display. For example, 5 fetched groups become 6 cells, and the last one opens
			// AllIMGroupListActivity.
			if("hot".equals(type)){ //热门
				IMGroupInfo groupInfo =new IMGroupInfo();
				groupInfo.setFaceResId(R.drawable.icon_more_group);
				groupInfo.setGroupname("更多");
				results.add(groupInfo);
				
	    		// Clear, addAll, then notify replaces the contents, so repeated refreshes never
	    		// duplicate groups.
	    		hotGroupAdapter.clear();
	    		hotGroupAdapter.addAll(results);
	    		hotGroupAdapter.notifyDataSetChanged();
	    		
			} 
			else if ("friendcreate".equals(type)){ //好友加入的
				
				// Same replacement with no extra entry; a type matching neither branch updates
				// nothing.
				lastFriendGroupAdapter.clear();
				lastFriendGroupAdapter.addAll(results);
				lastFriendGroupAdapter.notifyDataSetChanged();
	    		
			}
			
			
		}
		
	} 
	
	//检查创建群的积分
	public void checkCreateGroup(final CheckScoreBean checkScore){
		
		// The comparison is strict, so equal values count as insufficient. For example, 100 usable
		// points against a cost of 100 shows the "not enough" dialog.
		if(checkScore.getTotalusablepoint()>checkScore.getCostpoint()){
			
			//可创建，弹出提示
			CustomDialogUtil.showCustomDialog(thisInstance, "提醒", "创建群组将消耗您<font color='red'>"+checkScore.getCostpoint()+"</font>积分，是否继续创建?",
					"创建","取消", new ConfirmDialogListener() {
						
				@Override
				public void onPositive(DialogInterface dialog) {
			
					// Confirming leads to the group creation form; the negative button only
					// dismisses.
					Intent intent = new Intent(thisInstance,AddIMGroupBasicActivity.class);
					startActivity(intent);
				
					
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {			
					
				}
			});
			
			
		}else{
			
			//不可创建积分不足， 弹出提示
			CustomDialogUtil.showCustomDialog(thisInstance, "提醒", "创建群组将消耗您<font color='red'>"+checkScore.getCostpoint()+"</font>积分，您当前实际积分不足哦.", "查看积分规则","我知道了", new ConfirmDialogListener() {
				
				@Override
				public void onPositive(DialogInterface dialog) {
					
				    //根据积分规则跳转
					Intent intent = new Intent(thisInstance, CommonWebActivity.class);
				    intent.putExtra(CommonWebActivity.INTENT_TITLE,"积分规则");
					intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.property-portal.example/index.php?m=touch&c=rule&a=point");
					intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
					startActivity(intent);
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {			
					
				}
			});
			
		}						

	}
	
	/**
	 * Fetches the creation cost and usable points while showing the loading text, then ends in a
	 * dialog or by closing the activity.
	 */
	class CheckScoreTask extends FYAsyncTask<CommonResultInfo>{

		public CheckScoreTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo r) {
			if(r != null){
				
				// Only result 1 reaches parsing. Any other value shows the server message and
				// closes the screen.
				if(r.getResult() == 1){
					
					CheckScoreBean checkScore = null;
					
					try{
						
						if(!TextUtils.isEmpty(r.getData())){
							// Copies the data JSON into CheckScoreBean by reflection. Empty data
							// or a JSON or reflection error leaves checkScore null, which leads to
							// finish().
							checkScore = ReflectUtil.copy(CheckScoreBean.class, new JSONObject(r.getData()));
						}

					}catch(ReflectException e){
						e.printStackTrace();
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					if(checkScore != null){
						checkCreateGroup(checkScore);
					}else{
						finish();
					}
					
				}else{
					ActivityUtil.showToast(context,r.getMsg());
					finish();
				}
				
			}else{
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {

			// mApplication comes from the base task and is cast to reach the same API as the
			// activity.
			return ((FyApplication)mApplication).getApi().getCreateImGroupScore();
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			// Adds a loading-error toast after the base class's own error handling.
			showToast(R.string.text_loading_error);
		}
		
		
	}
	
}
