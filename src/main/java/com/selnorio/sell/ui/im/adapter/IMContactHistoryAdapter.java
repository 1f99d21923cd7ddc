/*
 * Draws each conversation row with its name, avatar, last-message preview, time and unread badge.
 * Rows take one of three looks. System-message users get a white background, a preview only while
 * unread, and no time. Special system users get a white background with the normal preview and
 * time. Ordinary users and groups get a transparent background, with group rows using group name
 * and face. Text previews go through SmileyParser so emoticons render inline, bounded by scale,
 * maxW and maxH. Other message types show a bracketed label instead.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.sell.R;

/**
 * 最近会话列表
 */
public class IMContactHistoryAdapter extends BaseCacheListAdapter<IMContactHistoryModel> {

    class ViewHolder {

        private TextView tv_name;
        private TextView tv_msg;
        private ImageView headImage;
        private TextView tv_msg_count;
        private TextView tv_time;
        private View layout_message;
        private View layout_root;
    }

    private LayoutInflater inflater;

    /**
     * Scale factor handed to SmileyParser along with maxW and maxH when inline emoticons are
     * built.
     */
    private float scale=0.9f;
    private int maxW;
    private int maxH;

    public IMContactHistoryAdapter(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        // Emoticon bounds are 15dp converted to pixels with the application's display metrics.
        // Height equals width, so the box is square.
        maxW = ViewUtil.dip2pix(application.getMetrics(),15);
        maxH = maxW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_im_contact, null);
            holder = new ViewHolder();
            holder.layout_root = convertView.findViewById(R.id.layout_root);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.tv_msg_count = (TextView) convertView.findViewById(R.id.tv_msg_count);
            holder.headImage = (ImageView) convertView.findViewById(R.id.head);
            holder.layout_message = convertView.findViewById(R.id.layout_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final IMContactHistoryModel model = getItem(position);
        // Visibility is reset on each bind because system rows with no unread messages hide this
        // area, and a recycled view would otherwise stay hidden.
        holder.layout_message.setVisibility(View.VISIBLE);
        // 用户类型 2：系统消息
        if (!model.isGroup() && model.getUserDto().getType() == UserDto.TYPE_SYS_MESSAGE) {
            holder.tv_name.setText(model.getUserDto().getRemarkname());
            
            // System-message rows preview the last message only while something is unread.
            // Otherwise the whole message area is hidden.
            if (model.getUnreadcount() > 0) {
                
                MessageDto dto=model.getLastMessage();
                
                if(dto.getType()==MessageDto.TYPE_TEXT){
                    // Empty text is set as it is. Non-empty text is converted by SmileyParser so
                    // emoticon codes become images.
                    holder.tv_msg.setText(TextUtils.isEmpty(model.getLastMessage().getMessage()) ? model.getLastMessage().getMessage() : SmileyParser.getInstance(context).strToSmiley(model.getLastMessage().getMessage(),scale,maxW,maxH));
                }else if(dto.getType()==MessageDto.TYPE_IMAGE){
                    holder.tv_msg.setText("[图片]");
                }else if(dto.getType()==MessageDto.TYPE_VOICE){
                    holder.tv_msg.setText("[语音]");
                }else if(dto.getType()==MessageDto.TYPE_VCARD){
                    holder.tv_msg.setText("[名片]");
                }else if(dto.getType()==MessageDto.TYPE_WAP){
                    holder.tv_msg.setText("[订阅信息]");
                }else if(dto.getType()==MessageDto.TYPE_H5){
                    holder.tv_msg.setText("[分享]");
                }
                
            } else {
                holder.layout_message.setVisibility(View.GONE);
            }

            setCacheImage(holder.headImage, model.getUserDto().getFace(), R.drawable.header_sys1_default, 4);
            holder.layout_root.setBackgroundResource(R.color.white);
            holder.tv_name.setTextAppearance(context, R.style.font16_title_select);
            // Time is cleared, because system-message rows show none and a recycled row may carry
            // an old time.
            holder.tv_time.setText("");
        } else {
            if (!model.isGroup() && model.getUserDto().getType() == UserDto.TYPE_SYS_SPECIAL){
                holder.layout_root.setBackgroundResource(R.color.white);
                holder.tv_name.setTextAppearance(context, R.style.font16_title_select);
                setCacheImage(holder.headImage, model.getUserDto().getFace(), R.drawable.header_sys2_default, 4);
            } else {
                holder.layout_root.setBackgroundResource(android.R.color.transparent);
                holder.tv_name.setTextAppearance(context, R.style.font16_title_d);
                // Group rows use the group's face with the group placeholder, and single users use
                // their own face with the user placeholder.
                setCacheImage(holder.headImage, model.isGroup()?model.getGroupInfo().getFace():model.getUserDto().getFace(), model.isGroup()?R.drawable.header_group_default:R.drawable.header_user_default, 4);
            }
            holder.tv_name.setText(model.isGroup()?model.getGroupInfo().getGroupname():model.getUserDto().getShowName());
            // getStarttime() is divided by 1000 before TimeUtil formats it with the pattern MM-dd
            // HH:mm, which shows month, day, hour and minute.
            holder.tv_time.setText(TimeUtil.toDateWithFormat(model.getLastMessage().getStarttime()/1000, "MM-dd HH:mm"));
            
            MessageDto dto=model.getLastMessage();
            if(dto.getType()==MessageDto.TYPE_TEXT){
                    holder.tv_msg.setText(TextUtils.isEmpty(model.getLastMessage().getMessage()) ? model.getLastMessage().getMessage() : SmileyParser.getInstance(context).strToSmiley(model.getLastMessage().getMessage(),scale,maxW,maxH));
            }else if(dto.getType()==MessageDto.TYPE_IMAGE){
                    holder.tv_msg.setText("[图片]");
            }else if(dto.getType()==MessageDto.TYPE_VOICE){
                    holder.tv_msg.setText("[语音]");
            }else if(dto.getType()==MessageDto.TYPE_VCARD){
                    holder.tv_msg.setText("[名片]");
            }else if(dto.getType()==MessageDto.TYPE_WAP){
                    holder.tv_msg.setText("[订阅信息]");
             }else if(dto.getType()==MessageDto.TYPE_H5){
                    holder.tv_msg.setText("[分享]");
            }
        }
        // tv_msg's height is reset to wrap content on every bind, so the row sizes to whatever
        // preview was just set.
        holder.tv_msg.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.tv_msg.invalidate();
        
        if (model.getUnreadcount() > 0) {
            holder.tv_msg_count.setVisibility(View.VISIBLE);
            // The badge caps at two characters: 3 unread shows "3", and 12 unread shows "9+".
            holder.tv_msg_count.setText(model.getUnreadcount() > 9 ? "9+" : model.getUnreadcount() + "");
        } else {
            holder.tv_msg_count.setVisibility(View.GONE);
        }

        return convertView;
    }
}
