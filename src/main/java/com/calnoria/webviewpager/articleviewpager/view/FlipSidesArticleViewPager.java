/*
 * Supplies the flip-style article page to the shared ArticleViewPager machinery. Its only
 * behaviour beyond the base pager is that each page slot is built as a FlipArticleView, whose
 * swipe positioning adds a small Y-axis rotation.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.FlipArticleView;

public class FlipSidesArticleViewPager extends ArticleViewPager {


    public FlipSidesArticleViewPager(Context context) {
        super(context);
    }

    public FlipSidesArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipSidesArticleViewPager(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base pager calls this factory for each page slot, so every page here is a
     * FlipArticleView with its own rotation logic in animateToLeft and animateToRight.
     */
    @Override
    protected ArticleView createView() {
        return new FlipArticleView(getContext());
    }

}
