/*
 * An ArticleView whose swipe positioning adds a small rotation about the Y axis. A page at its
 * resting edge slides with an x animator and has its rotation reset. A page at any other position
 * is placed at the given x and tilted, with the pivot on its leading edge. Before KitKat, tilting
 * also starts a self-reposting task that invalidates the web view every 500 ms while the parent
 * pager reports a drag. The app bar height comes from a dimension resource.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;

import java.util.ArrayList;
import java.util.List;

public class FlipArticleView extends ArticleView {

    /**
     * Delay in milliseconds between redraws of the web view while a drag is in progress.
     */
    private static final int REDRAW_WEBVIEW_INTERVALL = 500;

    private LinearInterpolator interpolator = new LinearInterpolator();

    /**
     * Reposts itself while the parent reports a drag. isRedrawing stays true meanwhile, so
     * startRedrawingWebView does not start a second chain; it turns false once the drag ends.
     */
    private Runnable invalidateRunnable = new Runnable() {

        @Override
        public void run() {
            webView.invalidate();
            if (parentPageController.isDragInProgress()) {
                webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                isRedrawing = true;
            }
            else {
                isRedrawing = false;
            }
        }
    };

    boolean isRedrawing = false;

    /**
     * Rebuilt on each animate call and then seeked together by runAnims.
     */
    List<ObjectAnimator> anims = new ArrayList<>();

    public FlipArticleView(Context context) {
        super(context);
    }

    public FlipArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The pivot is placed at mid height so the rotation turns around a vertical center line. Each
     * animator is seeked, not started; with a linear interpolator, a 0 to 6 degree rotation at
     * progress 0.5 reads 3 degrees.
     */
    private void runAnims(float progress, Interpolator interpolator) {
        setPivotY(getHeight() / 2);

        for (ObjectAnimator anim : anims) {
            anim.setDuration(ANIM_DURATION);
            anim.setInterpolator(interpolator);
            anim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
    }

    /**
     * Returns true only when no redraw chain is running, the pager is not snapping to a page, and
     * the SDK is older than KitKat.
     */
    private boolean shouldInvalidate() {
        if (isRedrawing) {
            return false;
        }

        if (parentPageController.isSnapAnimatingToPage()) {
            return false;
        }

        if (SDKVersionHelper.isKitkatSDKOrGreater()) {
            return false;
        }

        return true;
    }

    private void startRedrawingWebView() {
        // keeps invalidating the web view while a drag is in progress
        if (shouldInvalidate()) {
            post(invalidateRunnable);
        }
    }

    @Override
    public float animateToLeft(float progress, Interpolator interpolator, float lastSetPosition ) {
        anims.clear();

        if (lastSetPosition == 0) {
            ObjectAnimator articleViewAnim = ObjectAnimator.ofFloat(this, "x", 0, -webView.getWidth());
            anims.add(articleViewAnim);

            setRotationY(0);
        }
        else {
            startRedrawingWebView();

            setX(lastSetPosition);

            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, View.ROTATION_Y, 0, 6);
            anims.add(rotateAnim);

            setPivotX(0);
        }

        runAnims(progress, this.interpolator);
        ensureWebViewVisibility();

        return getX() + getWidth();
    }

    @Override
    public float animateToRight(float progress, Interpolator interpolator, float lastSetPosition) {
        anims.clear();

        // A page resting at its width slides in to 0 with its rotation reset. Otherwise it tilts
        // from -4 to 0 degrees around its right edge at lastSetPosition, and the interpolator
        // passed in is used.
        if (lastSetPosition == getWidth()) {
            ObjectAnimator articleViewAnim = ObjectAnimator.ofFloat(this, "x", getWidth(), 0);
            anims.add(articleViewAnim);

            setRotationY(0);
        }
        else {
            startRedrawingWebView();

            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, View.ROTATION_Y, -4, 0);
            anims.add(rotateAnim);

            setPivotX(getWidth());
            setX(lastSetPosition);
        }

        runAnims(progress, interpolator);
        ensureWebViewVisibility();

        return getX() - getWidth();
    }

    /**
     * Uses the app bar dimension resource instead of the base value of 0; init passes it on to the
     * web view.
     */
    @Override
    protected float getAppbarHeight() {
        return getResources().getDimension(R.dimen.appbar_height);
    }

    /**
     * Clears any tilt left from swiping so a parked page is flat when it comes back.
     */
    @Override
    public void hideView() {
        super.hideView();
        setRotationY(0);
    }

    /**
     * Clears any tilt so the page that is shown stays flat.
     */
    @Override
    public void showWebView() {
        super.showWebView();

        setRotationY(0);
    }

}
