package cn.rick.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;

/**
 * Stand-in for the cn.rick app framework's BaseCacheListAdapter (the original is not available):
 * a BaseListAdapter that also offers the context, the application and an image loader to its
 * subclasses, with helpers that show cached network pictures in row views.
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

    protected Context context;
    protected BaseApplicationWithMapService<?> application;
    protected AsyncImageLoader mAil;

    public BaseCacheListAdapter(Context context) {
        this.context = context;
        Context app = context.getApplicationContext();
        if (app instanceof BaseApplicationWithMapService) {
            this.application = (BaseApplicationWithMapService<?>) app;
        }
        this.mAil = new AsyncImageLoader(context);
    }

    /** Shows the picture at url in view; defaultRes shows while loading and on failure. */
    protected void setCacheImage(ImageView view, String url, int defaultRes, int imgType) {
        CacheImageUtil.setCacheImage(view, url, defaultRes, imgType, mAil);
    }

    /** As setCacheImage(ImageView, String, int, int); scaleType is applied to the loaded picture. */
    protected void setCacheImage(ImageView view, String url, int defaultRes, int imgType, ImageView.ScaleType scaleType) {
        CacheImageUtil.setCacheImage(view, url, defaultRes, imgType, mAil, scaleType, null);
    }

    /** Shows the picture at url in view without a placeholder: the view keeps its picture until it arrives. */
    protected void setCacheImageWithoutDef(ImageView view, String url, int imgType) {
        CacheImageUtil.setCacheImage(view, url, 0, imgType, mAil);
    }

    /** Drops the pictures kept in memory. */
    public void clearImageCache() {
        mAil.clearCache();
    }
}
