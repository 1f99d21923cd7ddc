package cn.rick.core.view.pinned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rick.core.adapter.BaseCacheListAdapter;

/**
 * Stand-in for the cn.rick app framework's BaseSectionListAdapter (the original is not
 * available): adapter of a PinnedHeaderListView over SectionListItems kept in section order. For
 * each row it asks the subclass for the row view, telling it whether the row starts a section
 * (and so shows the section header); it fills the list's pinned header through setHeaderViewText
 * and passes row taps and section-header taps to a SectionListItemClickListener.
 */
public abstract class BaseSectionListAdapter extends BaseCacheListAdapter<SectionListItem>
        implements AdapterView.OnItemClickListener {

    /** The views of one row: the whole row, and its section header if the row shows one. */
    public static class SectionView {
        public View header;
        public View view;
    }

    /** Told of taps on rows and on section headers. */
    public interface SectionListItemClickListener {
        void onSubItemClick(AdapterView<?> parent, View view, int position, long id);

        /** A section header was tapped; start and end are the positions of its first and last row. */
        void onHeaderItemClick(View view, int start, int end);
    }

    protected LayoutInflater inflater;
    private SectionListItemClickListener itemClickListener;

    public BaseSectionListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /** Builds (or refills convertView as) the row view of position; showHeader: the row starts a section. */
    public abstract SectionView initView(int position, View convertView, ViewGroup parent, boolean showHeader);

    /** Writes the section title into the list's pinned header view. */
    public abstract void setHeaderViewText(View header, String title);

    public void setOnItemClickListener(SectionListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionView sectionView = initView(position, convertView, parent, isSectionStart(position));
        if (sectionView.header != null) {
            final int start = getSectionStart(position);
            final int end = getSectionEnd(position);
            sectionView.header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onHeaderItemClick(v, start, end);
                    }
                }
            });
        }
        return sectionView.view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof android.widget.ListView) {
            position -= ((android.widget.ListView) parent).getHeaderViewsCount();
        }
        if (itemClickListener != null && position >= 0 && position < getCount()) {
            itemClickListener.onSubItemClick(parent, view, position, id);
        }
    }

    String getSectionName(int position) {
        SectionListItem item = getItem(position);
        return item == null || item.section == null ? "" : item.section;
    }

    boolean isSectionStart(int position) {
        return position == 0 || !getSectionName(position).equals(getSectionName(position - 1));
    }

    boolean isSectionEnd(int position) {
        return position == getCount() - 1 || !getSectionName(position).equals(getSectionName(position + 1));
    }

    int getSectionStart(int position) {
        String name = getSectionName(position);
        int p = position;
        while (p > 0 && name.equals(getSectionName(p - 1))) {
            p--;
        }
        return p;
    }

    int getSectionEnd(int position) {
        String name = getSectionName(position);
        int p = position;
        int last = getCount() - 1;
        while (p < last && name.equals(getSectionName(p + 1))) {
            p++;
        }
        return p;
    }
}
