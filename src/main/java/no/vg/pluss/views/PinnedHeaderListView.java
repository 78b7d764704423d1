/*
 * Keeps a section header drawn at the top of a list whose adapter must be a SectionedBaseAdapter,
 * which maps flat list positions to sections and to positions within them. The scroll listener set
 * in init and dispatchDraw both subtract the list's own header views to get an adapter position,
 * then ask the adapter for its section. The listener fires a callback when that section changes,
 * and dispatchDraw renders and draws that section's header over the rows on each draw. Clicks go
 * through the same position mapping, and scrollToPositionWithBugWorkAround posts settleScroll to
 * finish a smooth scroll exactly.
 */
package no.vg.pluss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import no.velmetia.overscroll.OverscrollListView;

/**
 * Overscroll list over a SectionedBaseAdapter that draws the header of the section at the top
 * over the rows, reports when that section changes, and hands clicks on as section and position.
 */
public class PinnedHeaderListView extends OverscrollListView {
    private SectionedBaseAdapter adapter;
    /**
     * One header view is reused on every draw by passing it back to the adapter as its
     * convertView, and it is set back to null when the adapter changes.
     */
    private View pinnedHeader;
    /**
     * Starts at 0, so no change is reported while the list stays in the first section; the
     * callback fires only when the top row moves into another section.
     */
    private int currentSection = 0;
    private SectionHeaderChangedListener sectionHeaderChangedListener;
    /**
     * Target of the latest scroll request, read by settleScroll when it runs; a newer request
     * overwrites it.
     */
    private int scrollTargetPosition;
    private int scrollTargetOffset;

    private Runnable settleScroll = new Runnable() {
        @Override
        public void run() {
            setSelectionFromTop(scrollTargetPosition, scrollTargetOffset);
        }
    };

    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface OnItemClickListener {
        void onItemClick(SectionedBaseAdapter adapter, View view, int section, int position, long id);

        void onSectionClick(SectionedBaseAdapter adapter, View view, int section, long id);
    }

    public interface SectionHeaderChangedListener {
        void onSectionChanged(int index);
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll positions count the list's own header views, so subtracting them gives an
                // adapter position; positions below 0, or at or past the adapter's count, are
                // ignored.
                int position = firstVisibleItem - getHeaderViewsCount();
                if (adapter == null || position < 0 || position >= adapter.getCount()) {
                    return;
                }
                int section = adapter.getSectionForPosition(position);
                if (section != currentSection) {
                    currentSection = section;
                    if (sectionHeaderChangedListener != null) {
                        sectionHeaderChangedListener.onSectionChanged(section);
                    }
                }
            }
        });
    }

    /**
     * Draws the header of the first visible row's section at the top; the next section's header
     * pushes it up as it arrives.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the pinned header lands on top of them.
        super.dispatchDraw(canvas);
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        // With no children, or with a list header or footer view as the first visible row, there
        // is no section to pin.
        if (adapter == null || getChildCount() == 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(position);
        pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
        // The width is exactly the list's inner width, and the height is left to the header view.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());

        int offset = 0;
        // Rows from the first visible one to the next section's header.
        int nextHeaderChild = adapter.getCountForSection(section) - adapter.getPositionInSectionForPosition(position);
        // Example: section 0 holds 3 items and the first visible row is its item 0 at position 1,
        // so 3 - 0 = 3, and child 3 is position 4, the next header. When the first row is the
        // header itself, its in-section position is -1, giving count + 1. The child index is only
        // used when a next section exists and that many children are on screen.
        if (section + 1 < adapter.getSectionCount() && nextHeaderChild < getChildCount()) {
            // Example: a 40 px header and a next header whose top is 25 px below the top padding
            // give min(0, 25 - 40) = -15, so the pinned header is drawn 15 px higher; at 40 px or
            // more below, the offset stays 0.
            offset = Math.min(0, getChildAt(nextHeaderChild).getTop() - getPaddingTop() - pinnedHeader.getMeasuredHeight());
        }
        canvas.save();
        // The header was laid out at 0,0, so the canvas is moved to the padded corner plus the
        // push-up offset, then restored so that later drawing isn't shifted.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Smooth-scrolls row position to offset px from the top, then sets it exactly once the
     * duration has passed, as the smooth scroll can stop short of it.
     */
    public void scrollToPositionWithBugWorkAround(int position, int offset, int durationMs) {
        scrollTargetPosition = position;
        scrollTargetOffset = offset;
        // Drops a settle still pending from an earlier call, so that only the latest target is
        // applied, and only once.
        removeCallbacks(settleScroll);
        smoothScrollToPositionFromTop(position, offset, durationMs);
        postDelayed(settleScroll, durationMs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any other adapter type; a null adapter passes and
        // leaves dispatchDraw and the listeners doing nothing.
        this.adapter = (SectionedBaseAdapter) adapter;
        // Forgets the old header view so the new adapter isn't handed a view it didn't create.
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    /**
     * Clicks on the list's own header and footer views are not passed on.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                // Uses the same mapping as the scroll listener: the list's own header views fall
                // below 0, and footer views fall at or past the adapter count.
                int position = rawPosition - getHeaderViewsCount();
                if (adapter == null || position < 0 || position >= adapter.getCount()) {
                    return;
                }
                int section = adapter.getSectionForPosition(position);
                // Header rows go to onSectionClick; other rows report their index within the
                // section, counted from 0 after the header.
                if (adapter.isSectionHeader(position)) {
                    listener.onSectionClick(adapter, view, section, id);
                }
                else {
                    listener.onItemClick(adapter, view, section, adapter.getPositionInSectionForPosition(position), id);
                }
            }
        });
    }

    public void setSectionHeaderChangedListener(SectionHeaderChangedListener sectionHeaderChangedListener) {
        this.sectionHeaderChangedListener = sectionHeaderChangedListener;
    }
}
