/*
 * Binds one user's posts into timeline rows, each with an optional date marker, up to four
 * thumbnails and the post text. A row shows a date only when it is the first row or falls on a
 * different day from the row above it, so consecutive posts from the same day share one marker.
 * Rows with pictures show plain text; rows without pictures show it on a gray, padded block. Every
 * visibility, background and padding is set on each bind because rows are recycled.
 */
package com.selnorio.sell.ui.trends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.TrendInfo;

public class UserTrendAdapter extends BaseCacheListAdapter<TrendInfo> {
    private LayoutInflater inflater;
    /**
     * Padding for text-only rows: a 5dp base, with the left side doubled.
     */
    int paddingRight;
    int paddingLeft;
    int paddingTop;
    int paddingBottom;

    public UserTrendAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        paddingRight = ViewUtil.dip2pix(application.getMetrics(), 5);
        // For example, a base of 10px gives 20px on the left and 10px on the other three sides.
        paddingLeft = paddingRight * 2;
        paddingTop = paddingRight;
        paddingBottom = paddingRight;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_trend_of_user, null);
            holder = new ViewHolder();
            holder.layout_img = convertView.findViewById(R.id.layout_img);
            holder.layout_img_1_2 = convertView.findViewById(R.id.layout_img_1_2);
            holder.layout_img_3_4 = convertView.findViewById(R.id.layout_img_3_4);
            holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
            holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
            holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_4);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        TrendInfo info = getItem(pos);
        // Left at 0 when the row needs no date marker, which hides both date views below.
        long addTime = 0;
        if (pos == 0) {
            addTime = info.getAddtime();
        } else {
            int pre = pos - 1;
            TrendInfo preDto = getItem(pre);
            // A day gap above zero from the previous row starts a new group; for example, for
            // posts made today at 10:00, today at 08:00 and three days ago, rows 0 and 2 get a
            // date and row 1 does not.
            int days = TimeUtil.getBetweenDays(info.getAddtime(), preDto.getAddtime());
            if (days > 0) {
                addTime = info.getAddtime();
            }
        }
        if (addTime > 0) {
            // Counts days from the post to now; 0 shows the today label and hides the month.
            int days = TimeUtil.getBetweenDays(addTime, TimeUtil.getCurrentTime());
            holder.tv_day.setVisibility(View.VISIBLE);
            if (days == 0) {
                holder.tv_day.setText("今天");
                holder.tv_month.setVisibility(View.GONE);
            } else {

                // Shows the two-digit day and the month number followed by the month character.
                holder.tv_day.setText(TimeUtil.toDateWithFormat(addTime, "dd"));
                holder.tv_month.setText(TimeUtil.toDateWithFormat(addTime, "MM月"));
                holder.tv_month.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_day.setVisibility(View.GONE);
            holder.tv_month.setVisibility(View.GONE);
        }

        if (info.getPic() != null && info.getPic().size() > 0) {
            // Clears the gray block and padding that a recycled text-only row may still carry.
            holder.tv_content.setBackgroundResource(android.R.color.transparent);
            holder.tv_content.setPadding(0, 0, 0, 0);

            holder.layout_img.setVisibility(View.VISIBLE);
            int size;
            // At most four pictures are shown; for example, a post with 6 pictures shows the first
            // 4.
            if (info.getPic().size() > 4) {
                size = 4;
            }
            else
            {
                size = info.getPic().size();
            }
            // Each count from 1 to 4 sets the two image rows and iv_1 to iv_4 visible or gone,
            // then loads the pictures in order.
            if (size == 1) {
                holder.layout_img_1_2.setVisibility(View.VISIBLE);
                holder.layout_img_3_4.setVisibility(View.GONE);
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.GONE);
                setCacheImage(holder.iv_1, info.getPic().get(0), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);

            } else if (size == 2) {
                holder.layout_img_1_2.setVisibility(View.VISIBLE);
                holder.layout_img_3_4.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                holder.iv_3.setVisibility(View.GONE);
                setCacheImage(holder.iv_1, info.getPic().get(0), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_2.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_2, info.getPic().get(1), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_4.setVisibility(View.GONE);
            } else if (size == 3) {
                holder.layout_img_1_2.setVisibility(View.VISIBLE);
                holder.layout_img_3_4.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_1, info.getPic().get(0), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_2.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_2, info.getPic().get(1), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_3.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_3, info.getPic().get(2), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_4.setVisibility(View.GONE);
            } else if (size == 4) {
                holder.layout_img_1_2.setVisibility(View.VISIBLE);
                holder.layout_img_3_4.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_1, info.getPic().get(0), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_2.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_2, info.getPic().get(1), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_3.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_3, info.getPic().get(2), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
                holder.iv_4.setVisibility(View.VISIBLE);
                setCacheImage(holder.iv_4, info.getPic().get(3), R.drawable.img_default_small, 8, ScaleType.CENTER_CROP);
            }
        } else {
            // Text-only rows hide the image block and get the gray background with the padding
            // computed in the constructor.
            holder.layout_img.setVisibility(View.GONE);
            holder.tv_content.setBackgroundResource(R.color.gray_ligthest);
            holder.tv_content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        // The text is set in both branches, after the layout has been chosen.
        holder.tv_content.setText(info.getContent());
        return convertView;
    }

    /**
     * Caches one row's child views; one is stored as the row's tag and reused on each rebind.
     */
    private class ViewHolder {
        View layout_img;
        View layout_img_1_2;
        View layout_img_3_4;
        ImageView iv_1;
        ImageView iv_2;
        ImageView iv_3;
        ImageView iv_4;
        TextView tv_day;
        TextView tv_month;
        TextView tv_content;
    }
}
