// Stand-in for the cn.rick app framework's ViewUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the cn.rick app framework's ViewUtil (the original is not available): view and dimension helpers. */
public class ViewUtil {

    private ViewUtil() {
    }

    /** dp to pixels for the display. */
    public static int dip2pix(DisplayMetrics metrics, float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    /** Measures a view that has not been laid out yet, so getMeasuredWidth/Height can be read. */
    public static void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int heightSpec;
        if (lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);
    }

    /** Sets the background drawable resource and keeps the view's padding. */
    public static void setViewBackground(View view, int drawableRes) {
        int l = view.getPaddingLeft();
        int t = view.getPaddingTop();
        int r = view.getPaddingRight();
        int b = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        view.setPadding(l, t, r, b);
    }
}
