/*
 * Wraps a HorizontalScrollView with rubber-band overscroll. While a finger drags past either end,
 * the drag distance is mapped through a decelerating animator curve and applied by an
 * OverscrollTranslator, and the pull listeners receive the same amount. dispatchTouchEvent records
 * the touch-down point and the drag offset; onTouchEvent then decides, for each event, whether the
 * content is at an edge and which MODE applies. A Bouncer animates bounces and snapbacks using the
 * same translator and listeners. Scroll speed is sampled on every scroll change and sets how far a
 * fling past an edge bounces.
 */
package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import no.velmetia.overscroll.overscrolltranslator.HorizontalOffsetTranslator;
import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

public class HorizontalOverscrollScrollView extends HorizontalScrollView {
	/**
	 * Strength passed to the DecelerateInterpolator; higher values make the drag curve flatten
	 * sooner.
	 */
	public static final float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;

	/**
	 * Both bounds are in dp and are multiplied by the display density in initDimensions.
	 */
	public static final int STANDARD_BOUNCE_BOOUNDS = 200;
	public static final int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;

	enum MODE {
		TOP_OFFSET, NO_OFFSET, BOTTOM_OFFSET
	}

	private OverscrollListView.OnBottomPullListener onBottomPullListener;
	private OverscrollTranslator overscrollTranslator;
	private final Bouncer bouncer = new Bouncer();
	private MODE scrollMode = MODE.NO_OFFSET;
	private OverscrollListView.OnTopPullListener onTopPullListener;
	private float touchDownX;
	private OverscrollListView.OnPullReleaseListener onPullReleaseListener;

	private float screenHeight;
	private float density;
	private float maxBounceBounds;

	/**
	 * Horizontal raw-pixel distance of the finger from touchDownX; a negative value means a drag
	 * to the left, which onTouchEvent pairs with the end edge.
	 */
	private float offsetX;
	private ValueAnimator offsetAnimator;
	private float lastScrollX = 0;
	/**
	 * speed lags one scroll change behind nextScrollSpeed, so a bounce uses the previous sample.
	 */
	private float speed = 0;
	private float nextScrollSpeed;
	private boolean isBeeingDragged;

	/*
	 * Constructors
	 */

	public HorizontalOverscrollScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public HorizontalOverscrollScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HorizontalOverscrollScrollView(Context context)
	{
		super(context);
		init();
	}

	/*
	 * PRIVATE METHODS
	 */

	private void calculateScrollSpeed()
	{
		if (getChildCount() == 0)
		{
			return;
		}

		// Example: moving 20 px at density 2 during a 0.016 s step gives 10 dp / 0.016 = 625 dp/s,
		// then 625/200 = 3.125 is stored for the next call. The sample only updates when the
		// position actually changed, so a repeated callback at the same X keeps the last value.
		speed = nextScrollSpeed;
		float dx = Math.abs((lastScrollX - getScrollX()) / density);
		dx /= FrameRateCounter.timeStep();

		if (lastScrollX != getScrollX())
		{
			nextScrollSpeed = dx;
			nextScrollSpeed /= 200;
		}
		lastScrollX = getScrollX();
	}

	private void cancelScrollWhenDragging(MotionEvent e)
	{
		// The 4 dp threshold lets small finger jitter at an edge still reach the scroll view as a
		// normal move.
		if (Math.abs(offsetX) > 4 * density)
		{
			// Cancel event
			e.setAction(MotionEvent.ACTION_CANCEL);

		}
	}

	private void cancelOverscroll()
	{
		offsetX = 0;
		overscrollTranslator.cancel(0, this);
		cancelPull();
	}

	private void cancelPull()
	{
		bouncer.cancelAnim();
		if (onBottomPullListener != null)
			onBottomPullListener.onPull(0);
		if (onTopPullListener != null)
			onTopPullListener.onPull(0);
	}

	private float getFlingAmount()
	{
		// Example: at density 2, maxBounceBounds is 400 px. A speed of 10 gives 10/90 of it, about
		// 44 px, and any speed of 35 or more is capped at 35/90, about 156 px.
		float speedAlpha = Math.min(35, speed) / 90;
		return maxBounceBounds * speedAlpha;
	}

	private float getOverscrollAmount()
	{

		// Seeks the animator rather than running it: the drag as a fraction of the screen height
		// becomes a play time, and the interpolated value is read back. Example: 480 px of a 1920
		// px screen is 0.25, so 2500 ms, which DecelerateInterpolator(1.6) maps to 1 - 0.75^3.2 ≈
		// 0.60 of the maximum, about 48 px at density 2.
		float relativeX = Math.abs(offsetX / screenHeight);
		offsetAnimator.setCurrentPlayTime((long) (10000 * relativeX));
		float effectiveX = (Float) offsetAnimator.getAnimatedValue();

		// The curve only yields positive values, so the sign of the drag direction is put back
		// here.
		if (offsetX < 0)
		{
			effectiveX = -effectiveX;
		}

		return effectiveX;
	}

	private void init()
	{
		// Dimensions must come first, because setMaxOverscrollBounds reads density and creates the
		// offsetAnimator that getOverscrollAmount needs.
		initDimensions();
		// Turns off the platform edge glow, so only the translator's offset shows the overscroll.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		overscrollTranslator = new HorizontalOffsetTranslator();
		bouncer.setOverscrollTranslator(overscrollTranslator);

	}

	private void initDimensions()
	{
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		density = getResources().getDisplayMetrics().density;
		maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
		setMaxOverscrollBounds(STANDARD_OVERSCROLL_DRAG_BOUNDS * density);
	}

	private void invokeBottomOverscroll()
	{
		float effectiveX = getOverscrollAmount();

		overscrollTranslator.translatBottom(effectiveX, this);

		if (onBottomPullListener != null)
		{
			onBottomPullListener.onPull(effectiveX);
		}
	}

	private void invokePullRelease()
	{

		float effectiveX = getOverscrollAmount();
		// At the start edge the snapback gets the positive amount and the start flag; otherwise
		// the amount is negated for the end edge.
		if (isScrolledToStart())
		{
			bouncer.pullReleaseSnapback(effectiveX, this, true);
		}
		else
		{
			bouncer.pullReleaseSnapback(-effectiveX, this, false);
		}
		if (onPullReleaseListener != null)
		{
			onPullReleaseListener.onPullRelease(effectiveX);
		}

	}

	private void invokeTopOverscroll()
	{
		float effectiveX = getOverscrollAmount();

		overscrollTranslator.translatTop(effectiveX, this);

		if (onTopPullListener != null)
		{
			onTopPullListener.onPull(effectiveX);
		}
	}

	private void setScrollMode(MODE newMode)
	{
		// The snapback runs only when the view leaves NO_OFFSET for another mode while no finger
		// is down; any other change just records the new mode.
		if (newMode != scrollMode && scrollMode == MODE.NO_OFFSET && !isBeeingDragged)
		{
			invokePullRelease();
		}
		scrollMode = newMode;

	}

	/*
	 * PUBLIC CLASS SPECIFIC METHODS
	 */

	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{

		// State is updated before super, so onTouchEvent, reached through the superclass dispatch,
		// already sees this event's offsetX. A new touch also clears any running bounce and
		// translation.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			isBeeingDragged = true;
			touchDownX = e.getRawX();
			cancelOverscroll();
		}
		else
			if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
			{
				isBeeingDragged = false;
				setScrollMode(MODE.NO_OFFSET);
			}
			else
				if (e.getAction() == MotionEvent.ACTION_MOVE)
				{
					offsetX = e.getRawX() - touchDownX;
				}

		super.dispatchTouchEvent(e);
		// Always reports the event as handled, whatever the superclass returned.
		return true;
	}

	public OverscrollTranslator getOverscrollTranslator()
	{
		return overscrollTranslator;
	}

	public boolean isScrolledToEnd()
	{
		// Assumes at least one child. Returns true once the scroll offset covers the child's extra
		// width beyond this view.
		return getChildAt(0).getWidth() - getWidth() <= Math.abs(getScrollX()) ? true : false;
	}

	public boolean isScrolledToStart()
	{
		if (getChildCount() == 0 || getScrollX() == 0)
		{
			return true;
		}
		return false;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// The start edge is checked first, so a child narrower than the view, where scrollX stays
		// 0, bounces as the start.
		if (!isBeeingDragged && isScrolledToStart())
		{
			bouncer.startBouce(getFlingAmount(), this, true);
		}
		else if (!isBeeingDragged && isScrolledToEnd()) {
			bouncer.startBouce(getFlingAmount(), this, false);
		}
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// Samples the speed on each scroll change, so a later fling past an edge has a recent
		// value.
		calculateScrollSpeed();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A leftward drag at the end edge. The first such event only moves touchDownX to the
		// current point, so the rubber band is measured from where the edge was reached rather
		// than from the original touch-down; later events apply the overscroll.
		if (isScrolledToEnd() && offsetX < 0)
		{

			if (scrollMode == MODE.NO_OFFSET)
			{
				touchDownX = event.getRawX();
			}
			else
			{
				invokeBottomOverscroll();
			}
			// After this, later events in this branch take the overscroll path, because the mode
			// is no longer NO_OFFSET.
			setScrollMode(MODE.TOP_OFFSET);
			cancelScrollWhenDragging(event);
			super.onTouchEvent(event);

		}
		else
			if (isScrolledToStart() && offsetX > 0)
			{

				if (scrollMode == MODE.NO_OFFSET)
				{
					touchDownX = event.getRawX();
				}
				else
				{
					invokeTopOverscroll();
				}
				setScrollMode(MODE.BOTTOM_OFFSET);
				cancelScrollWhenDragging(event);
				super.onTouchEvent(event);

			}
			else
			{
				// Moving from an overscroll back into the content: the event is rewritten as
				// ACTION_DOWN so the scroll view starts a fresh drag from here, and the
				// translation is cleared.
				if (scrollMode != MODE.NO_OFFSET)
				{
					event.setAction(MotionEvent.ACTION_DOWN);
					cancelOverscroll();
				}

				setScrollMode(MODE.NO_OFFSET);
			}

		// Both edge branches have already set an offset mode, so only the content branch reaches
		// this call, and super runs once per event.
		if (scrollMode == MODE.NO_OFFSET)
		{
			super.onTouchEvent(event);
		}

		return true;
	}

	public void setMaxBounceBounds(float maxBounceBounds)
	{
		this.maxBounceBounds = maxBounceBounds;
	}

	public void setMaxOverscrollBounds(float maxOverscrollBounds)
	{
		// The 10000 ms duration matches the 10000 multiplier in getOverscrollAmount, so a drag of
		// one full screen height reaches maxOverscrollBounds.
		offsetAnimator = ValueAnimator.ofFloat(0, maxOverscrollBounds).setDuration(10000);
		offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
	}

	public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener onBottomPullListener)
	{
		this.onBottomPullListener = onBottomPullListener;
		// The bouncer shares the pull listeners, so bounce animations report to them too; the
		// pull-release listener is kept only by this view.
		bouncer.setOnBottomPullListener(onBottomPullListener);
	}

	public void setOnPullReleaseListener(OverscrollListView.OnPullReleaseListener onPullReleaseListener)
	{
		this.onPullReleaseListener = onPullReleaseListener;
	}

	public void setOnTopPullListener(OverscrollListView.OnTopPullListener onTopPullListener)
	{
		this.onTopPullListener = onTopPullListener;
		bouncer.setOnTopPullListener(onTopPullListener);
	}

	public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator)
	{
		this.overscrollTranslator = overscrollTranslator;
		bouncer.setOverscrollTranslator(overscrollTranslator);
	}

}
