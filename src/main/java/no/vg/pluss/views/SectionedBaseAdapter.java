package no.vg.pluss.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter for sections of items, laid out flat as [header, items...] per section: with sections
 * of 3 and 5 items, position 0 is the first header, 4 the second header and 5 its first item.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
    /**
     * Must stay within 0 to getViewTypeCount() - 1, as the list uses them to pick a recycle bin.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    /**
     * Items in the section, not counting its header.
     */
    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * Walks the sections on each call, so its cost grows with the section count; getView calls it
     * for every row.
     */
    public int getSectionForPosition(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            sectionStart += 1 + getCountForSection(section);
            if (position < sectionStart) {
                return section;
            }
        }
        // Positions past the end fall in the last section; with no sections this is -1.
        return getSectionCount() - 1;
    }

    /**
     * Position of the item within its section, or -1 when the position is the section header.
     */
    public int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionEnd = sectionStart + 1 + getCountForSection(section);
            if (position < sectionEnd) {
                // With sections of 3 and 5, position 5 gives 5 - 4 - 1 = 0 and position 4 gives
                // -1, the header.
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        // Positions past the end also give -1, so isSectionHeader is true for them.
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // Each section counts its header too: sections of 3 and 5 give 10 rows.
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            // Every header shares id 0.
            return 0;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    /**
     * Headers and items are recycled separately, so each getter only gets back its own kind.
     */
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers and one for items.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }
}
