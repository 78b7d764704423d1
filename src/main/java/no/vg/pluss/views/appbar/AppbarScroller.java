/*
 * Turns vertical drags into an open/close animation of a folding panel above an appbar. The panel,
 * the appbar and the view below move together, driven by one progress value where 0 is closed and
 * 1 is open. A down event records the start point and whether the panel began hidden, and each
 * move maps finger distance to progress and seeks three paused ObjectAnimators to it. On lift, a
 * short tap toggles the panel and a drag snaps it to the nearer end; touches are ignored until the
 * snap comes within 2 px of its target.
 */
package no.vg.pluss.views.appbar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.calnoria.utils.FrameRateCounter;
import com.calnoria.utils.SDKVersionHelper;

import no.vg.pluss.utils.CubicInterpolator;
import no.vg.pluss.utils.EasingType;

public class AppbarScroller {

    public static final int ANIMATE_CONTROLLED_OPEN_CLOSE_DURATION = 590;
    private final static int ANIM_DURATION = 10000; // very long becuse its just a timer
    /**
     * Minimum fling speed in dp per second; onFling multiplies it by screen density, so on a
     * density-2 screen flings slower than 600 px per second are ignored.
     */
    private final static int MIN_AMOUNT_TO_FLING_DPI = 300;


    private MultiFoldableLinearLayout multiFlipView;
    private View viewBelowAppbar;
    private View appbar;
    /**
     * Shared by the drag snap and the eased tap animation, so starting either one cancels
     * whichever is running.
     */
    private ValueAnimator snapBackAnimation;
    /**
     * The appbar y the current snap or eased animation has reached; divided by the panel height it
     * gives the progress passed to createOpenCloseAnim.
     */
    private float snapBackAnimationYCoord;
    private Interpolator interpolator = new LinearInterpolator();
    private float touchDownY;
    private boolean animationStartedClosed;
    /**
     * Sum of absolute per-move distances, so moving the finger up and down counts toward leaving
     * tap range even if it ends where it began.
     */
    private float totalYMove;
    private float lastY;
    /**
     * Start y minus current y: positive when the finger has moved up, negative when it has moved
     * down.
     */
    private float totalOffsetY;
    /**
     * True from finger lift until the snap finishes; while it is set, onTouchEvent drops every
     * event, including a new down.
     */
    private boolean isSnappingToPosition = false;
    private GestureDetector flingGestureDetector = new GestureDetector(new FlingDetector());




    public AppbarScroller(MultiFoldableLinearLayout multiFlipView, View appbar, View viewBelowAppbar) {
        this.multiFlipView = multiFlipView;
        this.appbar = appbar;
        this.viewBelowAppbar = viewBelowAppbar;
    }


    /**
     * Runs after the switch in onTouchEvent, so on a fast lift its snap replaces the one
     * snapSeekAnimToPosition just started, because snapBackToPoint cancels the running animator
     * first.
     */
    class FlingDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) < MIN_AMOUNT_TO_FLING_DPI * multiFlipView.getResources().getDisplayMetrics().density) {
                return false;
            }

            // A negative velocity is an upward fling, which closes the panel by sending the appbar
            // to y 0; a downward fling opens it fully.
            if (velocityY < 0) {
                snapBackToPoint(0);
            } else {
                snapBackToPoint(multiFlipView.getHeight());
            }
            return false;
        }
    }



    /**
     * Eases the appbar from its current y to toY over 590 ms after a 50 ms delay, using the shared
     * animator; each frame's value becomes progress in the update listener.
     */
    private void animateControlledToPoint(float toY) {
        cancelSnapBackAnim();
        snapBackAnimation = ValueAnimator.ofFloat(appbar.getY(), toY).setDuration(ANIMATE_CONTROLLED_OPEN_CLOSE_DURATION);
        snapBackAnimation.removeAllListeners();
        snapBackAnimation.setInterpolator(new CubicInterpolator(EasingType.Type.INOUT));
        snapBackAnimation.addUpdateListener(getAnimateToPoinUpdateLIstener(toY));
        snapBackAnimation.setStartDelay(50);
        snapBackAnimation.start();
    }


    /**
     * Listeners are removed before the cancel so the old animator cannot run another update that
     * would move the views or end the snap.
     */
    private void cancelSnapBackAnim() {
        if (snapBackAnimation != null) {
            snapBackAnimation.removeAllListeners();
            snapBackAnimation.cancel();
        }
    }

    /**
     * Called every frame; once within 2 px of the target it stops the animator, ends the panel's
     * animating mode, settles the layout and lets touches through again.
     */
    private void checkIfSnapbackIsFinished(float endVal) {
        if (Math.abs(endVal - snapBackAnimationYCoord) < 2) {
            cancelSnapBackAnim();
            multiFlipView.setAnimating(false);
            panelClosed();
            isSnappingToPosition = false;
        }
    }

    private void checkIfStaredClosedAndShowViews() {
        if (multiFlipView.getVisibility() != View.VISIBLE) {
            multiFlipView.setVisibility(View.VISIBLE);
            animationStartedClosed = true;
        } else {
            animationStartedClosed = false;
        }
    }

    /**
     * Builds fresh, unstarted animators and sets their play time, which writes the y values
     * directly. With linear timing over 10000 ms, progress 0.3 seeks to about 3000 ms, so for a
     * 400 px panel the appbar sits near 120 px and the panel near -280 px.
     */
    private void createOpenCloseAnim(float progress) {
        ObjectAnimator appbarAnim = ObjectAnimator.ofFloat(appbar, "y", 0, multiFlipView.getHeight()).setDuration(ANIM_DURATION);
        ObjectAnimator multiFlipViewAnim = ObjectAnimator.ofFloat(multiFlipView, "y", -multiFlipView.getHeight(), 0).setDuration(ANIM_DURATION);
        ObjectAnimator viewBelowAppbarAnim = ObjectAnimator.ofFloat(viewBelowAppbar, "y", 0, getHeightBelowAppbar()).setDuration(ANIM_DURATION);

        for (ObjectAnimator anim : new ObjectAnimator[]{appbarAnim, multiFlipViewAnim, viewBelowAppbarAnim}) {
            anim.setInterpolator(interpolator);
            anim.setCurrentPlayTime(((long) (ANIM_DURATION * progress)) + 10);
        }
        multiFlipView.seekToProgressInPercent(progress);
    }



    private AnimatorUpdateListener getAnimateToPoinUpdateLIstener(final float endVal) {
        return new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                snapBackAnimationYCoord = (Float) animation.getAnimatedValue();
                // Appbar y over panel height: for a 400 px panel, y 100 gives progress 0.25.
                float progress = snapBackAnimationYCoord / multiFlipView.getHeight();
                createOpenCloseAnim(progress);
                checkIfSnapbackIsFinished(endVal);
            }
        };
    }



    /**
     * When the panel began hidden, 7 dp is added to the touch-down y, so the finger must move that
     * far down before totalOffsetY turns negative and seeking starts; at density 2 that is 14 px.
     */
    private float getExtraOffsetToPreventAppbarToJumpWhenScollingSideways() {
        if (animationStartedClosed) {
            return 7 * appbar.getResources().getDisplayMetrics().density;
        }
        return 0;
    }


    private boolean isScrolledInTopHalf() {
        if ( appbar.getY() < multiFlipView.getHeight()/2){
            return true;
        }else{
            return false;
        }
    }

    private boolean isSingleClick() {
        if(totalYMove < 70 * multiFlipView.getResources().getDisplayMetrics().density){
            return true;
        }
        return false;
    }

    private void onTouchMove(MotionEvent event) {
        totalYMove += Math.abs(event.getY() - lastY);
        lastY = event.getY();

        totalOffsetY = touchDownY - event.getY();
        seekAnimation();

    }

    /**
     * A panel more than 10 px above its resting place counts as closed: it is hidden and its
     * parent wraps its content; otherwise the parent fills its container.
     */
    private void panelClosed() {
        if (multiFlipView.getY() < -10) {
            multiFlipView.setVisibility(View.GONE);
            ((View)multiFlipView.getParent()).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }else{
            ((View)multiFlipView.getParent()).setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT) );

        }
    }





    private void resetTouchCoordinates(MotionEvent event) {
        touchDownY = event.getY() + getExtraOffsetToPreventAppbarToJumpWhenScollingSideways();
        totalYMove = 0;
        lastY = event.getY();
    }

    /**
     * Only a drag away from the starting state seeks: a panel that began hidden follows downward
     * drags and an open one follows upward drags, while the opposite direction leaves the views in
     * place.
     */
    private void seekAnimation() {
        if (animationStartedClosed && totalOffsetY < 0) {
            seekTranslateVerticalAnim(totalOffsetY);
        } else if (!animationStartedClosed && totalOffsetY > 0) {
            seekTranslateVerticalReversed(totalOffsetY);
        }
    }

    /**
     * Opening: drag distance over panel height, clamped to 0..1, so a 200 px drag on a 400 px
     * panel gives 0.5.
     */
    private void seekTranslateVerticalAnim(float yOffset) {
        createOpenCloseAnim(Math.min(Math.max(Math.abs(yOffset / multiFlipView.getHeight()), 0), 1));
    }

    /**
     * Closing: the same fraction subtracted from 1, so a 100 px upward drag on a 400 px panel
     * gives 0.75.
     */
    private void seekTranslateVerticalReversed(float yOffset) {
        createOpenCloseAnim(1 - Math.min(Math.max(Math.abs(yOffset / multiFlipView.getHeight()), 0), 1));
    }

    private void setupMultifliViewForAnimation() {
        multiFlipView.setAnimating(true);
        multiFlipView.invalidate();
    }

    /**
     * The 0-to-100 range is never read; the animator only supplies frames for up to 5000 ms, while
     * the update callback moves the coordinate itself.
     */
    private void snapBackToPoint(float target) {
        cancelSnapBackAnim();
        FrameRateCounter.timeStep();
        snapBackAnimationYCoord = appbar.getY();
        snapBackAnimation = ValueAnimator.ofFloat(0, 100).setDuration(ANIM_DURATION / 2);
        snapBackAnimation.removeAllListeners();
        snapBackAnimation.addUpdateListener(snapBackUpdateCallback(target));
        snapBackAnimation.start();
    }


    private AnimatorUpdateListener snapBackUpdateCallback(final float endVal) {
        return new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float time = FrameRateCounter.timeStep();
                // Each frame covers a share of the remaining gap equal to 10 times the
                // FrameRateCounter step; a step of 0.05 closes half the gap, so the motion slows
                // as it nears endVal.
                snapBackAnimationYCoord += (endVal - snapBackAnimationYCoord) * (10 * time);
                float progress = snapBackAnimationYCoord / multiFlipView.getHeight();
                createOpenCloseAnim(progress);
                checkIfSnapbackIsFinished(endVal);
            }
        };
    }

    private void snapSeekAnimToPosition() {
        isSnappingToPosition = true;

        if(isSingleClick()){
            singleClick();

        }else if (isScrolledInTopHalf()){
            snapToTop();
        }else{
            snapToBottom();
        }
    }

    private void snapToBottom() {
        snapBackToPoint(multiFlipView.getHeight());
    }

    private void snapToTop() {
        snapBackToPoint(0);
    }

    /**
     * On Jelly Bean and later, the view below slides to one pixel past the panel height; on older
     * versions its animator runs from 0 to 0.
     */
    private float getHeightBelowAppbar() {
        return (SDKVersionHelper.isJellyBeanSDKOrGreater() ? multiFlipView.getHeight() + 1 : 0);
    }


    public boolean didAnimationStartClosed(){
        return animationStartedClosed;
    }


    /**
     * Returns false only while a snap runs; otherwise every event is consumed and also passed to
     * the fling detector.
     */
    public boolean onTouchEvent(MotionEvent event){
        if (isSnappingToPosition) {
            return false;
        }


        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                snapSeekAnimToPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        flingGestureDetector.onTouchEvent(event);
        return true;
    }


    public void onTouchDown(MotionEvent event) {
        checkIfStaredClosedAndShowViews();
        cancelSnapBackAnim();
        resetTouchCoordinates(event);
        setupMultifliViewForAnimation();
    }


    /* Toggles the appbar open/closed with a controlled animation, separate from the
       snapback used by the fling detector. */
    public void singleClick() {
        setupMultifliViewForAnimation();
        // Here the top half means nearer to closed, so a tap opens a mostly closed panel and
        // closes a mostly open one.
        if (isScrolledInTopHalf()){
            animateControlledToPoint(multiFlipView.getHeight());
        } else{
            animateControlledToPoint(0);
        }
    }

    /**
     * Unlike singleClick, this neither puts the panel into animating mode nor sets the snapping
     * flag, so touches still reach onTouchEvent while it runs, and a new press cancels it.
     */
    public void closeAppbar() {
        this.animateControlledToPoint(0);
    }

    public void setAnimationStartedClosed(boolean value){
        animationStartedClosed = value;
    }
}
