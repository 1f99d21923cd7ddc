// Stand-in for the cn.rick app framework's ActivityUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.Toast;

/** Stand-in for the cn.rick app framework's ActivityUtil (the original is not available): toasts, simple chooser dialogs and small screen helpers. */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /** Callback of showPhotoChooseDialog. */
    public interface PhotoDialogOnChooseListener {
        /** The user wants to take a photo with the camera. */
        void choosePhoto(DialogInterface dialog);

        /** The user wants to pick a picture from the album. */
        void chooseAlbum(DialogInterface dialog);
    }

    /** Callback of showSingleChooseDialog. */
    public interface ItemDialogOnChooseListener {
        void onChoose(DialogInterface dialog, int which);
    }

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** A list dialog "take a photo" / "choose from the album". */
    public static void showPhotoChooseDialog(Context context, final PhotoDialogOnChooseListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("选择图片")
                .setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener == null) {
                            return;
                        }
                        if (which == 0) {
                            listener.choosePhoto(dialog);
                        } else {
                            listener.chooseAlbum(dialog);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** A list dialog of the given items; the chosen index goes to the listener. */
    public static void showSingleChooseDialog(Context context, String[] items,
            final ItemDialogOnChooseListener listener) {
        new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChoose(dialog, which);
                        }
                    }
                })
                .show();
    }

    /** Whether an activity of the given class is in one of this app's running tasks. */
    @SuppressWarnings("deprecation")
    public static boolean isAppOnForeground(Context context, String activityClassName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
            if (tasks == null) {
                return false;
            }
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (matches(task.topActivity, activityClassName)
                        || matches(task.baseActivity, activityClassName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // not allowed to ask: treat as not running
        }
        return false;
    }

    private static boolean matches(ComponentName cn, String className) {
        return cn != null && cn.getClassName().equals(className);
    }

    /**
     * Shifts a Gallery (which centres its first item) left so that its first item of the given
     * width starts at the left edge of the screen.
     */
    @SuppressWarnings("deprecation")
    public static void alignGalleryToLeft(Context context, Gallery gallery, int itemWidth) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int galleryWidth = dm.widthPixels;
        int offset;
        if (galleryWidth <= itemWidth) {
            offset = galleryWidth / 2 - itemWidth / 2;
        } else {
            offset = galleryWidth - itemWidth;
        }
        ViewGroup.LayoutParams lp = gallery.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            gallery.setLayoutParams(mlp);
        } else if (context instanceof Activity) {
            gallery.setTranslationX(-offset);
        }
    }
}
