package cn.rick.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the cn.rick app framework's HeadNavigateView (the original is not available): the
 * title bar of a screen, with a left button (by default "返回", which closes the activity until
 * the screen sets its own listener), a centred title and a right button (empty unless the layout
 * or the screen gives it a text or drawable). The child views are built in code.
 * <p>
 * XML attributes, read by local name in any namespace (values may be literals or references):
 * title: {@code text} / {@code title}; title colour: {@code textColor} / {@code titleColor}; left
 * button: {@code leftDrawable} (background), {@code leftText}, {@code leftVisible}; right button:
 * {@code rightDrawable}, {@code rightText}, {@code rightVisible}. Without {@code android:background}
 * the bar is blue with white text.
 */
public class HeadNavigateView extends RelativeLayout {

    private static final int DEFAULT_BAR_COLOR = 0xFF2A8CE0;

    private final Button btn_left;
    private final Button btn_right;
    private final TextView tv_center;

    public HeadNavigateView(Context context) {
        this(context, null);
    }

    public HeadNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = XmlAttrs.dp(context, 8);
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_BAR_COLOR);
        }
        setMinimumHeight(XmlAttrs.dp(context, 48));
        int textColor = XmlAttrs.getColor(context, attrs, Color.WHITE, "titleColor", "textColor");

        tv_center = new TextView(context);
        tv_center.setSingleLine(true);
        tv_center.setEllipsize(TextUtils.TruncateAt.END);
        tv_center.setGravity(Gravity.CENTER);
        tv_center.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_center.setTextColor(textColor);
        tv_center.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels - XmlAttrs.dp(context, 150));
        CharSequence title = XmlAttrs.getText(context, attrs, null, "title", "titleText", "text");
        if (title != null) {
            tv_center.setText(title);
        }
        LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(CENTER_IN_PARENT);
        addView(tv_center, lpCenter);

        btn_left = makeButton(context, textColor, pad);
        int leftRes = XmlAttrs.getResourceId(attrs, 0, "leftDrawable", "btLeft", "leftBackground");
        CharSequence leftText = XmlAttrs.getText(context, attrs, null, "leftText");
        if (leftRes != 0) {
            btn_left.setBackgroundResource(leftRes);
            btn_left.setText(leftText != null ? leftText : "");
        } else {
            btn_left.setText(leftText != null ? leftText : "返回");
        }
        btn_left.setVisibility(XmlAttrs.getBoolean(context, attrs, true, "leftVisible", "showLeft")
                ? VISIBLE : GONE);
        btn_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpLeft.addRule(ALIGN_PARENT_LEFT);
        lpLeft.addRule(CENTER_VERTICAL);
        lpLeft.leftMargin = pad;
        addView(btn_left, lpLeft);

        btn_right = makeButton(context, textColor, pad);
        int rightRes = XmlAttrs.getResourceId(attrs, 0, "rightDrawable", "btRight", "rightBackground");
        CharSequence rightText = XmlAttrs.getText(context, attrs, null, "rightText");
        if (rightRes != 0) {
            btn_right.setBackgroundResource(rightRes);
        }
        btn_right.setText(rightText != null ? rightText : "");
        btn_right.setVisibility(XmlAttrs.getBoolean(context, attrs, true, "rightVisible", "showRight")
                ? VISIBLE : GONE);
        LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);
        lpRight.rightMargin = pad;
        addView(btn_right, lpRight);
    }

    private static Button makeButton(Context context, int textColor, int pad) {
        Button b = new Button(context);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setTextColor(textColor);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setSingleLine(true);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setMinHeight(0);
        b.setMinimumHeight(0);
        b.setPadding(pad, pad / 2, pad, pad / 2);
        b.setGravity(Gravity.CENTER);
        return b;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Button getBtn_left() {
        return btn_left;
    }

    public Button getBtn_right() {
        return btn_right;
    }

    public TextView getTv_center() {
        return tv_center;
    }

    public void setTvTitleText(String text) {
        tv_center.setText(text);
    }

    public void setTvTitleText(int resId) {
        tv_center.setText(resId);
    }

    /** Shows the left button with the given drawable as its picture (no text). */
    public void setBtLeft(int drawableRes) {
        btn_left.setText("");
        btn_left.setBackgroundResource(drawableRes);
        btn_left.setVisibility(VISIBLE);
    }
}
