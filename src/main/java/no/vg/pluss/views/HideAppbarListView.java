/*
 * Installs its own OnScrollListener from each constructor. Each scroll callback with rows compares
 * the first visible position and the first row's top with the values saved from the previous
 * callback. setAppbarHidden keeps the last reported state and calls the listener only when that
 * state flips.
 */
package no.vg.pluss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import no.velmetia.overscroll.OverscrollListView;

/**
 * Overscroll list that tells whether the app bar above it should hide: scrolling down the list
 * hides it, scrolling up or reaching the top shows it. Only changes are reported.
 */
public class HideAppbarListView extends OverscrollListView {
    private AppabarListener appabarListener;
    /**
     * Starts false, so until a hide has been reported, a request to show is swallowed.
     */
    private boolean isAppbarHidden;
    private int lastFirstVisibleItem;
    private int lastTop;

    public HideAppbarListView(Context context) {
        super(context);
        init();
    }

    public HideAppbarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HideAppbarListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface AppabarListener {
        void onAppbarStateChanged(boolean hideAppbar);
    }

    private void init() {
        // AbsListView holds a single scroll listener, so a later setOnScrollListener call from
        // outside replaces this one and the reports stop.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no rows, the saved position and top stay as they were.
                if (getChildCount() == 0) {
                    return;
                }
                // The list has no scroll y, so the first row and its top tell the direction.
                int top = getChildAt(0).getTop();
                if (!canScrollList(-1)) {
                    setAppbarHidden(false);
                }
                else if (firstVisibleItem > lastFirstVisibleItem || firstVisibleItem == lastFirstVisibleItem && top < lastTop) {
                    setAppbarHidden(true);
                }
                else if (firstVisibleItem < lastFirstVisibleItem || top > lastTop) {
                    setAppbarHidden(false);
                }
                lastFirstVisibleItem = firstVisibleItem;
                lastTop = top;
            }
        });
    }

    private void setAppbarHidden(boolean hide) {
        if (hide == isAppbarHidden) {
            return;
        }
        isAppbarHidden = hide;
        if (appabarListener != null) {
            appabarListener.onAppbarStateChanged(hide);
        }
    }

    public void setAppabarListener(AppabarListener appabarListener) {
        this.appabarListener = appabarListener;
    }
}
