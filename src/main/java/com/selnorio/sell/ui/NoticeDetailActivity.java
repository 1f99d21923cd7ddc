/*
 * Shows one news notice: the id from the launching intent and an image width taken from the screen
 * are sent to the API on a background task, and the result fills the title and date views and
 * renders its HTML body in a WebView. The layout must be set and the views bound before the task
 * returns, because showContent writes straight into them. The WebView handles link clicks and taps
 * itself, and lets image links go unfollowed.
 */
package com.selnorio.sell.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.NoticeInfo;
import com.selnorio.sell.task.FYAsyncTask;

/**
 * <p>
 * 新闻公告详情界面
 */

public class NoticeDetailActivity extends BaseCommonActivity {

    /**
     * Intent extra key for the notice id. initData reads it and passes it unchanged to the detail
     * request.
     */
    public static final String INTENT_ID = "id";

    private TextView news_title, news_date;
    private WebView webView;
    String id;
    /**
     * Width sent with the request, computed once in initData before the task starts.
     */
    private int imgWidth;

    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_detail);
    }

    protected void initView() {
        HeadNavigateView headView = (HeadNavigateView) findViewById(R.id.head_view);
        headView.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        news_title = (TextView) findViewById(R.id.news_title);
        news_date = (TextView) findViewById(R.id.news_date);
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        // Colour value 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Always returns true, so the WebView never navigates on its own. The only load is the
            // explicit loadUrl below, which is skipped for image hits.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // Image links are not followed; everything else loads in place
                if (hitTestResult == null
                        || hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
                        && hitTestResult.getType() != WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                        && hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Spots a short, still tap by comparing the down and up events. It returns false, so the
        // WebView still gets every event for scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {

            long downTime, upTime;
            float x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    // The raw screen coordinates are truncated to whole pixels before they are
                    // stored as the tap origin.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    upTime = System.currentTimeMillis();
                    // A tap must last under 500 ms and move under 5 px on each axis. For example,
                    // down at (100,200) and up at (103,201) after 300 ms counts, but a 6 px drift
                    // or a 600 ms press does not.
                    if (upTime - downTime < 500 && Math.abs(x - event.getRawX()) < 5 && Math.abs(y - event.getRawY()) < 5) {
                        WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                        if (hitTestResult != null) {
                            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                                    || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                                    || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                String imgUrl = hitTestResult.getExtra().toString();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                }

                return false;
            }
        });
    }

    protected void initData() {
        int screenWidth = mApplication.getScreenWidth();
        // Keeps four fifths of the screen width, using integer division. For example, 1080 px
        // minus 216 gives 864.
        screenWidth = screenWidth - screenWidth / 5;
        // Divides by the application's density value. With density 3, 864 becomes 288.
        imgWidth = (int) (screenWidth / mApplication.getDensity());
        id = getIntent().getStringExtra(INTENT_ID);
        new GetNewsTask(this, R.string.loading).execute();
    }

    private void showContent(NoticeInfo dto) {
        news_title.setText(dto.getTitle());
        news_date.setText(dto.getAddtime());
        // Empty or missing content leaves the WebView blank. The null base URL means relative
        // links in the HTML have no base to resolve against.
        if (!TextUtils.isEmpty(dto.getContent()))
            webView.loadDataWithBaseURL(null, dto.getContent(), "text/html", "UTF-8", null);
    }

    class GetNewsTask extends FYAsyncTask<NoticeInfo> {

        public GetNewsTask(Context context, int resid) {
            super(context, resid);
        }

        @Override
        public void onAfterDoInBackgroup(NoticeInfo result) {
            // A null result shows a network error toast and closes the screen, so no half-filled
            // page stays open.
            if (result == null) {
                showToast(R.string.net_error);
                finish();
            } else
                showContent(result);
        }

        @Override
        public NoticeInfo onDoInBackgroup() throws HtppApiException, NetworkUnavailableException, HttpParseException {
            // Uses the id and imgWidth that initData assigned before it called execute.
            return ((FyApplication) mApplication).getApi().getNoticeDetail(id, imgWidth);
        }

    }

}
