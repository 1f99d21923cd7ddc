// Stand-in for the cn.rick app framework's ResourceUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.io.InputStream;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** Stand-in for the cn.rick app framework's ResourceUtil (the original is not available): resource and asset helpers. */
public class ResourceUtil {

    private ResourceUtil() {
    }

    /** The color (or color state list) resource. */
    @SuppressWarnings("deprecation")
    public static ColorStateList getColor(Context context, int colorRes) {
        return context.getResources().getColorStateList(colorRes);
    }

    /** A drawable decoded from a file in the assets, or null when it cannot be read. */
    public static Drawable getDrawalbeFromAsset(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return Drawable.createFromStream(in, assetPath);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
