/*
 * Slides a view out of sight while content scrolls down and back while it scrolls up. It compares
 * each scroll offset with the previous one and animates translationY over 200 ms. Mode sets the
 * exit direction: up by the view's height for TOP, down for BOTTOM.
 */
package no.vg.pluss.utils;

import android.animation.ObjectAnimator;
import android.view.View;

import no.velmetia.overscroll.OnScrollListener;

public class HideViewScrollListener implements OnScrollListener {
    private Mode hideMode;
    private View hideView;
    float lastScrollY = 0;
    ObjectAnimator hideViewAnim;
    ObjectAnimator showViewAnim;


    public HideViewScrollListener(View hideView, Mode hideMode){
        this.hideView = hideView;
        this.hideMode = hideMode;
    }

    public enum Mode {
        TOP, BOTTOM
    }

    private int getHideValue(){
        if (hideMode == Mode.TOP){
            return -hideView.getHeight();
        }
        return hideView.getHeight();

    }

    private void hideView(){
        // A hide starts on the first call, or when the view is off the hidden offset and no hide
        // is running; && binds tighter than ||.
        if (hideViewAnim == null || hideView.getTranslationY() != getHideValue() && !hideViewAnim.isRunning()) {
            hideViewAnim = ObjectAnimator.ofFloat(hideView, View.TRANSLATION_Y, getHideValue()).setDuration(200);
            hideViewAnim.start();
        }
    }

    public void showView(){
        if (showViewAnim == null || hideView.getTranslationY() != 0 && !showViewAnim.isRunning()){
            showViewAnim = ObjectAnimator.ofFloat(hideView, View.TRANSLATION_Y, 0f).setDuration(200);
            showViewAnim.start();
        }
    }



    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        if ((float)y < lastScrollY){
            showView();
        }
        else if ((float)y > lastScrollY) {
            hideView();
        }
        // Equal offsets trigger nothing, and the offset is stored on every call, so the direction
        // is judged step by step.
        lastScrollY = (float)y;
    }
}
