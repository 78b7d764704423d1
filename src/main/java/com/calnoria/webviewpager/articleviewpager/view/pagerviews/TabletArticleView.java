/*
 * Animates a page change on a tablet by sliding whole pages horizontally, while a black overlay
 * darkens each page in proportion to its distance from its resting x. A page rests at
 * paddingOnSides. On layout and in hideView, the previous page is parked one width to the left,
 * the next one width to the right, and any other page four parent widths away. animateToLeft and
 * animateToRight either seek an x animator to the progress or place the view at endPoint, then
 * refresh the overlay, call the applyExtraTranformation hook and return the x where the
 * neighbouring page should start. Below KitKat the web view is repainted every 500 ms during
 * drags.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;

import java.util.ArrayList;
import java.util.List;

public class TabletArticleView extends ArticleView {
    /**
     * Overlay alpha for a page one full width away from its resting x.
     */
    private static final float MAX_ALPHA = 0.3f;
    private static final int REDRAW_WEBVIEW_INTERVALL = 500;
    List<ObjectAnimator> anims;
    private LinearInterpolator interpolator;
    boolean isRedrawing;
    private Runnable invalidateRunnable;
    /**
     * Horizontal padding and resting x of the page; 0 unless changed elsewhere.
     */
    float paddingOnSides;
    private View shadow;

    public TabletArticleView(Context context) {
        super(context);
        this.interpolator = new LinearInterpolator();
        this.paddingOnSides = 0.0f;
        this.isRedrawing = false;
        // Repaints the web view and reposts itself every 500 ms while a drag lasts, then clears
        // isRedrawing.
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    TabletArticleView.this.isRedrawing = true;
                    return;
                }
                TabletArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    public TabletArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interpolator = new LinearInterpolator();
        this.paddingOnSides = 0.0f;
        this.isRedrawing = false;
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    TabletArticleView.this.isRedrawing = true;
                    return;
                }
                TabletArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    public TabletArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.interpolator = new LinearInterpolator();
        this.paddingOnSides = 0.0f;
        this.isRedrawing = false;
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    TabletArticleView.this.isRedrawing = true;
                    return;
                }
                TabletArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    private void hideViewOutsideScreen() {
        // Four parent widths to the right keeps pages other than the direct neighbours out of
        // sight.
        setX(this.parentPageController.getWidth() * 4);
    }

    private void runAnims(float progress, Interpolator interpolator) {
        setPivotY(getHeight() / 2);
        for (ObjectAnimator anim : this.anims) {
            anim.setDuration(ANIM_DURATION);
            // Unlike the scale view, the given interpolator is applied to every animator before
            // seeking.
            anim.setInterpolator(interpolator);
            anim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
    }

    private void setShadowAlpha() {
        // Alpha grows linearly with distance from rest: width 1000, x 500 and padding 0 give 0.5
        // widths and alpha 0.15; at rest it is 0.
        float distanceInWidths = Math.abs(getX() - this.paddingOnSides) / getWidth();
        float alpha = MAX_ALPHA * distanceInWidths;
        this.shadow.setAlpha(alpha);
    }

    private void setupViewsPosition() {
        if (this.parentPageController != null) {
            // Only the selected page is shown at rest; every other page is parked by hideView.
            if (this.currentArticleIndex != this.parentPageController.getSelectedPageIndex()) {
                hideView();
            } else {
                showWebView();
            }
        }
    }

    private boolean shouldInvalidate() {
        if (this.isRedrawing || this.parentPageController.isSnapAnimatingToPage() || SDKVersionHelper.isKitkatSDKOrGreater()) {
            return false;
        }
        return true;
    }

    private void startRedrawingWebView() {
        if (shouldInvalidate()) {
            post(this.invalidateRunnable);
        }
    }

    void addViewsToLayout() {
        if (areViewsNotInLayout()) {
            // Insets both sides by paddingOnSides, matching the resting x used elsewhere.
            setPadding((int) this.paddingOnSides, 0, (int) this.paddingOnSides, 0);
            addView(this.webView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(this.loadingArticleView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The shadow is added after the web view and loading view, so it draws over them.
        addView(this.shadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public float animateToLeft(float progress, Interpolator interpolator, float endPoint) {
        this.anims.clear();
        // endPoint 0: this page slides from rest to one width left of rest.
        if (endPoint == 0.0f) {
            this.anims.add(ObjectAnimator.ofFloat(this, "x", new float[]{this.paddingOnSides, -getWidth() + this.paddingOnSides}));
        } else {
            startRedrawingWebView();
            // Otherwise the page is placed directly at endPoint.
            setX(endPoint);
        }
        runAnims(progress, this.interpolator);
        ensureWebViewVisibility();
        setShadowAlpha();
        applyExtraTranformation();
        // Right edge of this page, where the next page begins: x -300 with width 1000 gives 700.
        return getX() + getWidth();
    }

    public float animateToRight(float progress, Interpolator interpolator, float endPoint) {
        this.anims.clear();
        // endPoint equal to the width: the page slides in from one width right of rest back to
        // rest.
        if (endPoint == getWidth()) {
            this.anims.add(ObjectAnimator.ofFloat(this, "x", new float[]{getWidth() + this.paddingOnSides, this.paddingOnSides}));
        } else {
            startRedrawingWebView();
            setX(endPoint);
        }
        runAnims(progress, interpolator);
        ensureWebViewVisibility();
        setShadowAlpha();
        applyExtraTranformation();
        // One width left of this page, where the previous page ends.
        return getX() - getWidth();
    }

    /**
     * Per-frame hook for subclasses, run after the overlay alpha is set; empty here.
     */
    protected void applyExtraTranformation() {
    }

    void createImageViews() {
        super.createImageViews();
        this.shadow = new View(getContext());
        this.shadow.setBackgroundColor(Color.BLACK);
        // A hardware layer keeps changing the overlay's alpha cheap.
        this.shadow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    void ensureWebViewVisibility() {
        // Keeps the web view at the resting x inside the padding, moving it only when it differs.
        if (this.webView.getX() != this.paddingOnSides) {
            this.webView.setX(this.paddingOnSides);
        }
    }

    protected float getAppbarHeight() {
        return getResources().getDimension(R.dimen.appbar_height);
    }

    public void hideView() {
        if (this.parentPageController != null) {
            // The previous page, unless selected, waits one width to the left, and the next page
            // one width to the right, ready to slide in.
            if (this.currentArticleIndex == this.parentPageController.getPrevPageIndex() && this.currentArticleIndex != this.parentPageController.getSelectedPageIndex()) {
                setX(-getWidth() + this.paddingOnSides);
            } else if (this.currentArticleIndex == this.parentPageController.getNextPageIndex() && this.currentArticleIndex != this.parentPageController.getSelectedPageIndex()) {
                setX(getWidth() + this.paddingOnSides);
            } else {
                hideViewOutsideScreen();
            }
        }
        // With the new x, parked neighbours get the full 0.3 overlay.
        setShadowAlpha();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout re-parks or re-shows this page based on the selected index.
        setupViewsPosition();
    }

    public void showWebView() {
        setX(this.paddingOnSides);
        this.webView.setX(this.paddingOnSides);
        // The loading view is reset to x 0, while the page and web view go to paddingOnSides.
        this.loadingArticleView.setX(0.0f);
        updateWebViewContentHeightHack();
        // At rest the overlay alpha becomes 0.
        setShadowAlpha();
    }
}
