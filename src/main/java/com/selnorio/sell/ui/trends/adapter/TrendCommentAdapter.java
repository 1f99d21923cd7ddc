/*
 * Each comment row is bound through a ViewHolder cached in the row's tag. The writer's openid,
 * read when the row is tapped, decides whether the profile screen opens.
 */
package com.selnorio.sell.ui.trends.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.sell.R;
import com.selnorio.sell.model.TrendCommentInfo;
import com.selnorio.sell.ui.im.IMUserInfoActivity;

/**
 * Comments under a trend on its detail screen: the writer's avatar and name (tap opens the writer's
 * profile), the time, and the text with its face codes drawn as emoticons.
 */
public class TrendCommentAdapter extends BaseCacheListAdapter<TrendCommentInfo> {
	private LayoutInflater inflater;

	public TrendCommentAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are found only once; recycled rows get them back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_trend_comment, parent, false);
			holder = new ViewHolder();
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TrendCommentInfo comment = getItem(position);
		setCacheImage(holder.iv_header, comment.getAvatar(), R.drawable.header_user_default, 4);
		holder.text_name.setText(comment.getRealname());
		holder.text_time.setText(TimeUtil.getTimeString(comment.getAddtime()));
		// A null content becomes "" before SmileyParser converts the face codes.
		String content = comment.getContent() == null ? "" : comment.getContent();
		holder.text_content.setText(SmileyParser.getInstance(context).strToSmiley(content, 0.9f));
		// The listener is built on every bind so that it captures this row's comment, and a
		// recycled row never opens the previous writer.
		View.OnClickListener openWriter = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the openid is null or empty, taps on the avatar or the name do nothing.
				if (!TextUtils.isEmpty(comment.getOpenid())) {
					Intent intent = new Intent(context, IMUserInfoActivity.class);
					// The writer is handed to IMUserInfoActivity under the key intent_fopenid.
					intent.putExtra("intent_fopenid", comment.getOpenid());
					context.startActivity(intent);
				}
			}
		};
		holder.iv_header.setOnClickListener(openWriter);
		holder.text_name.setOnClickListener(openWriter);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_header;
		TextView text_name;
		TextView text_time;
		TextView text_content;
	}
}
