package cn.rick.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the cn.rick app framework's BaseAlbumAdapter (the original is not available): the
 * pages of an AlbumView, one picture (URL or local path) per page, fitted to the page, with a
 * placeholder picture while loading.
 */
public class BaseAlbumAdapter extends BaseCacheListPagerAdapter<String> {

    private int resBg;

    public BaseAlbumAdapter(Context context) {
        super(context);
    }

    /** Placeholder drawable shown while a picture loads and when it fails. */
    public void setResBg(int drawableRes) {
        this.resBg = drawableRes;
    }

    @Override
    public View getAdapterView(PagerAdapter adapter, View container, int position) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setCacheImage(iv, getItem(position), resBg, 1, ImageView.ScaleType.FIT_CENTER);
        return iv;
    }
}
