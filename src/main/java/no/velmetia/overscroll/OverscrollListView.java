package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;
import no.velmetia.overscroll.overscrolltranslator.SectionListFlipXTranslator;

/**
 * ListView that follows a drag past its top or bottom edge with a rubber-band transform from an
 * OverscrollTranslator, snaps back on release and bounces when a fling runs into an edge.
 */
public class OverscrollListView extends ListView {
	/**
	 * Factor of the DecelerateInterpolator; the higher it is, the sooner the rubber band flattens.
	 */
	public static final float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;
	/**
	 * In dp; multiplied by density into maxBounceBounds.
	 */
	public static final int STANDARD_BOUNCE_BOOUNDS = 200;
	/**
	 * In dp; the eased drag offset reaches this many density-scaled pixels at a pull of one screen
	 * height.
	 */
	public static final int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;

	enum MODE {
		TOP_OFFSET, NO_OFFSET, BOTTOM_OFFSET
	}

	private final Bouncer bouncer = new Bouncer();
	private OverscrollTranslator overscrollTranslator;
	private MODE scrollMode = MODE.NO_OFFSET;
	private ValueAnimator offsetAnimator;
	private float screenHeight;
	private float density;
	private float maxBounceBounds;
	private float touchSlop;
	private float touchDownY;
	/**
	 * Raw y where the current pull began; offsetY is measured from it.
	 */
	private float pullStartY;
	private float lastTouchY;
	private float offsetY;
	/**
	 * True from down to up or cancel, so overScrollBy bounces only once the finger is off.
	 */
	private boolean isBeeingDragged;

	public OverscrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverscrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverscrollListView(Context context) {
		super(context);
		init();
	}

	public interface OnTopPullListener{
		public void onPull(float offset);
	}

	public interface OnBottomPullListener{
		public void onPull(float offset);
	}

	public interface OnPullReleaseListener{
		public void onPullRelease(float offset);
	}

	private void init(){
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		density = getResources().getDisplayMetrics().density;
		maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// As in OverscrollWebView the animator is never started; it maps the pull to an eased value.
		offsetAnimator = ValueAnimator.ofFloat(0, STANDARD_OVERSCROLL_DRAG_BOUNDS * density).setDuration(10000);
		offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
		// The platform edge effect is off; the translator alone shows overscroll.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setOverscrollTranslator(new SectionListFlipXTranslator());
	}

	/**
	 * The pull as a share of screen height sets the play time, so the value flattens towards
	 * the drag bounds; the sign of the finger offset is kept.
	 */
	private float getOverscrollAmount(){
		// With screenHeight 2000, a 500 px pull gives play time 2500 of 10000, fraction 0.25,
		// eased to 1 - 0.75^3.2 ≈ 0.60, so about 48 px of the 80 px bounds at density 2.
		offsetAnimator.setCurrentPlayTime((long) (Math.abs(offsetY / screenHeight) * 10000f));
		float offsetAnimation = (Float) offsetAnimator.getAnimatedValue();
		return offsetY < 0 ? -offsetAnimation : offsetAnimation;
	}

	/**
	 * A pull starts once the finger has passed the touch slop and moves further past an edge the
	 * list cannot scroll beyond; the list gets a cancel so it drops its own scroll and press.
	 */
	private void startPullIfAtEdge(MotionEvent ev){
		float y = ev.getRawY();
		// The slop counts from the touch-down point, not from the last move.
		if(Math.abs(y - touchDownY) <= touchSlop) return;
		// Direction comes from the last move: down at a list that cannot scroll up pulls the top,
		// up at one that cannot scroll down pulls the bottom.
		if(y > lastTouchY && !canScrollList(-1)) scrollMode = MODE.TOP_OFFSET;
		else if(y < lastTouchY && !canScrollList(1)) scrollMode = MODE.BOTTOM_OFFSET;
		else return;
		// The offset counts from the position before this move, so the first pulled frame already
		// carries this move's distance.
		pullStartY = lastTouchY;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Only the list's own handling gets the cancel; the event itself goes on as a move.
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void releasePull(){
		if(scrollMode == MODE.NO_OFFSET) return;
		// The snap-back takes a positive offset at both edges.
		bouncer.pullReleaseSnapback(Math.abs(getOverscrollAmount()), this, scrollMode == MODE.TOP_OFFSET);
		// Cleared after the snap-back took its amount, since getOverscrollAmount reads offsetY.
		scrollMode = MODE.NO_OFFSET;
		offsetY = 0;
	}

	private void cancelOverscroll(){
		bouncer.cancelAnim();
		// Clears any transform left by a stopped bounce or snap-back before a new gesture.
		overscrollTranslator.cancel(0, this);
		scrollMode = MODE.NO_OFFSET;
		offsetY = 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down and up are tracked here because dispatchTouchEvent sees them even when a child
		// consumes the gesture.
		if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){
			isBeeingDragged = true;
			touchDownY = ev.getRawY();
			lastTouchY = touchDownY;
			cancelOverscroll();
		}else if(ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL){
			isBeeingDragged = false;
			releasePull();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getActionMasked() == MotionEvent.ACTION_MOVE){
			float y = ev.getRawY();
			if(scrollMode == MODE.NO_OFFSET){
				startPullIfAtEdge(ev);
			}else if(scrollMode == MODE.TOP_OFFSET ? y <= pullStartY : y >= pullStartY){
				// Back over the edge: the list scrolls on as if the finger had just come down here.
				cancelOverscroll();
				// As a down, it reaches super.onTouchEvent below, since scrollMode is now
				// NO_OFFSET.
				ev.setAction(MotionEvent.ACTION_DOWN);
			}
			// Updated on every move, so the next direction test compares with this one.
			lastTouchY = y;
			if(scrollMode != MODE.NO_OFFSET){
				// Positive at the top, negative at the bottom; getOverscrollAmount keeps the sign.
				offsetY = y - pullStartY;
				if(scrollMode == MODE.TOP_OFFSET) overscrollTranslator.translatTop(getOverscrollAmount(), this);
				else overscrollTranslator.translatBottom(getOverscrollAmount(), this);
				// Consumed: the list does not scroll while a pull is shown.
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A fling that runs into an edge passes the distance it had left in its last frame; like the
	 * siblings' speed it is capped at 35 (dp here) before dividing by 90.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only overscroll from a fling after the finger is off counts; drags are handled in
		// onTouchEvent.
		if(!isTouchEvent && !isBeeingDragged && deltaY != 0){
			// At density 2, deltaY -50 px is 25 dp: 25 / 90 * 400 ≈ 111 px; from 70 px up the cap
			// gives 35 / 90 * 400 ≈ 156 px.
			float amount = Math.min(35f, Math.abs(deltaY) / density) / 90f * maxBounceBounds;
			// A negative delta runs past the top.
			bouncer.startBouce(amount, this, deltaY < 0);
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
		this.overscrollTranslator = overscrollTranslator;
		// The bouncer uses the same translator, so bounces and drags transform the view alike.
		bouncer.setOverscrollTranslator(overscrollTranslator);
	}
}
