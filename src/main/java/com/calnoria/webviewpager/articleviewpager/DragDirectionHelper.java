/*
 * Sums the absolute horizontal and vertical distance a pointer travels from touch down, so callers
 * can tell once enough movement exists whether a drag is mainly vertical. resetDistanceOnTouchDown
 * must see each ACTION_DOWN to zero the sums and set the reference point before calcDragDistance
 * is fed later events. The lock flags are only held for callers, except that a set scroll lock
 * makes both threshold checks return false.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.view.MotionEvent;

public class DragDirectionHelper {
    private static final int MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK = 24;
    private static final int MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR = 20;
    private boolean isScrollLocked = false;
    private boolean isVerticalLocked = false;
    private float lastX;
    private float lastY;
    private float xDistance;
    private float yDistance;

    public void calcDragDistance(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();

        // Back-and-forth motion still counts: moving right 10 then left 10 adds 20 to xDistance
        // though the net move is zero.
        xDistance = xDistance + Math.abs(currentX - lastX);
        yDistance = yDistance + Math.abs(currentY - lastY);

        lastX = currentX;
        lastY = currentY;
    }

    public boolean isDraggedEnoughToDetermineDirection() {
        // True once either axis exceeds 24, e.g. xDistance 25 and yDistance 3, unless scrolling is
        // locked.
        if ((xDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK || yDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK) == false || isScrollLocked) {
            return false;
        }
        return true;
    }

    public boolean isDraggedEnoughToDetermineDirectionForAppbar() {
        if ((xDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR || yDistance > MIN_DRAG_DISTANCE_BEFORE_DIRECTION_LOCK_APPBAR) == false || isScrollLocked) {
            return false;
        }
        return true;
    }

    public boolean isScrollLocked() {
        return this.isScrollLocked;
    }

    public boolean isVerticalLocked() {
        return this.isVerticalLocked;
    }

    /**
     * Equal distances count as horizontal.
     */
    public boolean isverticalSwipe() {
        if (xDistance < yDistance) {
            return true;
        }
        return false;
    }

    public void resetDistanceOnTouchDown(MotionEvent ev) {
        // Any other action leaves the state unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            xDistance = 0.0f;
            yDistance = 0.0f;
            lastX = ev.getX();
            lastY = ev.getY();
            setScrollLocked(false);
        }
    }

    public void setScrollLocked(boolean isScrollLocked) {
        this.isScrollLocked = isScrollLocked;
    }

    public void setVerticalLocked(boolean isVerticalLocked) {
        this.isVerticalLocked = isVerticalLocked;
    }
}
