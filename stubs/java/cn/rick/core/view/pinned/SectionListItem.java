package cn.rick.core.view.pinned;

/**
 * Stand-in for the cn.rick app framework's SectionListItem (the original is not available): one
 * row of a sectioned list — the row's data and the name of the section it belongs to.
 */
public class SectionListItem {

    public Object item;
    public String section;

    public SectionListItem(Object item, String section) {
        this.item = item;
        this.section = section;
    }

    public Object getItem() {
        return item;
    }

    @Override
    public String toString() {
        return String.valueOf(item);
    }
}
