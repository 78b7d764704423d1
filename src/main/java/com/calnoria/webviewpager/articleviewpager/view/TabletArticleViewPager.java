/*
 * Sets up ArticleViewPager for tablet layouts, where a page can be narrower than the pager.
 * getPageScroller builds a PageScrollerTablet from the pager's speeds and keeps a reference to it.
 * Each layout pass then sets that scroller's drag speed to the ratio of pager width to page width,
 * so a drag keeps pace with the narrower pages.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.PageScroller;
import com.calnoria.webviewpager.articleviewpager.PageScrollerTablet;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.TabletArticleView;

/**
 * This is intended to use on a Tablet.
 */
public class TabletArticleViewPager extends ArticleViewPager {

    /**
     * Set only in getPageScroller. onLayout relies on that call having happened before any layout
     * with children.
     */
    private PageScrollerTablet pageScrollerTablet;

    public TabletArticleViewPager(Context context) {
        super(context);
    }

    public TabletArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletArticleViewPager(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ArticleView createView() {
        return new TabletArticleView(getContext());
    }


    /**
     * Creates a new tablet scroller on every call and replaces the stored reference, so onLayout
     * always updates the most recently returned one.
     */
    @Override
    protected PageScroller getPageScroller() {
        pageScrollerTablet = new PageScrollerTablet(this, getPageScrollerSpeed(), getTouchScrollSpeed());
        return pageScrollerTablet;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With no children there is no page width to divide by, so the drag speed is left
        // unchanged.
        if (getChildCount() > 0) {
            // Pager width over the first page's width, computed in float. For example, a 1200 px
            // pager with 600 px pages gives a drag speed of 2.0.
            pageScrollerTablet.setTouchDragSpeed((float)(getWidth()) / getChildAt(0).getWidth());
        }

    }

}
