/*
 * Configures ArticleViewPager for fold-style pages. Each page is built as a FoldArticleView, and
 * the touch-scroll and page-scroller speeds are replaced with their own fixed values, so swiping
 * and snapping run at rates different from the base pager.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.FoldArticleView;

public class FoldArticleViewPager extends ArticleViewPager {

    public FoldArticleViewPager(Context context) {
        super(context);
    }

    public FoldArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoldArticleViewPager(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the base touch scroll speed with a fixed value; it is read through this getter
     * wherever the base pager asks for it.
     */
    @Override
    protected float getTouchScrollSpeed() {
        return 1.3f;
    }

    /**
     * Replaces the base page scroller speed with a fixed value, read in the same way as the touch
     * speed.
     */
    @Override
    protected float getPageScrollerSpeed() {
        return 12f;
    }

    @Override
    protected ArticleView createView() {
        return new FoldArticleView(getContext());
    }
}
