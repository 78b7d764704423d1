/*
 * Renders a page-fold transition. The article's web view is moved off screen, and its pixels are
 * drawn instead into two half-width views: one shows the page's left half and one its right half.
 * The halves rotate about their outer edges to fold shut or open. animateToLeft and animateToRight
 * are called per frame with a progress value: each anchors one half, shows the halves on first
 * use, rebuilds two rotationY animators and seeks them to that progress, then places the other
 * half against the rotated edge and returns the outer edge. Each half schedules its own next
 * repaint from onDraw, and a shadow controller is re-bound to both halves every frame.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.FoldArticleShadowController;

import java.util.ArrayList;

public class FoldArticleView extends ArticleView {
    /**
     * Shows the left half: the canvas is shifted by the web view's scroll so the visible page
     * region lands in this view, and down by the app bar height so content starts below it.
     */
    private class LeftFlipView extends View {
        public LeftFlipView(Context context) {
            super(context);
        }

        protected void onDraw(Canvas canvas) {
            canvas.translate(-webView.getScrollX(), -webView.getScrollY() + appbarHeight);
            drawViewsToFoldImage(canvas, this);
            // Queues the next repaint of this half, so drawing keeps itself going without outside
            // calls.
            invalidateImage(this);
        }
    }

    /**
     * Same as the left half but shifted a further halfOfLayoutWidth to the left, so the page's
     * right half lands at this view's origin; with a 1080 px screen the page pixel at x 540 is
     * drawn at x 0.
     */
    private class RightFlipView extends View {
        public RightFlipView(Context context) {
            super(context);
        }

        protected void onDraw(Canvas canvas) {
            canvas.translate(-halfOfLayoutWidth - webView.getScrollX(), -webView.getScrollY() + appbarHeight);
            drawViewsToFoldImage(canvas, this);
            invalidateImage(this);
        }
    }

    /**
     * Fraction of the height where both halves pivot vertically; on a 1920 px half the axis sits
     * at 1632 px.
     */
    private static final float PIVOT_Y = 0.85f;
    /**
     * Delay in milliseconds between repaints of a half when continuous redraw isn't needed.
     */
    private static final int REDRAW_IMAGES_INTERVALL = 500;
    private static final int ROTATING_VIEWS_CAMERA_DISTANCE = 60;
    private ArrayList<ObjectAnimator> anims;
    private Paint black;
    private float cameraDistance;
    private Runnable disableRedrawContinouslyRunnable;
    private float halfOfLayoutWidth;
    private LeftFlipView leftFlipView;
    /**
     * Set when the halves first appear and cleared 100 ms later by
     * disableRedrawContinouslyRunnable; while set, the halves repaint every frame once the left
     * half is rotated past 60 degrees.
     */
    private boolean redrawWebViewContinously;
    private RightFlipView rightFlipView;
    private FoldArticleShadowController shadowController;

    public FoldArticleView(Context context) {
        super(context);
        anims = new ArrayList<>();
        black = new Paint();
        disableRedrawContinouslyRunnable = new Runnable() {
            public void run() {
                redrawWebViewContinously = false;
            }
        };
    }

    public FoldArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        anims = new ArrayList<>();
        black = new Paint();
        disableRedrawContinouslyRunnable = new Runnable() {
            public void run() {
                redrawWebViewContinously = false;
            }
        };
    }

    public FoldArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        anims = new ArrayList<>();
        black = new Paint();
        disableRedrawContinouslyRunnable = new Runnable() {
            public void run() {
                redrawWebViewContinously = false;
            }
        };
    }

    // Attaches the right half to the edge of the rotated left half.
    private float bindEdgesAnimateToLeftAndGetRightEdge() {
        // getHitRect includes the view's rotation, so this rect's width is the projected width of
        // the turned left half.
        Rect leftViewRegion = new Rect();
        leftFlipView.getHitRect(leftViewRegion);
        // A zero width means the left half hasn't been laid out yet, so the right half simply sits
        // at the screen center.
        if (leftFlipView.getWidth() == 0) {
            rightFlipView.setX(halfOfLayoutWidth);
        } else {
            // The right half pivots on its right edge, so its projected left edge lies at x +
            // (half - projected width); this x puts that edge on the left half's right edge when
            // both have the same projected width. Example: half 540, left at 0 with projected
            // width 400 gives right x 260.
            rightFlipView.setX(leftViewRegion.right - (halfOfLayoutWidth - leftViewRegion.width()));
        }
        Rect rightViewRegion = new Rect();
        rightFlipView.getGlobalVisibleRect(rightViewRegion);
        shadowController.bindShadows(leftFlipView, rightFlipView, cameraDistance);
        // Window-space right edge of the right half, which the caller uses to place the
        // neighbouring page.
        return rightViewRegion.right;
    }

    /**
     * Mirror of the left-anchored case: the right half is already placed, and the left half's x is
     * set so its right edge meets the right half's projected left edge with one pixel of overlap.
     */
    private float bindEdgesAnimateToRighAndGetLeftEdge() {
        Rect rightViewRegion = new Rect();
        rightFlipView.getGlobalVisibleRect(rightViewRegion);
        leftFlipView.setX(1.0f + (rightViewRegion.left - (rightViewRegion.right - rightViewRegion.left)));
        // The rect is reused here to hold the left half's bounds, whose left edge is returned.
        leftFlipView.getGlobalVisibleRect(rightViewRegion);
        shadowController.bindShadows(leftFlipView, rightFlipView, cameraDistance);
        return rightViewRegion.left;
    }

    /**
     * Folding shut: the left half turns from 0 to 90 degrees and the right half from 0 to -90, so
     * at progress 1 both stand edge-on.
     */
    private void createAnimateToLeftList() {
        anims.clear();
        ObjectAnimator leftFlipAnim = ObjectAnimator.ofFloat(leftFlipView, "rotationY", new float[]{0.0f, 90.0f}).setDuration(ANIM_DURATION);
        ObjectAnimator rightFlipAnim = ObjectAnimator.ofFloat(rightFlipView, "rotationY", new float[]{0.0f, -90.0f}).setDuration(ANIM_DURATION);
        anims.add(rightFlipAnim);
        anims.add(leftFlipAnim);
    }

    /**
     * Unfolding: the same rotations run back to 0, so at progress 1 both halves lie flat.
     */
    private void createAnimateToRightList() {
        anims.clear();
        ObjectAnimator leftFlipAnim = ObjectAnimator.ofFloat(leftFlipView, "rotationY", new float[]{90.0f, 0.0f}).setDuration(ANIM_DURATION);
        ObjectAnimator rightFlipAnim = ObjectAnimator.ofFloat(rightFlipView, "rotationY", new float[]{-90.0f, 0.0f}).setDuration(ANIM_DURATION);
        anims.add(rightFlipAnim);
        anims.add(leftFlipAnim);
    }

    private void drawLoadingArticle(Canvas canvas) {
        if (loadingArticleView.shouldBeDrawn()) {
            canvas.translate(0.0f, webView.getScrollY());
            loadingArticleView.drawSnapshotVersion(canvas);
        }
    }

    private void drawViewsToFoldImage(Canvas canvas, View view) {
        // The live web view is skipped only while the loading placeholder is shown and not fading
        // in.
        if ((loadingArticleView.shouldBeDrawn() && loadingArticleView.isFadeInProgress()) || !loadingArticleView.shouldBeDrawn()) {
            webView.draw(canvas);
        }
        // Undoes the vertical scroll, so the black strip and the loading snapshot are placed
        // relative to the view rather than the page.
        canvas.translate(0.0f, webView.getScrollY());
        // Fills a black band of app bar height directly above the page top; at scroll 0 it covers
        // the app bar area of the half.
        canvas.drawRect(0.0f, (-appbarHeight) - webView.getScrollY(), getWidth(), -webView.getScrollY(), black);
        drawLoadingArticle(canvas);
    }

    private void ensureFoldImagesVisibility() {
        // The setup runs only on the first frame, detected by the halves not yet being visible.
        if (leftFlipView.getVisibility() != View.VISIBLE) {
            leftFlipView.setVisibility(View.VISIBLE);
            rightFlipView.setVisibility(View.VISIBLE);
            shadowController.showShadows();
            leftFlipView.invalidate();
            rightFlipView.invalidate();
            // The loading view and the web view are pushed to the right, to twice this view's
            // height, so only the halves show; their pixels still reach the halves through draw
            // calls.
            loadingArticleView.setX(getHeight() * 2);
            redrawWebViewContinously = true;
            postDelayed(disableRedrawContinouslyRunnable, 100);
        }
        // Only moves the web view when it sits at x 0, so a web view already moved elsewhere stays
        // put.
        if (webView.getX() == 0.0f) {
            webView.setX(getHeight() * 2);
        }
    }

    private void invalidateImage(View image) {
        // No repaint is scheduled for an offline page, so the halves keep their last image.
        if (isWebpageOffline) {
            return;
        }
        if (shouldRedrawContinously()) {
            image.invalidate();
        } else {
            image.postInvalidateDelayed(REDRAW_IMAGES_INTERVALL);
        }
    }

    private void seekProgress(float progress, Interpolator interpolator) {
        for (ObjectAnimator anim : anims) {
            anim.setInterpolator(interpolator);
            // The animators are never started; setting the play time applies the value for that
            // point directly, so progress 0.5 seeks to half of ANIM_DURATION.
            anim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
    }

    private void setupPivotPoints() {
        // The left half pivots on its left edge and the right half on its right edge (its width is
        // halfOfLayoutWidth), so their inner edges swing while the outer ones stay fixed.
        leftFlipView.setPivotX(0.0f);
        rightFlipView.setPivotX(halfOfLayoutWidth);
        leftFlipView.setPivotY(this.leftFlipView.getHeight() * PIVOT_Y);
        rightFlipView.setPivotY(this.rightFlipView.getHeight() * PIVOT_Y);
    }

    private boolean shouldRedrawContinously() {
        // Continuous when the web view asks for it, when a fade-in runs during a drag, while the
        // loading placeholder is shown, or during the first 100 ms once the left half is past 60
        // degrees.
        if (webView.needsContinouslUpdateAnimation() || (loadingArticleView.isFadeInProgress() && parentPageController.isDragInProgress()) || loadingArticleView.shouldBeDrawn() || (redrawWebViewContinously && leftFlipView.getRotationY() > 60.0f)) {
            return true;
        }
        return false;
    }

    void addViewsToLayout() {
        // Only runs when the views aren't added yet, so repeated calls add nothing.
        if (areViewsNotInLayout()) {
            RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(webView, webViewLayout);
            webViewLayout.setMargins(0, (int) appbarHeight, 0, 0);
            addView(loadingArticleView, webViewLayout);
            // Both halves share one half-width params object; the right half is added first so the
            // left half draws above it, and the shadows, added last, draw above both.
            RelativeLayout.LayoutParams leftFlipLayout = new RelativeLayout.LayoutParams((int) halfOfLayoutWidth, LayoutParams.MATCH_PARENT);
            addView(rightFlipView, leftFlipLayout);
            addView(leftFlipView, leftFlipLayout);
            shadowController = new FoldArticleShadowController();
            shadowController.addShadows(this, halfOfLayoutWidth);
        }
    }

    public float animateToLeft(float progress, Interpolator interpolator, float endPoint) {
        // The left half is anchored at endPoint and the right half follows it.
        leftFlipView.setX(endPoint);
        ensureFoldImagesVisibility();
        setupPivotPoints();
        createAnimateToLeftList();
        seekProgress(progress, interpolator);
        return bindEdgesAnimateToLeftAndGetRightEdge();
    }

    public float animateToRight(float progress, Interpolator interpolator, float endPoint) {
        // The right half's right edge is anchored at endPoint: endPoint 1080 with half 540 gives x
        // 540.
        rightFlipView.setX(endPoint - halfOfLayoutWidth);
        ensureFoldImagesVisibility();
        setupPivotPoints();
        createAnimateToRightList();
        seekProgress(progress, interpolator);
        return bindEdgesAnimateToRighAndGetLeftEdge();
    }

    void createImageViews() {
        leftFlipView = new LeftFlipView(getContext());
        rightFlipView = new RightFlipView(getContext());
        // A hardware layer keeps the 3D rotation cheap.
        leftFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightFlipView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Camera distance grows with the screen width: 1080 px gives 64800.
        cameraDistance = ((float) getResources().getDisplayMetrics().widthPixels) * ROTATING_VIEWS_CAMERA_DISTANCE;
        rightFlipView.setCameraDistance(cameraDistance);
        leftFlipView.setCameraDistance(cameraDistance);
    }

    protected float getAppbarHeight() {
        return getResources().getDimension(R.dimen.appbar_height);
    }

    void hideFoldViews() {
        // Only acts while the halves are visible, so the halves and the shadows are hidden once
        // per fold.
        if (leftFlipView.getVisibility() == View.VISIBLE) {
            leftFlipView.setVisibility(View.GONE);
            rightFlipView.setVisibility(View.GONE);
            shadowController.hideShadows();
        }
    }

    public void init(ArticleWebViewClient client) {
        // Half the screen width, e.g. 540 for 1080 px; it sizes and offsets the halves, so it must
        // be set before they are laid out or drawn.
        halfOfLayoutWidth = getResources().getDisplayMetrics().widthPixels / 2.0f;
        black.setColor(Color.BLACK);
        super.init(client);
    }

    public void updateWebViewContinously(long intervallInMilliSec) {
        webView.updateContinouslyForPeriod(intervallInMilliSec);
    }
}
