package cn.rick.core.image;

import android.widget.ImageView;

/**
 * Stand-in for the cn.rick app framework's CacheImageUtil (the original is not available): static
 * entry points that show a (cached) picture in an ImageView through an AsyncImageLoader.
 */
public class CacheImageUtil {

    private CacheImageUtil() {
    }

    /** Loads url (http(s) or local path) into view; defaultRes shows while loading and on failure. */
    public static void setCacheImage(ImageView view, String url, int defaultRes, int imgType, AsyncImageLoader loader) {
        setCacheImage(view, url, defaultRes, imgType, loader, null, null);
    }

    /**
     * As above; scaleType (may be null) is applied when the picture arrives, callback (may be
     * null) is told the outcome.
     */
    public static void setCacheImage(ImageView view, String url, int defaultRes, int imgType, AsyncImageLoader loader,
            ImageView.ScaleType scaleType, ImageLoadedCallback callback) {
        if (view == null) {
            return;
        }
        if (loader == null) {
            loader = new AsyncImageLoader(view.getContext());
        }
        loader.displayImage(view, url, defaultRes, imgType, scaleType, callback);
    }
}
