/*
 * Combines the tablet scroller setup with flip-style pages. Each page is a TabletFlipArticleView.
 * getPageScroller creates a PageScrollerTablet and keeps a reference to it. Every layout then sets
 * that scroller's drag speed to pager width divided by the first page's width, so drags match the
 * page size on wide screens.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.PageScroller;
import com.calnoria.webviewpager.articleviewpager.PageScrollerTablet;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.TabletFlipArticleView;

/**
 * This is intended to use on a Tablet.
 */
public class TabletFlipSidesArticleViewPager extends ArticleViewPager {

    /**
     * Assigned in getPageScroller. onLayout dereferences it, so it must be set before the first
     * layout that has children.
     */
    private PageScrollerTablet pageScrollerTablet;

    public TabletFlipSidesArticleViewPager(Context context) {
        super(context);
    }

    public TabletFlipSidesArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletFlipSidesArticleViewPager(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ArticleView createView() {
        return new TabletFlipArticleView(getContext());
    }

    /**
     * Builds a fresh PageScrollerTablet from the inherited speeds and keeps it, so onLayout can
     * change its drag speed later.
     */
    @Override
    protected PageScroller getPageScroller() {
        pageScrollerTablet = new PageScrollerTablet(this, getPageScrollerSpeed(), getTouchScrollSpeed());
        return pageScrollerTablet;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped when there are no pages yet, which avoids reading the width of a child that does
        // not exist.
        if (getChildCount() > 0) {
            // For example, a 1600 px pager with 800 px pages sets the drag speed to 2.0. The float
            // cast keeps fractional ratios instead of rounding them down.
            pageScrollerTablet.setTouchDragSpeed((float)(getWidth()) / getChildAt(0).getWidth());
        }
    }

}
