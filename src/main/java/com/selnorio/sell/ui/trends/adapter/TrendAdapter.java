/*
 * Binds each TrendInfo post in a feed list to a recycled row that shows avatar, name, time,
 * expandable text, a picture grid and like, comment, share and delete actions. getView rewires
 * every listener on each bind so that a recycled row acts on its current post. The avatar and name
 * go through jumpToOriginatorDetail, while the text, the comment button and the row itself open
 * TrendDetailActivity by id. Which posts are expanded is kept by id in extendedTrends, so that
 * state outlives row recycling. A like runs AddCommentTask, whose callback shows the one shared
 * PopupWindow (later dismissed by popHandler) and replaces the list entry with the returned post.
 * Delete runs SubmitDeleteTask after a confirm dialog, and the adapter is its own share listener,
 * forwarding a picked share to the chat creation screen.
 */
package com.selnorio.sell.ui.trends.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.sop.ShareUtil;
import cn.rick.core.sop.bean.Share;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.NoScrollGridView;
import cn.rick.core.view.NoScrollGridView.OnTouchInvalidPositionListener;
import cn.rick.core.view.text.ExpandableTextView;
import cn.rick.core.view.text.ExpandableTextView.TextLineListener;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.task.AddCommentTask;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.im.IMCreateChatActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.trends.TrendDetailActivity;
import com.selnorio.sell.ui.util.CommonCallbackListener;
import com.selnorio.sell.ui.util.ShareOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 动态分享主页面的列表adapter
 */
public class TrendAdapter extends BaseCacheListAdapter<TrendInfo> implements ShareUtil.ShareClickListener {
    /**
     * The application cast, passed to ShareOperation when a post is shared.
     */
    private FyApplication mApp;

    AsyncImageLoader asyncImageLoader;

    private LayoutInflater inflater;

    /**
     * One popup and its text view are built once in the constructor and reused by every row's like
     * result.
     */
    PopupWindow popWindow;
    /**
     * Measures the like message at 12dp so that the popup can be centred over the like button.
     */
    Paint paint;
    /**
     * Vertical lift of the popup, 18dp, added to the comment button's height.
     */
    private int popYOffset;
    private int popXOffset;
    /**
     * Ids of posts the user expanded; the add is guarded by containsTrend, so an id appears at
     * most once.
     */
    private List<String> extendedTrends = new ArrayList<String>();

    public TrendAdapter(Context context, AsyncImageLoader asyncImageLoader) {
        super(context);
        this.mApp = (FyApplication) context.getApplicationContext();
        this.asyncImageLoader = asyncImageLoader;
        inflater = LayoutInflater.from(context);
        // The popup layout is inflated once here; tv_content inside it receives each like message.
        View view = inflater.inflate(R.layout.layout_pop_trend, null);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.anim_pop_toast);
        paint = new Paint();
        // The inherited application field supplies the display metrics used for the dp to pixel
        // conversions.
        paint.setTextSize(ViewUtil.dip2pix(application.getMetrics(), 12));
        popXOffset = ViewUtil.dip2pix(application.getMetrics(), 16);
        popYOffset = ViewUtil.dip2pix(application.getMetrics(), 18);
    }
    
    /**
     * Linear scan using equals; a null id never matches, since String.equals(null) is false.
     */
    public boolean containsTrend(String id) {
        for (String trendId : extendedTrends) {
            if (trendId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row gets its holder and its own picture adapter, and both are reused on every
        // later bind of that row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trend, null);
            holder = new ViewHolder();
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            holder.text_content = (ExpandableTextView) convertView.findViewById(R.id.text_content);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            holder.tv_expand = (TextView) convertView.findViewById(R.id.tv_expand);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            holder.pictureAdapter = new TrendPictrueAdapter(context, asyncImageLoader);
            holder.gridView.setAdapter(holder.pictureAdapter);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so that the listeners below act on the post bound here, not on whatever the row
        // shows later.
        final TrendInfo info = getItem(pos);

        holder.iv_header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToOriginatorDetail(info);
            }
        });
        holder.text_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToOriginatorDetail(info);
            }
        });
        CacheImageUtil.setCacheImage(holder.iv_header, info.getAvatar(), R.drawable.header_user_default,
                4, asyncImageLoader);
        holder.text_time.setText(TimeUtil.getTimeString(info.getAddtime()));
        holder.text_name.setText(info.getRealname());

        holder.text_content.setText(info.getContent());
        holder.text_content.setMaxLines(0);
        // Expanded state comes from extendedTrends rather than from the view, because a recycled
        // row may still carry another post's state.
        if (containsTrend(info.getId())) {
            holder.text_content.setShowMax(true);
        } else {
            holder.text_content.setShowMax(false);
        }
        // The view reports whether the text overflows and whether it is expanded; the expand
        // button appears only on overflow.
        holder.text_content.setTextLineListener(new TextLineListener() {
            @Override
            public void hasMore(boolean hasmore, boolean isExtended) {
                if (hasmore) {
                    holder.tv_expand.setText(isExtended ? "收起" : "全文");
                    holder.tv_expand.setVisibility(View.VISIBLE);
                    // The tag holds the current expanded flag, which the click reads and flips.
                    holder.tv_expand.setTag(isExtended);
                    holder.tv_expand.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the tag first, then collapses or expands the text and updates
                            // extendedTrends so the choice is restored when the row is rebound.
                            boolean isExtended = (Boolean) v.getTag();
                            holder.tv_expand.setTag(!isExtended);
                            if (isExtended) {
                                holder.tv_expand.setText("全文");
                                holder.text_content.hide(300);
                                // Removing an id that is absent leaves the list unchanged.
                                extendedTrends.remove(info.getId());
                            } else {
                                holder.tv_expand.setText("收起");
                                holder.text_content.show(300);
                                if (!containsTrend(info.getId())) {
                                    extendedTrends.add(info.getId());
                                }
                            }
                        }
                    });
                } else {
                    holder.tv_expand.setVisibility(View.GONE);
                }

            }
        });
        holder.text_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("id", info.getId());
                context.startActivity(intent);
            }
        });
        holder.tv_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("id", info.getId());
                context.startActivity(intent);
            }
        });
        holder.gridView.setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {

            @Override
            public boolean onTouchInvalidPosition(int motionEvent) {
                return false;
            }
        });
        // A count above zero is appended to the label; for example, 3 likes gives "赞(3)", while
        // zero or less shows the bare label.
        if (info.getZan_count() > 0) {
            holder.tv_like.setText("赞(" + info.getZan_count() + ")");
        } else {
            holder.tv_like.setText("赞");
        }
        if (info.getComment_count() > 0) {
            holder.tv_comment.setText("评论(" + info.getComment_count() + ")");
        } else {
            holder.tv_comment.setText("评论");
        }
        // The picture adapter is cleared on every bind so that a recycled row never keeps the
        // previous post's pictures; a null or empty list hides the grid.
        if (info.getPic() == null || info.getPic().size() == 0) {
            holder.gridView.setVisibility(View.GONE);
            holder.pictureAdapter.clear();
            holder.pictureAdapter.notifyDataSetChanged();
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            holder.pictureAdapter.clear();
            holder.pictureAdapter.addAll(info.getPic());
            holder.pictureAdapter.notifyDataSetChanged();
        }

        // Built per bind so that it captures this row's holder and position; AddCommentTask calls
        // it with the like result.
        final CommonCallbackListener callback_type_like = new CommonCallbackListener() {
            @Override
            public void callback(CommonResultInfo commonResultInfo) {
                try {
                    String text = commonResultInfo.getMsg();
                    float tw = paint.measureText(text);
                    tv_content.setText(text);
                    // Centres the popup text over the like button; for example, text 100px wide
                    // and a button 60px wide give 20, so the popup is shifted 20px left.
                    int xOffset = (int) (tw / 2 - holder.tv_like.getWidth() / 2);
                    popWindow.showAsDropDown(holder.tv_like, -xOffset, -(popYOffset + holder.tv_comment.getHeight()));
                    // popHandler dismisses the popup after 1100 ms.
                    popHandler.sendEmptyMessageDelayed(0, 1100);
                    
                    // The popup is shown before parsing, so if parsing throws, the message still
                    // appears but the count and the list entry stay as they were.
                    TrendInfo t = ReflectUtil.copy(TrendInfo.class, new JSONObject(commonResultInfo.getData()));
                    
                    // Replaces the stored post so that the next bind of this position shows the
                    // new count.
                    getList().set(pos, t);
                    if (t.getZan_count() > 0) {
                        holder.tv_like.setText("赞(" + t.getZan_count() + ")");
                    } else {
                        holder.tv_like.setText("赞");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        holder.tv_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a like for this post's id; the result goes to callback_type_like.
                new AddCommentTask(context, R.string.text_loading_save, info.getId(), AddCommentTask.TYPE_LIKE, null,
                        callback_type_like).execute();
            }
        });

        // Delete is shown only when getIsFriend() is 2; the values 0 and 1 hide it.
        if (info.getIsFriend() == 0) {
            holder.tv_del.setVisibility(View.GONE);
        } else if (info.getIsFriend() == 1) {
            holder.tv_del.setVisibility(View.GONE);
        } else if (info.getIsFriend() == 2) {
            holder.tv_del.setVisibility(View.VISIBLE);
            holder.tv_del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialogUtil.showCustomDialog(context, "提醒", "确定删除吗？", "确定", "取消", new ConfirmDialogListener() {

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Runs only after the positive button; the task deletes by post id and
                            // then removes this list position.
                            new SubmitDeleteTask(context, info, pos).execute();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                        }
                    });

                }
            });
        }

        // The row view is captured as the anchor passed to the share operation.
        final View shareView = convertView;
        holder.tv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentString = null;
                // Long text is cut for sharing; for example, a 55-character post becomes its first
                // 40 characters plus "...".
                if (!StringUtils.isEmpty(info.getContent()) && info.getContent().length() > 40) {
                    contentString = info.getContent().substring(0, 40) + "...";
                } else {
                    contentString = info.getContent();
                }
                String pic = "";
                if (info.getPic() != null && info.getPic().size() > 0) {
                    pic = info.getPic().get(0);
                }

                // A missing picture is passed as null and null content as an empty string; this
                // adapter receives the share click.
                ShareOperation.shareMessageDirect(context, shareView, "买房啊，卖房啊，找'房呀'", contentString == null ? "" : contentString,
                        TextUtils.isEmpty(pic) ? null : pic, info.getShare_url(), mApp, TrendAdapter.this);
            }
        });

        // 动态的点击事件（除点赞和评论）
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("id", info.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * A post with a positive pid opens the house detail screen, with the id passed as a string;
     * otherwise it opens the poster's user info by openid.
     */
    private void jumpToOriginatorDetail(TrendInfo info) {
        if (info.getPid() > 0) {
            Intent intent = new Intent(context, HouseDetailActvity.class);
            intent.putExtra("id", info.getPid() + "");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, IMUserInfoActivity.class);
            intent.putExtra("intent_fopenid", info.getOpenid());
            context.startActivity(intent);
        }
    }

    private TextView tv_content;
    /**
     * Every message dismisses the popup; the no-argument Handler posts to the looper of the thread
     * that built the adapter.
     */
    private Handler popHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            popWindow.dismiss();
        }
    };



    /**
     * Deletes one post on the server and, on success, removes it from the list at the position
     * captured when the dialog was confirmed.
     */
    class SubmitDeleteTask extends FYAsyncTask<CommonResultInfo> {
        private int position;
        private TrendInfo bean;

        public SubmitDeleteTask(Context context, TrendInfo bean, int position) {
            super(context, R.string.msg_delete_loading);
            this.bean = bean;
            this.position = position;
        }

        @Override
        public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            // mApplication comes from FYAsyncTask and is cast to reach the app's API.
            return ((FyApplication) mApplication).getApi().removeTrendTopic(bean.getId());
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {
            if (result != null) {
                // A result of 1 removes the row and refreshes the list; the server message is
                // toasted either way, and a null result shows a generic request error.
                if (1 == result.getResult()) {
                    TrendAdapter.this.remove(position);
                    TrendAdapter.this.notifyDataSetChanged();
                }
                ActivityUtil.showToast(context, result.getMsg());
            }
            else
            {
                ActivityUtil.showToast(context, R.string.text_http_request_error);
            }
        }
    }

    /**
     * Forwards the chosen share's thumbnail, title, description and page URL to the chat creation
     * screen as intent extras.
     */
    @Override
    public void onShareClick(View v, Share share) {
        
        Intent intent = new Intent(context, IMCreateChatActivity.class);
        intent.putExtra("INTENT_SHARE_IMG", share.getThumbUrl());
        intent.putExtra("INTENT_SHARE_TITLE", share.getTitle());
        intent.putExtra("INTENT_SHARE_DESC", share.getDescription());
        intent.putExtra("INTENT_SHARE_URL", share.getWebpageUrl());
        context.startActivity(intent);
    }
    
    /**
     * Caches one row's child views; one is stored as the row's tag and found again there when the
     * row is reused.
     */
    private class ViewHolder {
        ImageView iv_header;
        TextView text_name;
        TextView text_time;
        ExpandableTextView text_content;
        TextView tv_like;// 赞
        TextView tv_comment;
        TextView tv_share;
        TextView tv_del;
        TextView tv_expand;
        NoScrollGridView gridView;
        TrendPictrueAdapter pictureAdapter;
    }
}
