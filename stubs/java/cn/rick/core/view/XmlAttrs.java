package cn.rick.core.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Helper of the cn.rick framework stand-ins (the original framework is not available): reads the
 * XML attributes of a custom view by their local name (any namespace), so the views need no
 * generated R class. Values may be literals or resource references.
 */
public final class XmlAttrs {

    private XmlAttrs() {
    }

    /** Index of the first attribute whose local name is one of names, or -1. */
    public static int find(AttributeSet attrs, String... names) {
        if (attrs == null) {
            return -1;
        }
        int n = attrs.getAttributeCount();
        for (String name : names) {
            for (int i = 0; i < n; i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static CharSequence getText(Context context, AttributeSet attrs, CharSequence def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            try {
                return context.getText(res);
            } catch (Exception e) {
                return def;
            }
        }
        String v = attrs.getAttributeValue(i);
        return v != null ? v : def;
    }

    public static int getResourceId(AttributeSet attrs, int def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        return attrs.getAttributeResourceValue(i, def);
    }

    public static boolean getBoolean(Context context, AttributeSet attrs, boolean def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            try {
                return context.getResources().getBoolean(res);
            } catch (Exception e) {
                return def;
            }
        }
        String v = attrs.getAttributeValue(i);
        if (v == null) {
            return def;
        }
        v = v.trim();
        if ("true".equalsIgnoreCase(v) || "1".equals(v) || "-1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return attrs.getAttributeBooleanValue(i, def);
    }

    public static int getInt(Context context, AttributeSet attrs, int def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            try {
                return context.getResources().getInteger(res);
            } catch (Exception e) {
                return def;
            }
        }
        String v = attrs.getAttributeValue(i);
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return attrs.getAttributeIntValue(i, def);
        }
    }

    public static int getColor(Context context, AttributeSet attrs, int def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            try {
                return context.getResources().getColor(res);
            } catch (Exception e) {
                return def;
            }
        }
        String v = attrs.getAttributeValue(i);
        if (v != null && v.startsWith("#")) {
            try {
                return Color.parseColor(v);
            } catch (Exception e) {
                // fall through to the raw int value
            }
        }
        return attrs.getAttributeUnsignedIntValue(i, def);
    }

    /** A dimension in pixels ("12dp", "12.0dip", "14sp", "3px", or a @dimen reference). */
    public static float getDimension(Context context, AttributeSet attrs, float def, String... names) {
        int i = find(attrs, names);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        if (res != 0) {
            try {
                return context.getResources().getDimension(res);
            } catch (Exception e) {
                return def;
            }
        }
        return parseDimension(context, attrs.getAttributeValue(i), def);
    }

    static float parseDimension(Context context, String v, float def) {
        if (v == null) {
            return def;
        }
        v = v.trim();
        int end = 0;
        while (end < v.length() && ("0123456789.-+".indexOf(v.charAt(end)) >= 0)) {
            end++;
        }
        float value;
        try {
            value = Float.parseFloat(v.substring(0, end));
        } catch (Exception e) {
            return def;
        }
        String unit = v.substring(end).trim().toLowerCase();
        int u = TypedValue.COMPLEX_UNIT_PX;
        if (unit.equals("dp") || unit.equals("dip")) {
            u = TypedValue.COMPLEX_UNIT_DIP;
        } else if (unit.equals("sp")) {
            u = TypedValue.COMPLEX_UNIT_SP;
        } else if (unit.equals("pt")) {
            u = TypedValue.COMPLEX_UNIT_PT;
        } else if (unit.equals("in")) {
            u = TypedValue.COMPLEX_UNIT_IN;
        } else if (unit.equals("mm")) {
            u = TypedValue.COMPLEX_UNIT_MM;
        }
        return TypedValue.applyDimension(u, value, context.getResources().getDisplayMetrics());
    }

    /** dp to pixels with the context's display density. */
    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
