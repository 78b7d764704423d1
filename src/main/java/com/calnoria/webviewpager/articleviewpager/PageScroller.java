/*
 * Drives horizontal paging by touch: a drag moves the centered page and the neighbor it reveals,
 * and a release or cancel starts a snap that either settles on a neighbor or returns to the
 * current page. touchDown records the start point and takes the center, left and right views from
 * ArticleViewPager; touchMove turns finger travel into totalOffsetX and seeks the views; touchUp
 * picks the target page. Each snap frame steps snapBackAnimationX toward a target point until it
 * is within two pixels, when changePage centers the selected view and notifies the pager's
 * listeners. Touch is ignored while AnimateToPageHelper is animating.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.calnoria.utils.FrameRateCounter;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

public class PageScroller {
    /**
     * Caps seek progress just below a full page width.
     */
    private static final float MAX_SEEK_PERCENT = 0.9975f;
    Interpolator accelereInterpolator = new AccelerateInterpolator(1.05f);
    ArticleViewPager controller;
    Interpolator decelerateInterpolator = new DecelerateInterpolator(1.05f);
    private boolean isDragInProgress;
    /**
     * Direction of the last move that changed x; a move with the same x keeps the old value.
     */
    private boolean isSwipingToLeft;
    Interpolator linearInterpolator = new LinearInterpolator();
    ArticleView nextPageToLeft;
    ArticleView nextPageToRight;
    private AnimateToPageHelper pageScrollerAnimateToPageHelper;
    private float previousTouchX;
    ArticleView selectedPageAtCenterView;
    private ValueAnimator snapBackAnimation;
    /**
     * Virtual finger position during a snap; totalOffsetX is derived from it as touchDownX minus
     * this value.
     */
    private float snapBackAnimationX;
    private float snapBackSpeed;
    /**
     * Page selected at touch down; changePage compares it so the displayed callback fires only
     * when the page changed.
     */
    int startIndex = -1;
    int targetSelectedPageIndex;
    /**
     * Positive when the finger is left of touchDownX; the sign picks seekToLeft or seekToRight.
     */
    private float totalOffsetX;
    float touchDownX;
    float touchDragSpeed;

    public PageScroller(ArticleViewPager articleViewController, float snapbackspeed, float touchdragSpeed) {
        controller = articleViewController;
        pageScrollerAnimateToPageHelper = new AnimateToPageHelper(this, controller);
        snapBackSpeed = snapbackspeed;
        touchDragSpeed = touchdragSpeed;
    }

    /**
     * Start point chosen so that touchDownX minus it equals the offset shown at release:
     * touchDownX 500, previousTouchX 400 and speed 1.2 give 400 - (120 - 100) = 380, an offset of
     * 120.
     */
    private float calculateSnapbackStartX() {
        return previousTouchX - (((touchDownX - previousTouchX) * getTouchSlackWhenOutsideBounds()) - (touchDownX - previousTouchX));
    }

    private void callbackToOffsetChangedListenerRelase() {
        if (isScrolldOutsideLeftBounds()) {
            controller.notifyOverscrollListenersRelease(true);
        }

        if (isScrolldOutsideRightBounds()) {
            controller.notifyOverscrollListenersRelease(false);
        }
    }

    /**
     * Acts only while a snap is still running; touchDown calls it so a new touch finishes a
     * pending snap at once.
     */
    private void changePage() {
        if (snapBackAnimation != null && snapBackAnimation.isRunning()) {
            snapBackAnimation.cancel();
            controller.centerSelectedViewHideOthers();
            controller.notifyOnPageChangedListeners();
            if (startIndex != controller.getSelectedPageIndex()) {
                controller.notifyOnPageDisplayedListeners();
            }
        }
    }

    /**
     * Frame steps scale with frame time and may never land exactly on the target, hence the
     * two-pixel tolerance.
     */
    private void checkIfSnapbackIsFinished(float animationTargetPoint) {
        if (Math.abs(animationTargetPoint - snapBackAnimationX) < 2.0f) {
            changePage();
        }
    }

    private void determineSwipeDirection(MotionEvent event) {
        if (previousTouchX != event.getX()) {
            isSwipingToLeft = isSwipingToLeftMove(event);
            previousTouchX = event.getX();
        }
    }

    /**
     * Step proportional to the remaining distance, clamped to half the page width and scaled by
     * snapBackSpeed, so the snap slows as it nears the target; e.g. width 1000 clamps a remaining
     * 800 to 500.
     */
    private float getMoveAmount(float animationTargetPoint) {
        float maxSnapBack = 0.5f * selectedPageAtCenterView.getWidth();
        return Math.max(-maxSnapBack, Math.min(maxSnapBack, animationTargetPoint - snapBackAnimationX)) * snapBackSpeed;
    }

    /**
     * When the drag heads toward a side with no neighbor, finger travel is scaled by a fixed 0.7
     * instead of touchDragSpeed.
     */
    private float getTouchSlackWhenOutsideBounds() {
        if (isScrolldOutsideRightBounds() || isScrolldOutsideLeftBounds()) {
            return 0.7f;
        }
        return this.touchDragSpeed;
    }

    private boolean isLeftOffset() {
        if (totalOffsetX > 0.0f) {
            return true;
        }
        return false;
    }

    /**
     * A zero offset counts as non-left, so with no right neighbor a finger at the touch-down point
     * already reports outside left bounds.
     */
    private boolean isScrolldOutsideLeftBounds() {

        if (isLeftOffset() || nextPageToRight != null) {
            return false;
        }
        return true;
    }

    private boolean isScrolldOutsideRightBounds() {
        if (isLeftOffset() && nextPageToLeft == null) {
            return true;
        }
        return false;
    }

    private boolean isSwipingToLeftMove(MotionEvent event) {
        if (previousTouchX > event.getX()) {
            return true;
        }
        return false;
    }

    private void seekAnimation() {
        if (isLeftOffset()) {
            seekToLeft(totalOffsetX);
        } else {
            seekToRight(totalOffsetX);
        }
    }

    /**
     * Out-of-bounds drags return to center. With a positive offset the page advances only if the
     * last move was leftward; otherwise it goes to the previous page if the last move was
     * rightward, else back to center.
     */
    private void snapBackAnimateToPosition() {
        if (isScrolldOutsideLeftBounds()) {
            snapBackToCenterAnim();
        } else if (isScrolldOutsideRightBounds()) {
            snapBackToCenterAnim();
        } else if (isLeftOffset() && !isSwipingToLeft) {
            snapBackToCenterAnim();
        } else if (isLeftOffset()) {
            snapTopLeftAnim();
        } else if (isLeftOffset() || !isSwipingToLeft) {
            snapTopRightAnim();
        } else {
            snapBackToCenterAnim();
        }
    }

    private void snapBackToCenterAnim() {
        targetSelectedPageIndex = controller.getSelectedPageIndex();
        snapBackToPoint(touchDownX);
    }

    /**
     * The animator's values are not read: each frame steps snapBackAnimationX by the
     * FrameRateCounter time step, re-derives the offset and reseeks the views.
     */
    private ValueAnimator.AnimatorUpdateListener snapBackUpdateCallback(final float moveTargetPointX) {
        return new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float dt = FrameRateCounter.timeStep();
                snapBackAnimationX = snapBackAnimationX + (getMoveAmount(moveTargetPointX) * dt);
                totalOffsetX = touchDownX - snapBackAnimationX;
                seekAnimation();
                checkIfSnapbackIsFinished(moveTargetPointX);
            }
        };
    }

    private void touchDown(MotionEvent event) {
        isDragInProgress = true;
        changePage();
        startIndex = controller.getSelectedPageIndex();
        // A release before any move snaps back to center, whatever the last gesture left here.
        totalOffsetX = 0.0f;
        isSwipingToLeft = true;
        touchDownX = event.getX();
        previousTouchX = event.getX();
        selectCorrectViews();
    }

    /**
     * The offset is recomputed from touchDownX on each move, not accumulated: down at 500, now at
     * 440, speed 1 gives 60. The bounds check inside getTouchSlackWhenOutsideBounds sees the
     * offset from the previous event.
     */
    private void touchMove(MotionEvent event) {
        totalOffsetX = (touchDownX - event.getX()) * getTouchSlackWhenOutsideBounds();
        determineSwipeDirection(event);
        seekAnimation();
    }

    private void touchUp() {
        isDragInProgress = false;
        snapBackAnimateToPosition();
        callbackToOffsetChangedListenerRelase();
    }

    public void animateToPageIndex(int pageToAnimateTo) {
        pageScrollerAnimateToPageHelper.animateToPageIndex(pageToAnimateTo);
    }

    void callbackToOffsetChangedListener(float offset) {
        if (isScrolldOutsideLeftBounds()) {
            controller.notifyOverscrollListeners(offset, 0.0f);
        }

        if (isScrolldOutsideRightBounds()) {
            controller.notifyOverscrollListeners(0.0f, offset);
        }
    }

    public boolean isDragInProgress() {
        return this.isDragInProgress;
    }

    public boolean isSnapAnimatingToPage() {
        return snapBackAnimation == null ? false : snapBackAnimation.isRunning();
    }

    /**
     * Touch is dropped while a programmatic page animation runs, so a drag cannot start
     * mid-animation.
     */
    public void onTouchEvent(MotionEvent event) {
        if (!pageScrollerAnimateToPageHelper.isAnimatingToPage()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown(event);
                    return;
                case MotionEvent.ACTION_UP:
                    touchUp();
                    return;
                case MotionEvent.ACTION_MOVE:
                    touchMove(event);
                    return;
                case MotionEvent.ACTION_CANCEL:
                    // A drag that a parent view takes over ends, and the page snaps back to center.
                    isDragInProgress = false;
                    snapBackToCenterAnim();
                    callbackToOffsetChangedListenerRelase();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps the offset to a fraction of the pager width, e.g. 300 of 1000 gives 0.3; the center
     * view is driven linearly by it and the left neighbor, if any, by the rest under deceleration.
     * With no neighbor the center view's returned offset goes to overscroll listeners.
     */
    void seekToLeft(float offsetX) {
        float currentPos = Math.min(MAX_SEEK_PERCENT, offsetX / controller.getWidth());
        selectedPageAtCenterView.setX(0.0f);
        if (nextPageToRight != null) {
            nextPageToRight.hideView();
        }
        offsetX = selectedPageAtCenterView.animateToLeft(currentPos, this.linearInterpolator, 0.0f);
        if (nextPageToLeft != null) {
            nextPageToLeft.setX(0.0f);
            nextPageToLeft.animateToLeft(1.0f - currentPos, this.decelerateInterpolator, offsetX);
            return;
        }
        callbackToOffsetChangedListener(offsetX);
    }

    /**
     * Mirror of seekToLeft for negative offsets: -300 of width 1000 gives 0.3, the center view
     * gets 1 minus that from its width and the right neighbor, if any, gets the fraction under
     * acceleration.
     */
    void seekToRight(float offsetX) {
        float currentPos = Math.min(MAX_SEEK_PERCENT, (-offsetX) / controller.getWidth());
        selectedPageAtCenterView.setX(0.0f);
        if (nextPageToLeft != null) {
            nextPageToLeft.hideView();
        }
        offsetX = selectedPageAtCenterView.animateToRight(1.0f - currentPos, this.linearInterpolator, selectedPageAtCenterView.getWidth());
        if (nextPageToRight != null) {
            nextPageToRight.setX(0.0f);
            nextPageToRight.animateToRight(currentPos, this.accelereInterpolator, offsetX);
            return;
        }
        callbackToOffsetChangedListener(offsetX);
    }

    /**
     * A null neighbor marks an edge, which the bounds checks and seeks test for.
     */
    void selectCorrectViews() {
        selectedPageAtCenterView = controller.getSelectedPageView();
        nextPageToLeft = controller.getNextPageToLeftView();
        nextPageToRight = controller.getNextPageToRightView();
    }

    public void setTouchDragSpeed(float speed) {
        touchDragSpeed = speed;
    }

    /**
     * The target page is selected before the views move, so the pager index already shows the
     * outcome during the snap.
     */
    void snapBackToPoint(float moveTargetPointX) {
        controller.selectPage(targetSelectedPageIndex);
        FrameRateCounter.timeStep();
        snapBackAnimationX = calculateSnapbackStartX();
        // The 0 to 100 range only drives frame callbacks, and the 5000 ms duration bounds how long
        // a snap can run.
        snapBackAnimation = ValueAnimator.ofFloat(new float[]{0.0f, 100.0f}).setDuration(5000);
        this.snapBackAnimation.removeAllListeners();
        this.snapBackAnimation.addUpdateListener(snapBackUpdateCallback(moveTargetPointX));
        this.snapBackAnimation.start();
    }

    /**
     * Targets one page width left of touch down: touchDownX 500 and width 1000 give -500, so the
     * offset settles at 1000 on the next page.
     */
    void snapTopLeftAnim() {
        targetSelectedPageIndex = controller.getNextPageIndex();
        snapBackToPoint(touchDownX - selectedPageAtCenterView.getWidth());
    }

    /**
     * Mirror of snapTopLeftAnim: touchDownX 500 and width 1000 give 1500, settling the offset at
     * -1000 on the previous page.
     */
    void snapTopRightAnim() {
        targetSelectedPageIndex = controller.getPrevPageIndex();
        snapBackToPoint(selectedPageAtCenterView.getWidth() + touchDownX);
    }
}
