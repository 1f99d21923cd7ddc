/*
 * Shows phone contacts (ContacterInfo) in a sectioned list with pinned headers, and matches each
 * contact to a registered User by phone number. setCheckUser supplies the User list. Row binding,
 * row clicks and button clicks all read it through findCheckUser, so rows only show a new list
 * once they are bound again. A contact with no match gets an invite button that opens an SMS
 * composer. A matched non-friend gets an add button, and a row tap on any matched contact opens
 * IMUserInfoActivity with that user's open id. Friends get a passive added label.
 */
package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.util.IntentUtil;
import cn.rick.core.util.contact.ContacterInfo;
import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.SectionListItem;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.User;
import com.selnorio.sell.ui.im.IMUserInfoActivity;

import java.util.Iterator;
import java.util.List;

public class ExpandableContacterAdapter extends BaseSectionListAdapter implements View.OnClickListener {

    /**
     * Stored as the row view's tag, so recycled rows reuse their child lookups instead of calling
     * findViewById again.
     */
    class ViewHolder {

        LinearLayout mHeaderParent;
        TextView mHeaderText;
        TextView tv_name;
        TextView tv_desc;
        ImageView iv_head;
        Button bt_op;
    }

    /**
     * Registered users to match against contacts. It stays null until setCheckUser is called, and
     * until then every contact is treated as unmatched and shows the invite button.
     */
    private List<User> checkUser;

    private FyApplication application;

    public ExpandableContacterAdapter(final Context context) {
        super(context);
        this.application = (FyApplication) context.getApplicationContext();
        // Row taps act only on contacts that match a registered user, whatever their friend state.
        // Taps on unmatched contacts and on section headers do nothing.
        setOnItemClickListener(new SectionListItemClickListener() {

            @Override
            public void onSubItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectionListItem data = getItem(position);
                ContacterInfo dto = (ContacterInfo) data.item;

                if (data != null && dto != null) {
                    User u = findCheckUser(dto.getContact_phone());
                    if (u != null) {
                        Intent intent = new Intent(context, IMUserInfoActivity.class);
                        // The profile screen receives the matched user's open id under the key
                        // "intent_fopenid".
                        intent.putExtra("intent_fopenid", u.getU_openId());
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onHeaderItemClick(View view, int startposition, int endposition) {

            }
        });
    }

    @Override
    public SectionView initView(int position, View convertView, ViewGroup parent, boolean showHeader) {
        SectionView sectionView = new SectionView();
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandable_contacter_item, null);
            holder = new ViewHolder();
            holder.mHeaderParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
            holder.mHeaderText = (TextView) convertView.findViewById(R.id.friends_item_header_text);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.bt_op = (Button) convertView.findViewById(R.id.bt_op);
            // The adapter itself is the single click listener for every row's button. Which row
            // was clicked is carried by the button's tag, which is set during binding.
            holder.bt_op.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SectionListItem data = getItem(position);
        ContacterInfo dto = (ContacterInfo) data.item;

        if (data != null && dto != null) {
            holder.tv_name.setText(dto.getContact_name());
            holder.tv_desc.setText(dto.getContact_phone());
            // The section title is written even when the header is hidden, so the TextView handed
            // out as sectionView.header always holds the current letter.
            holder.mHeaderText.setText(data.section.toString().toUpperCase());

            User u = findCheckUser(dto.getContact_phone());
            // The position tag is refreshed on every bind. A recycled button would otherwise
            // report the row it showed last, and onClick reads this tag to find its contact.
            holder.bt_op.setTag(position);

            // The button has three looks: no match gives a gray outlined invite, isfriend 1 gives
            // a transparent "added" label, and isfriend 0 gives a blue add button.
            if (u == null) {
                holder.bt_op.setTextAppearance(context, R.style.font14_trend_gray);
                holder.bt_op.setBackgroundResource(R.drawable.shape_stroke_tag_gary);
                holder.bt_op.setText("邀请");
            } else {

                if (u.getU_isfriend() == 1) {//好友
                    holder.bt_op.setTextAppearance(context, R.style.font14_gay_9);
                    holder.bt_op.setBackgroundResource(android.R.color.transparent);
                    holder.bt_op.setText("已添加");
                } else if (u.getU_isfriend() == 0) {//非好友且已注册
                    holder.bt_op.setTextAppearance(context, R.style.font14_white);
                    holder.bt_op.setBackgroundResource(R.drawable.shape_blue);
                    holder.bt_op.setText("添加");
                }
            }

            // Only rows flagged showHeader expose their header. sectionView.header stays null for
            // every other row.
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
        return sectionView;
    }

    @Override
    public void setHeaderViewText(View header, String title) {
        // Fills the floating pinned header with the uppercased section title. The header view must
        // contain a TextView with id header_text.
        TextView view = (TextView) header.findViewById(R.id.header_text);
        view.setText(title.toUpperCase());
    }

    /**
     * Linear scan that returns the first User whose phone equals the given phone exactly, or null
     * if the list is unset or nothing matches. A contact stored with spaces or a country prefix
     * will not match a user phone stored without them.
     */
    public User findCheckUser(String phone) {
        if (checkUser != null) {
            for (User t : checkUser) {
                if (t.getU_phone().equals(phone)) {
                    return t;
                }
            }
        }
        return null;
    }

    public List<User> getCheckUser() {
        return checkUser;
    }

    public void setCheckUser(List<User> checkUser) {
        this.checkUser = checkUser;
    }

    @Override
    public void onClick(View v) {
        // The row position comes from the tag that initView put on this button.
        int position = (Integer) v.getTag();
        SectionListItem data = getItem(position);
        ContacterInfo dto = (ContacterInfo) data.item;

        if (data != null && dto != null) {
            User u = findCheckUser(dto.getContact_phone());
            // An unmatched contact opens an SMS to that number with the invite text prefilled. A
            // matched non-friend opens the profile screen. A friend's button does nothing.
            if (u == null) {
                Intent intent = IntentUtil.getSmsIntent(dto.getContact_phone(), "示例APP，赚钱工具，小伙伴们快来下载吧http://www.app-download.example/index.php?m=touch&c=download");
                context.startActivity(intent);
            } else if (u.getU_isfriend() == 0) {
                Intent intent = new Intent(context, IMUserInfoActivity.class);
                intent.putExtra("intent_fopenid", u.getU_openId());
                context.startActivity(intent);
            }
        }
    }
}
