/*
 * Shows UserDto entries in a sectioned list with pinned headers, with an optional checkbox per row
 * for multi-selection. The selection lives in checkUser, which belongs to the adapter. Each
 * checkbox change adds or removes an entry and then hands the whole list to the
 * CheckDataChangeListener. If the constructor is given a null listener, checkboxes are hidden and
 * the list is display-only.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.bean.BaseBean;
import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.SectionListItem;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;

import java.util.ArrayList;
import java.util.List;

public class ExpandableUserAdapter extends BaseSectionListAdapter {

    /**
     * Called after every checkbox change. It receives the adapter's own checkUser list, not a
     * copy, so later changes show through the same object.
     */
    public static interface CheckDataChangeListener {

        public void onChange(List<UserDto> datas);
    }

    public static interface ClickDataListener {

        public void onClickData(BaseBean data);
    }

    class ViewHolder {

        LinearLayout mHeaderParent;
        TextView mHeaderText;
        TextView tv_name;
        TextView tv_desc;
        ImageView iv_head;
        CheckBox checkbox_check;
    }

    /**
     * Users currently selected, starting empty. Membership is decided by findCheckUser, which
     * compares open ids rather than object identity.
     */
    private List<UserDto> checkUser = new ArrayList<UserDto>();

    private FyApplication application;
    private CheckDataChangeListener listener;

    public ExpandableUserAdapter(Context context, CheckDataChangeListener listener) {
        super(context);
        this.application = (FyApplication) context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public SectionView initView(int position, View convertView, ViewGroup parent, boolean showHeader) {
        SectionView sectionView = new SectionView();
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandable_user_item, null);
            holder = new ViewHolder();
            holder.mHeaderParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
            holder.mHeaderText = (TextView) convertView.findViewById(R.id.friends_item_header_text);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.checkbox_check = (CheckBox) convertView.findViewById(R.id.checkbox_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionListItem data = getItem(position);
        final UserDto dto = (UserDto) data.item;

        if (data != null && dto != null) {
            holder.tv_name.setText(dto.getShowName());
            holder.tv_desc.setText(dto.getDesc());
            // The avatar loads through the base adapter's image cache, with header_user_default
            // shown as the placeholder.
            setCacheImage(holder.iv_head, dto.getFace(),R.drawable.header_user_default, 4);
            holder.mHeaderText.setText(data.section.toString().toUpperCase());

            if (showHeader) {
                holder.mHeaderParent.setVisibility(View.VISIBLE);
                holder.mHeaderText.setVisibility(View.VISIBLE);
                sectionView.header = holder.mHeaderText;
            } else {
                holder.mHeaderParent.setVisibility(View.GONE);
                holder.mHeaderText.setVisibility(View.GONE);
            }
        }

        sectionView.view = convertView;
        if (listener != null) {
            holder.checkbox_check.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind so it captures this row's dto. It is
            // attached before setChecked below, so that call may fire it. The checked state then
            // already matches the selection, so it only reports the unchanged list.
            holder.checkbox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds dto only when no entry with the same open id exists, which
                    // prevents duplicates. Unchecking removes the stored entry that findCheckUser
                    // returns.
                    if (isChecked) {
                        UserDto u = findCheckUser(dto);
                        if (u == null) {
                            checkUser.add(dto);
                        }
                    } else {
                        UserDto u = findCheckUser(dto);
                        checkUser.remove(u);
                    }
                    listener.onChange(checkUser);
                }
            });
             // The checkbox is restored from the selection, so a recycled row does not keep the
             // previous user's tick.
             UserDto u = findCheckUser(dto);
            holder.checkbox_check.setChecked(u != null);
        } else {
            holder.checkbox_check.setVisibility(View.GONE);
        }
        return sectionView;
    }

    @Override
    public void setHeaderViewText(View header, String title) {
        TextView view = (TextView) header.findViewById(R.id.header_text);
        view.setText(title.toUpperCase());
    }

    /**
     * Returns the first selected entry whose getOpenid() compares == to c's, or null if there is
     * none. c must not be null.
     */
    public UserDto findCheckUser(UserDto c) {
        for (UserDto t : checkUser) {
            if (t.getOpenid() == c.getOpenid()) {
                return t;
            }
        }

        return null;
    }
}
