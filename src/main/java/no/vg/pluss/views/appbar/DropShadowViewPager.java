/*
 * A ViewPager that paints an overlay drawable over its pages and fades it in and out by animating
 * its alpha. It also swaps its private page scroller, by reflection, for one whose scroll length
 * comes from scrollDuration. The overlay starts fully transparent and is redrawn at every alpha
 * step. The scroller reads the duration as each scroll starts and then drops it to 300 ms.
 */
package no.vg.pluss.views.appbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

import no.vg.pluss.R;

public class DropShadowViewPager extends ViewPager{
        /**
         * Applies to the next page scroll only: FixedSpeedScroller resets it to 300 after each
         * scroll, so 600 ms covers only the first scroll, and setScrollDuration must be called
         * again for another long one.
         */
        private int scrollDuration = 600;
        Drawable shadow;


        public DropShadowViewPager(Context context) {
                super(context);
                createShadow();
                initScroller();
        }

        public DropShadowViewPager(Context context, AttributeSet attributes) {
                super(context, attributes);
                createShadow();
                initScroller();
        }

        /**
         * Animates the alpha over 200 ms, invalidating at each step so dispatchDraw repaints the
         * overlay at the new value; 0 is transparent and 255 is opaque.
         */
        private void alphaAnimate(int start, int end){
                ValueAnimator shadowAnimator = ValueAnimator.ofInt(start,end).setDuration(200);
                shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                    shadow.setAlpha((Integer) animation.getAnimatedValue());
                                    invalidate();
                        }
                });
                shadowAnimator.start();
        }

    private void createShadow() {
            shadow = getResources().getDrawable(R.drawable.appbar_overlay);
            // Starts invisible, so nothing shows until fadInBackground runs.
            shadow.setAlpha(0);
    }



    private void initScroller(){
        try {
            // Sets ViewPager's private scroller field by name; FixedSpeedScroller reads and resets
            // scrollDuration through this outer instance.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator(1.2F));

            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // keep the default scroller if the field can't be replaced
        }
    }


        @Override
        protected void dispatchDraw(Canvas canvas) {
               // The overlay is drawn after the children so it sits on top of them.
               super.dispatchDraw(canvas);
                // Bounds are shifted by the scroll offset because the canvas is in scrolled
                // coordinates, which keeps the overlay over the visible page.
                shadow.setBounds(getScrollX(), 0, getScrollX()+getWidth(), getHeight());
               shadow.draw(canvas);
        }

    public void fadInBackground(){
        alphaAnimate(0,255);
    }

    public void fadeOutBackground(){
        alphaAnimate(255,0);
    }



    public class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheelEnable) {
            super(context, interpolator, flywheelEnable);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Both overloads ignore the duration the pager asks for and use the current
            // scrollDuration instead.
            super.startScroll(startX, startY, dx, dy, getScrollDuration());
            scrollDuration = 300;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, getScrollDuration());
            scrollDuration = 300;
        }
    }


    public int getScrollDuration() {
        return scrollDuration;
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        shadow.setBounds(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled pager consumes no touches, so swipes do nothing.
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
