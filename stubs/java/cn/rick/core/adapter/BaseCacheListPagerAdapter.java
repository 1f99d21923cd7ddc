package cn.rick.core.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;

/**
 * Stand-in for the cn.rick app framework's BaseCacheListPagerAdapter (the original is not
 * available): a ViewPager adapter over its own mutable list of items, one page per item; the
 * subclass builds each page in getAdapterView. Offers the context and cached-picture helpers.
 * After notifyDataSetChanged() all pages are rebuilt.
 */
public abstract class BaseCacheListPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected AsyncImageLoader mAil;
    private final ArrayList<T> list = new ArrayList<T>();

    public BaseCacheListPagerAdapter(Context context) {
        this.context = context;
        this.mAil = new AsyncImageLoader(context);
    }

    /** Builds the page view of the item at position (container is the ViewPager). */
    public abstract View getAdapterView(PagerAdapter adapter, View container, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /** The live backing list (an ArrayList). */
    public List<T> getList() {
        return list;
    }

    /** Appends the items; null is ignored. */
    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void clear() {
        list.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getAdapterView(this, container, position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page is rebuilt after a data change (items may have been replaced). */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    protected void setCacheImage(ImageView view, String url, int defaultRes, int imgType) {
        CacheImageUtil.setCacheImage(view, url, defaultRes, imgType, mAil);
    }

    protected void setCacheImage(ImageView view, String url, int defaultRes, int imgType, ImageView.ScaleType scaleType) {
        CacheImageUtil.setCacheImage(view, url, defaultRes, imgType, mAil, scaleType, null);
    }
}
