/*
 * Builds ScaleArticleView pages and controls their stacking itself. Paint order comes from the
 * inherited views array, not the ViewGroup's child order. bringChildToFront rotates the given page
 * to the end of that array, and dispatchDraw paints the array from first to last, so the page
 * moved last ends up drawn on top.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ScaleArticleView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ScaleArticleViewPager extends ArticleViewPager {

    public ScaleArticleViewPager(Context context) {
        super(context);
    }

    public ScaleArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleArticleViewPager(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reorders the views array instead of the real child list. For example, [A, B, C] with A
     * brought forward becomes [B, C, A], and A is then painted last.
     */
    @Override
    public void bringChildToFront(View child) {
        // If the child is already last, nothing changes and no redraw is requested.
        if (child != views[views.length - 1]) {
            List<ArticleView> vList = new LinkedList<>(Arrays.asList(views));
            vList.remove(child);
            vList.add(vList.size(), (ArticleView) child);
            views = vList.toArray(new ArticleView[vList.size()]);

            // The array change alone shows nothing; invalidate makes dispatchDraw run again with
            // the new order.
            invalidate();
        }
    }

    @Override
    protected ArticleView createView() {
        return new ScaleArticleView(getContext());
    }

    /**
     * Replaces the default child drawing: only views held in the views array are painted, in array
     * order, so later entries cover earlier ones.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < views.length; i++) {
            drawChild(canvas, views[i], getDrawingTime());
        }
    }

}
