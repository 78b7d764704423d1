/*
 * Animates a page change by shrinking and tilting this view while a shadow over it fades in, or by
 * sliding it in from the right. animateToLeft and animateToRight are called per frame with a
 * progress value; each clears the animator list, fills it for the chosen case, seeks every
 * animator to that progress and returns the x where the neighbouring page should start. On SDKs
 * older than KitKat a runnable re-invalidates the web view every 500 ms for as long as a drag
 * lasts.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class ScaleArticleView extends ArticleView {
    private static final int REDRAW_WEBVIEW_INTERVALL = 500;
    List<ObjectAnimator> anims;
    private LinearInterpolator interpolator;
    /**
     * True while invalidateRunnable keeps rescheduling itself; stops a second loop from starting.
     */
    boolean isRedrawing;
    private Runnable invalidateRunnable;
    private View shadow;

    public ScaleArticleView(Context context) {
        super(context);
        this.interpolator = new LinearInterpolator();
        this.isRedrawing = false;
        // Repaints the web view and reposts itself every 500 ms while the parent reports a drag;
        // once the drag ends it clears isRedrawing and stops.
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    ScaleArticleView.this.isRedrawing = true;
                    return;
                }
                ScaleArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    public ScaleArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interpolator = new LinearInterpolator();
        this.isRedrawing = false;
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    ScaleArticleView.this.isRedrawing = true;
                    return;
                }
                ScaleArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    public ScaleArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.interpolator = new LinearInterpolator();
        this.isRedrawing = false;
        this.invalidateRunnable = new Runnable() {
            public void run() {
                webView.invalidate();
                if (parentPageController.isDragInProgress()) {
                    webView.postDelayed(this, REDRAW_WEBVIEW_INTERVALL);
                    ScaleArticleView.this.isRedrawing = true;
                    return;
                }
                ScaleArticleView.this.isRedrawing = false;
            }
        };
        this.anims = new ArrayList<>();
    }

    private void addShadow(Context context) {
        // The shadow is a full-size view over the page, hidden until a transition shows it; added
        // as a later child, it draws above children added before it.
        this.shadow = new View(context);
        this.shadow.setBackgroundResource(R.drawable.scale_shadow);
        addView(this.shadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.shadow.setVisibility(View.GONE);
        // A hardware layer keeps animating the shadow's alpha cheap.
        this.shadow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void hideShadow() {
        if (this.shadow.getVisibility() == View.VISIBLE) {
            this.shadow.setVisibility(View.GONE);
        }
    }

    private void runAnims(float progress, Interpolator interpolator) {
        // Scaling pivots at 20% of the width and half the height, so the shrinking page pulls
        // towards a point left of center; a width of 1080 puts the pivot at x 216.
        setPivotX(getWidth() * 0.2f);
        setPivotY(getHeight() / 2);
        for (ObjectAnimator anim : this.anims) {
            anim.setDuration(ANIM_DURATION);
            // The animators aren't started; each value is applied directly from the play time
            // derived from progress.
            anim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
    }

    private boolean shouldInvalidate() {
        // The redraw loop starts only below KitKat, when no loop is already running and the parent
        // isn't snapping to a page.
        if (this.isRedrawing || this.parentPageController.isSnapAnimatingToPage() || SDKVersionHelper.isKitkatSDKOrGreater()) {
            return false;
        }
        return true;
    }

    private void showShadow() {
        if (this.shadow.getVisibility() != View.VISIBLE) {
            this.shadow.setVisibility(View.VISIBLE);
        }
    }

    private void startRedrawingWebView() {
        if (shouldInvalidate()) {
            post(this.invalidateRunnable);
        }
    }

    public float animateToLeft(float progress, Interpolator interpolator, float endPoint) {
        this.anims.clear();
        // endPoint 0 means this view is the page being left: it tilts up to 5 degrees and back,
        // shrinks to 0.9 and its shadow fades in.
        if (endPoint == 0.0f) {
            this.anims.add(ObjectAnimator.ofFloat(this, View.ROTATION_Y, new float[]{0.0f, 5.0f, 0.0f}));
            this.anims.add(ObjectAnimator.ofFloat(this, View.SCALE_X, new float[]{1.0f, 0.9f}));
            this.anims.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, new float[]{1.0f, 0.9f}));
            this.anims.get(0).setInterpolator(new DecelerateInterpolator(0.75f));
            this.anims.add(ObjectAnimator.ofFloat(this.shadow, View.ALPHA, new float[]{0.0f, 1.0f}));
            showShadow();
        } else {
            // Otherwise this view is the page coming in: it is placed at endPoint at full size
            // without shadow and raised above the other children.
            startRedrawingWebView();
            setX(endPoint);
            setScaleX(1.0f);
            setScaleY(1.0f);
            hideShadow();
            bringToFront();
        }
        runAnims(progress, this.interpolator);
        ensureWebViewVisibility();
        // The x for the other page's edge: width 1080 and progress 0.25 give 810.
        return (1.0f - progress) * getWidth();
    }

    public float animateToRight(float progress, Interpolator interpolator, float endPoint) {
        this.anims.clear();
        // When endPoint equals the width, this view slides linearly from the right edge to x 0,
        // unscaled and on top.
        if (endPoint == getWidth()) {
            this.anims.add(ObjectAnimator.ofFloat(this, "x", new float[]{getWidth(), 0.0f}));
            this.anims.get(0).setInterpolator(new LinearInterpolator());
            setScaleX(1.0f);
            setScaleY(1.0f);
            hideShadow();
            bringToFront();
        } else {
            // Otherwise it returns from the shrunken state: scale goes from 0.9 back to 1 while
            // the shadow fades out.
            startRedrawingWebView();
            showShadow();
            this.anims.add(ObjectAnimator.ofFloat(this, View.ROTATION_Y, new float[]{0.0f, 5.0f, 0.0f}));
            this.anims.add(ObjectAnimator.ofFloat(this, View.SCALE_X, new float[]{0.9f, 1.0f}));
            this.anims.add(ObjectAnimator.ofFloat(this, View.SCALE_Y, new float[]{0.9f, 1.0f}));
            this.anims.add(ObjectAnimator.ofFloat(this.shadow, View.ALPHA, new float[]{1.0f, 0.0f}));
            this.anims.get(0).setInterpolator(new DecelerateInterpolator(0.75f));
        }
        runAnims(progress, interpolator);
        ensureWebViewVisibility();
        // The left neighbour's x, one width left of this view: x 300 with width 1080 gives -780.
        return getX() - getWidth();
    }

    protected float getAppbarHeight() {
        return getResources().getDimension(R.dimen.appbar_height);
    }

    public void hideView() {
        super.hideView();
        // Clears any tilt left over from a transition.
        setRotationY(0.0f);
    }

    public void init(ArticleWebViewClient client) {
        super.init(client);
        // The shadow is created only after super.init has run.
        addShadow(getContext());
    }

    public void showWebView() {
        super.showWebView();
        // Clears any tilt left over from a transition, so the shown page lies flat.
        setRotationY(0.0f);
    }
}
