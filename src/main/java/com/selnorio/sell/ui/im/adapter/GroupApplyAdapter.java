/*
 * Lists pending group applications, each with its group name, note, avatar and an agree button.
 * The button starts AgreeUserInGroupTask, an FYAsyncTask that calls the approval API in the
 * background and shows a loading message. When the server reports result 1, the task broadcasts on
 * IMManager's system callback action and asks the owning GroupApplyFragment to refresh its data.
 */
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
import com.selnorio.sell.ui.im.fragment.GroupApplyFragment;
import com.selnorio.sell.ui.im.model.IMGroupApplyInfo;

public class GroupApplyAdapter extends BaseCacheListAdapter<IMGroupApplyInfo> {

    
    class ViewHolder {

        ImageView iv_head;
        TextView tv_name;
        TextView tv_desc;
        Button bt_aggree;
    }

    /**
     * The fragment that owns this list. refreshData is called on it after a successful approval.
     */
    private GroupApplyFragment fragment;
    
    public GroupApplyAdapter(Context context,GroupApplyFragment fragment) {
        super(context);
        this.fragment=fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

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

        final IMGroupApplyInfo dto = getItem(position);
        holder.tv_name.setText(dto.getGroupname());
        holder.tv_desc.setText(dto.getNote());
        setCacheImage(holder.iv_head, dto.getFace(),R.drawable.header_group_default, 4);
        
        // A new listener is attached on each bind so the click acts on this row's dto, even when
        // the view has been recycled.
        holder.bt_aggree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AgreeUserInGroupTask(context,dto).execute();
            }
        });

        return convertView;
    }
    
    
    /**
     * onDoInBackgroup performs the request, and onAfterDoInBackgroup receives its result
     * afterwards. R.string.text_loading is passed as the loading text.
     */
    class AgreeUserInGroupTask extends FYAsyncTask<CommonResultInfo> {

        private IMGroupApplyInfo applyInfo;
        
        public AgreeUserInGroupTask(Context context,IMGroupApplyInfo applyInfo) {
            super(context, R.string.text_loading);
            this.applyInfo=applyInfo;
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo r) {
            // A null result only shows the generic load error. A non-null result always shows the
            // server's message, and only result 1 is treated as success.
            if (r != null) {

                ActivityUtil.showToast(context, r.getMsg());
                if (r.getResult() == 1) {
                    
                    // Notifies receivers of IMManager's system callback action, passing the value
                    // "2" under NOTIFICATION_DATA.
                    Intent intent = new Intent(IMManager.getIMManager().getCallbackSystAction());
                    intent.putExtra("NOTIFICATION_DATA", "2");
                    context.sendBroadcast(intent);
                    
                    fragment.refreshData();
                }
            } else {
                ActivityUtil.showToast(context, R.string.msg_load_error);
            }
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
                HtppApiException, HttpParseException {
            // Type 1 calls agreeUserJoinGroup with the group id and agreeopenid. Any other type
            // calls agreeInviteJoinGroup with the group id and group leader.
            if(applyInfo.getType()==1){
                return ((FyApplication) mApplication).getApi().agreeUserJoinGroup(applyInfo.getGroupid(), applyInfo.getAgreeopenid());
            }else{
                return ((FyApplication) mApplication).getApi().agreeInviteJoinGroup(applyInfo.getGroupid(), applyInfo.getGroupleader());
            }
        }
    }
}
