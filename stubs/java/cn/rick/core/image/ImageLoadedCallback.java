package cn.rick.core.image;

/**
 * Stand-in for the cn.rick app framework's ImageLoadedCallback (the original is not available):
 * told on the UI thread whether an image load into a view succeeded.
 */
public interface ImageLoadedCallback {

    void imageLoadedSuccess();

    void imageLoadedFail();
}
