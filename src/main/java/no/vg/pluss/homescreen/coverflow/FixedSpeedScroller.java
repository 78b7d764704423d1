package no.vg.pluss.homescreen.coverflow;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Scroller injected into ScaleFlow so that flings end centred on an item, or bounce at either end
 * when fast enough.
 */
public class FixedSpeedScroller extends OverScroller {

	ScaleFlow scrollView;
	
    public FixedSpeedScroller(Context context, Interpolator interpolator, ScaleFlow view) {
        super(context, interpolator);
        this.scrollView = view;

    }

    
	/**
	 * Velocity is converted to dips so the bounce threshold feels the same at every density; for
	 * example 3000 px/s at density 3.0 is 1000 dip/s, which does not bounce.
	 */
	private boolean isEnoughVelocityToBounce(int velocityX) {
		final float density = scrollView.getResources().getDisplayMetrics().density;
		final float velocityInDip =  velocityX/density;
		
		//TODO: add pref. the higher the needed value, the harder it is to bounce from one item to the first/last
		return Math.abs(velocityInDip) > 1000.0f;
	}
	
	/**
	 * True only when the snapped target is exactly the leftmost scroll position or exactly the
	 * rightmost, which is the container width minus the view width.
	 */
	private boolean isFlingingToFirstOrLastItem(int targetPosX) {

		if (targetPosX == 0) return true;
		else if ((scrollView.getChildAt(0).getMeasuredWidth() - scrollView.getWidth()) == targetPosX) return true;
		else return false;
	}
    
    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     *
     * @param startX Initial point of the scroll.
     * @param startY Initial point of the scroll.
     * @param velocityX Initial velocity of the fling (X) measured in pixels per
     * second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per
     * second
     * @param minX Minimum X value. The scroller will not scroll past this
     * point.
     * @param maxX Maximum X value. The scroller will not scroll past this
     * point.
     * @param minY Minimum Y value. The scroller will not scroll past this
     * point.
     * @param maxY Maximum Y value. The scroller will not scroll past this
     * point.
     * @param overX Overfling range. If > 0, horizontal overfling in either
     * direction will be possible.
     * @param overY Overfling range. If > 0, vertical overfling in either
     * direction will be possible.
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {

        
        // Target is the leftMargin of the item nearest to the current scroll plus velocityX/5, so
        // the startScroll calls below end centred on an item.
        int pos = this.scrollView.getTargetViewPosition(velocityX);

        // a fast fling to the first or last item keeps a real fling so it can bounce; otherwise snap to the target item
        if (isFlingingToFirstOrLastItem(pos) && isEnoughVelocityToBounce(velocityX)) {
            // The fling is damped to 75% so the bounce past the end stays short.
            super.fling(startX, startY, (int) (velocityX * 0.75f), velocityY, minX, maxX, minY, maxY, overX, overY);
        } else {

            // Both branches are identical; the duration is |velocityX|/11 clamped to 600..1700 ms,
            // so 8800 px/s gives 800 ms and 2000 px/s gives 600 ms.
            if (velocityX > 0) {
            	startScroll(startX, startY, pos - startX, 0, Math.min(1700, Math.max(600, Math.abs(velocityX / 11))));
            } else {
            	startScroll(startX, startY, pos - startX, 0, Math.min(1700, Math.max(600, Math.abs(velocityX / 11))));
            }
        }
    }
}
