/*
 * Shows a horizontal strip of overlapping child views in which the child nearest the scroll
 * position is drawn on top at full size and the others shrink toward minScale. Children live in an
 * inner RelativeLayout whose measure pass spaces them by leftMargin and pads both ends. Each
 * layout or scroll change re-sorts them by distance for drawing order and reapplies scale and
 * alpha. Flings go through a FixedSpeedScroller swapped in by reflection, which snaps to the item
 * from getTargetViewPosition, while a release with no fling snaps to the nearest item. A
 * self-reposting runnable tells the listener when scrolling has stopped.
 */
package no.vg.pluss.homescreen.coverflow;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import no.velmetia.overscroll.HorizontalOverscrollScrollView;

@SuppressLint("NewApi")
public class ScaleFlow extends HorizontalOverscrollScrollView {

	/**
	 * Read once at construction; sets the distance over which alpha fades (240 dp).
	 */
	private float density;

	private CoverFlowChildrenContainer coverFlowChildrenContainer;

	private FixedSpeedScroller scroller;
	private ScaleFlowEventListener cowerFlowEventListener = null;

	/**
	 * One Runnable instance, posted by starScrollerEndDetectionTask and reposting itself; it
	 * shares initialPosition with that method.
	 */
	private Runnable scrollerEndDetectionTask;
	private int scrollEndCheckDelay = 100;
	/**
	 * Scroll X saved when the end-detection task was last posted; a check that finds the same
	 * value treats scrolling as ended.
	 */
	private int initialPosition;

	/**
	 * Scale a child reaches when its distance from the scroll position equals half this view's
	 * width.
	 */
	private float minScale = 0.95f;
	/**
	 * At 1.0 transformChildren skips alpha entirely.
	 */
	private float minAlpha = 1.0f;
	/**
	 * Each child's leftMargin grows by this fraction of the previous child's measured width, so
	 * below 1 children overlap; e.g. 200 px children at 0.55 sit 110 px apart.
	 */
	private float distanceBetweenViews = 0.55f; // fraction

	public ScaleFlow(Context context) {
		super(context);
		initCoverFlow(context);
	}

	public ScaleFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCoverFlow(context);
	}

	public ScaleFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCoverFlow(context);
	}

	/**
	 * The view is drawn through a hardware layer, so its per-frame scale and pivot changes can
	 * reuse the cached layer.
	 */
	public void addCoverFlowView(View view, RelativeLayout.LayoutParams layoutParams) {
		coverFlowChildrenContainer.addView(view, layoutParams);
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	private Runnable createScrollerEndDetectionTask() {
		return new Runnable() {


			// Compares against the value saved 100 ms earlier; any movement, even a bounce back,
			// counts as still scrolling.
			boolean hasScrollingEnded() {
				int currentposition = getScrollX();
				int distanceMoved = initialPosition - currentposition;
				if (distanceMoved == 0) {
					return true;
				} else {
					return false;
				}
			}

			private void restartTaskToCheckForScrollEnd() {
				initialPosition = getScrollX();
				ScaleFlow.this.postDelayed(scrollerEndDetectionTask, scrollEndCheckDelay);
			}

			@Override
			public void run() {
				if (hasScrollingEnded()) {
					sendOnScrollEndedToListener();
				} else {
					restartTaskToCheckForScrollEnd();
				}
			}
		};
	}
	
	
	private float getAbsDistanceToScreenCenter(View view) {
		return Math.abs(getDistanceToScreenCenter(view));
	}

	/**
	 * Takes the middle child, index (count-1)/2, e.g. 5 children give index 2 and 4 give index 1.
	 * On an empty container the index is 0, getChildAt returns null and the exception is
	 * swallowed, so the result is 1.
	 */
	private int getCenter() {
		int pos = 0;
		try {
			pos = ((RelativeLayout.LayoutParams) coverFlowChildrenContainer.getChildAt((coverFlowChildrenContainer.getChildCount() - 1) / 2)
					.getLayoutParams()).leftMargin;

		} catch (Exception e) {
		}

		pos += 1;

		return pos;
	}

	/**
	 * Signed offset, positive to the right. Because setupPadding centers the first child at
	 * scrollX 0, this is the offset of the child's center from the view's center when children
	 * share the first child's width.
	 */
	private float getDistanceToScreenCenter(View view) {
		return ((float) ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin) - getScrollX();
	}

	/**
	 * Returns the leftMargin nearest scrollX, which is the scroll position that centers that
	 * child. Ties keep the earlier child; an empty container gives 0. E.g. margins 0, 110, 220 and
	 * scrollX 170 give distances 170, 60, 50, so 220.
	 */
	private int getPositionForTargetViewAtScrollX(float scrollX) {
		Pair<Float, View> closest = null;
		for (int i = 0; i < coverFlowChildrenContainer.getChildCount(); i++) {
			View currentViewInList = coverFlowChildrenContainer.getChildAt(i);
			float currentViewPos = ((RelativeLayout.LayoutParams) currentViewInList.getLayoutParams()).leftMargin;
			float distance = Math.abs(scrollX - currentViewPos);
			if (closest == null || closest.first > distance) {
				closest = new Pair<Float, View>(distance, currentViewInList);
			}
		}

		if (closest == null) {
			return 0;
		}

		return ((RelativeLayout.LayoutParams) closest.second.getLayoutParams()).leftMargin;
	}

	/**
	 * The container is the scroll view's only child; with splitting off, all pointers of a gesture
	 * go to one child.
	 */
	private void init(Context context) {
		coverFlowChildrenContainer = new CoverFlowChildrenContainer(context);
		addView(coverFlowChildrenContainer);
		
			coverFlowChildrenContainer.setMotionEventSplittingEnabled(false);
		

	}

	private void initCoverFlow(Context context) {
		init(context);
		setStaticTransformationsEnabled(true);
		density = getResources().getDisplayMetrics().density;
		initScroller();
		scrollerEndDetectionTask = createScrollerEndDetectionTask();
	}

	/**
	 * Replaces HorizontalScrollView's private mScroller so its flings reach
	 * FixedSpeedScroller.fling. If the lookup fails the stack trace is printed and scroller stays
	 * null, which makes isScrollingFinished always true.
	 */
	private void initScroller() {
		try {
			Field f = HorizontalScrollView.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			scroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator(1.3f), this);
			f.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isScrollingFinished() {
		if (scroller != null) {
			if (scroller.isFinished() == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the property without running the animator: it is only seeked, never started. Play time
	 * 1000 × (1 − seek) maps seek 0 to endValue and seek 1 to startValue, with the decelerate
	 * curve shaping values between.
	 */
	private void seekAnimationOnChild(View view, float seek, String property, float startValue, float endValue) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, startValue, endValue).setDuration(1000);
		animator.setInterpolator(new DecelerateInterpolator(0.95f));
		animator.setCurrentPlayTime((long) (1000.0f * (1.0f - seek)));
	}

	private void sendOnScrollEndedToListener() {
		if (cowerFlowEventListener != null) {
			cowerFlowEventListener.onScrollingEnded();
		}
	}

	private void sendOnScrollStartedToListener() {
		if (cowerFlowEventListener != null) {
			cowerFlowEventListener.onScrollingStarted();
		}
	}

	private void setAlphaForOnChild(View view) {
		// Alpha goes from 1 at the center to minAlpha at 240 dp away, e.g. 480 px on a density-2
		// screen.
		seekAnimationOnChild(view, getAbsDistanceToScreenCenter(view) / (240 * density), "alpha", minAlpha, 1.0f);
	}

	/**
	 * Seek is the distance in half-widths of this view, e.g. width 1080 and distance 270 give 0.5.
	 * Children two or more half-widths away keep whatever scale and pivot they last had.
	 */
	private void setScaleOnChild(View view) {
		float distance = getDistanceToScreenCenter(view);
		int screenCenter = getWidth() / 2;
		float seek = Math.abs(distance)/screenCenter;

		final int maxScale = 2;
		
		if (seek<maxScale) 
		{
			view.setPivotY(view.getHeight() / 2);
			
			
			seekAnimationOnChild(view, seek, "scaleX", minScale, 1.0f);
			seekAnimationOnChild(view, seek, "scaleY", minScale, 1.0f);
	
			float center = view.getWidth() / 2;
			// The pivot shifts toward the side facing the center, so shrinking pulls a child
			// toward the selected one: at seek 0.5 a right-hand child pivots at a quarter of its
			// width, a left-hand one at three quarters.
			if (distance > 0) {
				view.setPivotX(center * (1.0f - seek));
			} else {
				view.setPivotX(center + (center * seek));
			}
		}
	}

	/**
	 * On release a finished scroller means the touch started no fling, so the view snaps to the
	 * nearest item itself; flings are left to FixedSpeedScroller.
	 */
	private void snapToSelectedViewWhenNoFling(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isScrollingFinished()) {
				int target = getPositionForTargetViewAtScrollX(getScrollX());
				smoothScrollTo(target, 0);
			}
		}
	}

	private void transformChildren() {
		for (int i = 0; i < coverFlowChildrenContainer.getChildCount(); i++) {
			View child = coverFlowChildrenContainer.getChildAt(i);
			setScaleOnChild(child);
			if (minAlpha != 1.0f) {
				setAlphaForOnChild(child);
			}
		}
	}

	public ViewGroup getCoverflowChildrenContainer() {
		return coverFlowChildrenContainer;
	}

	public View getSelectedView() {
		return coverFlowChildrenContainer.getSelectedView();
	}

	/**
	 * Called by FixedSpeedScroller.fling: projects ahead by velocityX/5 in integer division, e.g.
	 * scrollX 110 and velocity 1000 aim at 310, picking margin 330 over 220 when items are 110
	 * apart.
	 */
	public int getTargetViewPosition(int velocityX) {

		//throws you further
		return getPositionForTargetViewAtScrollX(getScrollX() + velocityX/5);
	}
	
	/**
	 * Check if cover flows children has been initialized and are ready to be used. Called
	 * from onLayout.
	 *
	 * @return true if initialized otherwise false
	 */
	public boolean isCoverFlowChildrenReady() {
		// sortedChildList exists only after the container's first measure, and updateScrollValues
		// needs it.
		if (getChildCount() == 0 || coverFlowChildrenContainer == null
				|| coverFlowChildrenContainer.getChildCount() == 0 || !coverFlowChildrenContainer.isInited()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check if its possible to scroll to center.
	 *
	 * @return True if it's possible.
	 */
	public boolean isPossibleToScrollToCenter() {
		if (getChildCount() == 0 || coverFlowChildrenContainer == null
				|| coverFlowChildrenContainer.getChildCount() == 0) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isCoverFlowChildrenReady()) {
			updateScrollValues();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Guards sortChildrenOnDistanceToScreenCenter, which copies sortedChildList and cannot
		// work while it is null.
		if (coverFlowChildrenContainer.isInited()) {
			updateScrollValues();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Started before super handles the release, so the saved position precedes any fling
			// and the first check comes 100 ms later.
			starScrollerEndDetectionTask();
		}
		boolean res = super.onTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
			sendOnScrollStartedToListener();
		}

		// Runs after super so a fling started by this release already shows in the scroller.
		snapToSelectedViewWhenNoFling(ev);
		return res;
	}

	public void removeAllCoverFlowViews() {
		coverFlowChildrenContainer.removeAllViews();
	}

	/**
	 * Makes the next measure rebuild margins and the draw list even if the child count is
	 * unchanged, unless that count is zero.
	 */
	public void resetChildCount() {
		coverFlowChildrenContainer.childCountAtLastMeasure = 0;
	}

	public void scrollToCenter() {
		if (isPossibleToScrollToCenter()) {
			sendOnScrollStartedToListener();
			// Jumps near the middle child, then smooth-scrolls to the margin of whichever child is
			// nearest that point.
			int pos = getCenter();
			scrollTo(pos, 0);
			int target = getPositionForTargetViewAtScrollX(getScrollX());
			smoothScrollTo(target, 0);
			starScrollerEndDetectionTask();
		}
	}


	/**
	 * Scrolls to the center once the children container has been laid out with children,
	 * so the position is correct after items have been loaded.
	 */
	public void setCorrectPositionAfterLoadingItems() {
		// The listener stays registered through every layout until the container has a child, then
		// centers once and removes itself.
		coverFlowChildrenContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (isPossibleToScrollToCenter()) {
							scrollToCenter();
							coverFlowChildrenContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

					}
				});
	}


	/**
	 * Set the fraction of the width of an item which the next is positioned to.
	 *
	 * @param distance the distance in fraction.
	 */
	public void setDistanceBetweenViews(float distance) {
		this.distanceBetweenViews = distance;
	}

	/**
	 * Sets the alpha value of the least visible child.
	 *
	 * @param minAlpha the alpha value [0.0f,1.0f]
	 */
	public void setMinAlpha(float minAlpha) {
		this.minAlpha = minAlpha;
	}

	/**
	 * Sets the scale value of the least visible child.
	 *
	 * @param minScale the scale value [0.0f,1.0f]
	 */
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	/**
	 * Sets a event listener. For scrolling events
	 *
	 * @param eventListener Implemented event listener
	 */
	public void setOnCoverFlowEventListener(ScaleFlowEventListener eventListener) {
		cowerFlowEventListener = eventListener;
	}

	public void setSelectedCoverflowItem(int position) {
		sendOnScrollStartedToListener();
		// Left minus the container's left padding equals the child's leftMargin when it is placed
		// only by margins, the scroll X that selects it; position must be a valid child index.
		scrollTo(coverFlowChildrenContainer.getChildAt(position).getLeft() - coverFlowChildrenContainer.getPaddingLeft(), 0);
		starScrollerEndDetectionTask();
	}

	public void setSelectedCoverflowItemAnimated(int position) {
		sendOnScrollStartedToListener();
		int target = coverFlowChildrenContainer.getChildAt(position).getLeft() - coverFlowChildrenContainer.getPaddingLeft();
		smoothScrollTo(target, 0);
		starScrollerEndDetectionTask();
	}

	/**
	 * Each call posts the shared runnable again; it reposts itself until two checks 100 ms apart
	 * see the same scroll X.
	 */
	public void starScrollerEndDetectionTask() {
		initialPosition = getScrollX();
		ScaleFlow.this.postDelayed(scrollerEndDetectionTask, scrollEndCheckDelay);
	}

	/**
	 * Sorting first keeps draw order and getSelectedView in step with the new scroll position.
	 */
	public void updateScrollValues() {
		coverFlowChildrenContainer.sortChildrenOnDistanceToScreenCenter();
		transformChildren();
	}

	
	/**
	 * Holds the cover-flow children, places them by leftMargin and draws them in sortedChildList
	 * order rather than child index order.
	 */
	public final class CoverFlowChildrenContainer extends RelativeLayout {

		private int childCountAtLastMeasure = 0;
		/**
		 * Descending distance from the scroll position, so the nearest child ends last: drawn
		 * last, on top, and returned by getSelectedView.
		 */
		private Comparator<View> drawOrderComparator = new Comparator<View>() {

			@Override
			public int compare(View lhs, View rhs) {
				float lhsDist = getAbsDistanceToScreenCenter(lhs);
				float rhsDist = getAbsDistanceToScreenCenter(rhs);
				if (lhsDist > rhsDist) {
					return -1;
				}
				if (lhsDist < rhsDist) {
					return 1;
				}
				return 0;
			}
		};
		/**
		 * Draw order; null until the first measure, rebuilt in child index order whenever the
		 * child count changes.
		 */
		private ArrayList<View> sortedChildList;

		public CoverFlowChildrenContainer(Context context) {
			super(context);
		}

		private ArrayList<View> copyList(ArrayList<View> list) {
			return new ArrayList<View>(list);
		}

		private int getMeasuredWidthOfFirstChild() {
			return getChildAt(0).getMeasuredWidth();
		}

		private int getMeasuredWidthOfLastChild() {
			return getChildAt(getChildCount() - 1).getMeasuredWidth();
		}

		/**
		 * Runs only when the child count differs from the last measure. Each margin is the running
		 * total of earlier widths times distanceBetweenViews, truncated to int by the compound
		 * assignment, e.g. widths 200 at 0.55 give 0, 110, 220.
		 */
		private void setupChildren() {
			int distanceIncrement = 0;
			if (childCountAtLastMeasure != getChildCount()) {
				sortedChildList = new ArrayList<View>();
				for (int i = 0; i < getChildCount(); i++) {
					View currentChild = getChildAt(i);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentChild.getLayoutParams();
					layoutParams.leftMargin = distanceIncrement;
					distanceIncrement += currentChild.getMeasuredWidth() * distanceBetweenViews;
					sortedChildList.add(currentChild);
				}
			}

			childCountAtLastMeasure = getChildCount();

		}

		/**
		 * Half the outer width minus half the first child's width on the left, and likewise for
		 * the last child on the right, lets scrollX 0 center the first child and maximum scroll
		 * center the last; e.g. width 1080 and 600 px children give 240 each side.
		 */
		private void setupPadding() {
			if (getChildCount() != 0) {
				int viewWidthHalf = (ScaleFlow.this.getMeasuredWidth()) / 2;
				this.setPadding(viewWidthHalf - getMeasuredWidthOfFirstChild() / 2, 0,
						viewWidthHalf - getMeasuredWidthOfLastChild() / 2, 0);
			}
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Children are drawn only through this list, so nothing appears before the first
			// measure.
			if (sortedChildList != null) {
				for (View child : sortedChildList) {
					drawChild(canvas, child, getDrawingTime());
				}
			}
		}

		public View getSelectedView() {
			// Needs at least one measured child; an empty or unbuilt list throws.
			return sortedChildList.get(sortedChildList.size() - 1);
		}

		public boolean isInited() {
			if (sortedChildList != null) {
				return true;
			}
			return false;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Padding reads children's measured widths, so it follows super.onMeasure.
			setupPadding();
			setupChildren();
		}

		public void sortChildrenOnDistanceToScreenCenter() {
			ArrayList<View> old = copyList(sortedChildList);
			Collections.sort(sortedChildList, this.drawOrderComparator);
			// Collections.sort is stable, so equal distances keep their previous order; redraw
			// only when the order changed.
			if (!old.equals(sortedChildList)) {
				invalidate();
			}
		}
	}

}
