/*
 * Adds a rubber-band overscroll effect to a WebView: when the page already sits at its top or
 * bottom edge and the finger keeps pulling, the pull is damped and handed to an
 * OverscrollTranslator that moves or tilts the view. dispatchTouchEvent sees every event first,
 * resetting the baseline and mode on down, up and cancel and recomputing offsetY. onTouchEvent
 * then uses the scroll position and the sign of offsetY to choose between normal scrolling and
 * overscroll. Lifting the finger mid-pull notifies the release listeners and asks the Bouncer to
 * snap back, and a fling that hits an edge starts a bounce sized from the tracked scroll speed.
 */
package no.velmetia.overscroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;
import no.velmetia.overscroll.overscrolltranslator.WebViewFlipXTranslator;

public class OverscrollWebView extends WebView  {

	

	/**
	 * Which edge pull is active; NO_OFFSET means touches go to the WebView for normal scrolling.
	 */
	private MODE  scrollMode = MODE.NO_OFFSET;
	/**
	 * Raw screen Y the pull is measured from; reset on down and again when a pull starts, so the
	 * pull begins at zero.
	 */
	private float touchDownY;
	/**
	 * Finger distance from touchDownY, positive when the finger moved down; recomputed by
	 * dispatchTouchEvent for each event.
	 */
	private float offsetY;
	
	public static final int STANDARD_OVERSCROLL_DRAG_BOUNDS = 40;
	private float maxOverscrollBounds;
	private boolean isBeeingDragged;
	private float screenHeight;
	/**
	 * Only seeked, not started, by getOverscrollAmount to map a pull ratio to a damped offset;
	 * setMaxOverscrollBounds rebuilds it.
	 */
	private ValueAnimator offsetAnimator;
	private final Bouncer bouncer = new Bouncer();
	private float maxBounceBounds;
	public static final float RUBBERBAND_INCREASE_STRENGT_FACTOR = 1.6f;
	private OverscrollTranslator overscrollTranslator;
	private List<OnPullReleaseListener> onPullReleaseListeners = new ArrayList<OnPullReleaseListener>();
	private float density;
	private float lastScrollY = 0;
	/**
	 * speed lags one scroll change behind nextScrollSpeed, since calculateScrollSpeed copies the
	 * previous measurement before taking a new one.
	 */
	private float speed=0;
	private float nextScrollSpeed;
	private OnScrollListener onScrollListener;
	private View.OnTouchListener onSilenTouchListener;
	/**
	 * Pointer count of the previous event, used to detect a drop from two fingers to one.
	 */
	int pointercoint = 1; //there will always be one pointer when initialized
	private List<OnPullBeginListener> onPullBeginListeners = new ArrayList<OnPullBeginListener>();
	private OverscrollListView.OnTopPullListener onTopPullListener; //TODO: should fite into one listener instead of both screenlist and webview
	private OverscrollListView.OnBottomPullListener onBottomPullListener;
	public OverscrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverscrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverscrollWebView(Context context) {
		super(context);
		init();
	}

	

	/**
	 * TOP_OFFSET is set while pulling up at the bottom edge, and BOTTOM_OFFSET while pulling down
	 * at the top edge.
	 */
	enum MODE{ //TODO only use two modes?
		TOP_OFFSET, NO_OFFSET, BOTTOM_OFFSET;
	}
	


	



	/**
	 * Speed is capped at 35: with density 2, maxBounceBounds is 400, so speed 9 gives 9/90*400 =
	 * 40 px, and any speed of 35 or more gives about 155.6 px.
	 */
	private float getFlingAmount() {
		float speedAlpha = Math.min(35f, speed)/90f;
		return  speedAlpha * maxBounceBounds;
	}

	/**
	 * Once the pull passes 4 dp (12 px at density 3), the WebView gets the event as a cancel, so
	 * the page stops scrolling under the overscroll; smaller pulls pass through unchanged.
	 */
	private void cancelScrollWhenDragging(MotionEvent ev) {
		if(Math.abs(offsetY) > 4 * density){
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.onTouchEvent(ev);
	}

	/**
	 * Stops a running bounce and reports a zero pull to both edge listeners.
	 */
	private void cancelPull(){
		bouncer.cancelAnim();
		if (onBottomPullListener != null) {
			onBottomPullListener.onPull(0);
		}
		if (onTopPullListener != null) {
			onTopPullListener.onPull(0);
		}
	}

	private void invokeTopOverscroll(){
		float offset = getOverscrollAmount();
		overscrollTranslator.translatTop(offset, this);
		if(onTopPullListener != null) onTopPullListener.onPull(offset);
	}

	private void invokeBottomOverscroll(){
		float offset = getOverscrollAmount();
		overscrollTranslator.translatBottom(offset, this);
		if(onBottomPullListener != null) onBottomPullListener.onPull(offset);
	}
	
	/**
	 * Seeks the 10-second animator to the pull's share of the screen height, so the interpolator
	 * damps it. With screen height 2000 and offsetY -500, the ratio is 0.25;
	 * DecelerateInterpolator(1.6) gives 1 - 0.75^3.2 ≈ 0.60; with 120 px bounds the result is
	 * about -72 px, since the sign follows offsetY.
	 */
	private float getOverscrollAmount(){
		float pullRatio = Math.abs(offsetY / screenHeight);
		offsetAnimator.setCurrentPlayTime((long) (pullRatio * 10000f));
		float offsetAnimation =  (Float) offsetAnimator.getAnimatedValue();
		
		return offsetY < 0 ? -offsetAnimation : offsetAnimation;
	}
	
	/**
	 * Runs from onOverScrolled and starts a bounce only when no finger is down, the page sits at
	 * an edge and no bounce is running; true marks the top edge.
	 */
	private void triggerOnFlingRubberbandBounce() {//TODO refactor this into bouncer
		if(!isBeeingDragged && isScrolledToTop() && !bouncer.isBounceInProgess()){
			bouncer.startBouce(getFlingAmount(), this, true);
	        }
		else if(!isBeeingDragged && isScrolledToBottom() && !bouncer.isBounceInProgess()){
			bouncer.startBouce(getFlingAmount(), this, false);
		}
	}

	/**
	 * Native edge effects and the scrollbar are turned off so only the translator's effect shows,
	 * and the bouncer gets the same translator instance.
	 */
	private void init(){
		initDimensions();
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setVerticalScrollBarEnabled(false);
		overscrollTranslator = new WebViewFlipXTranslator();
		bouncer.setOverscrollTranslator(overscrollTranslator);
	}

	/**
	 * Bounds scale with density: at density 2, bounces reach 400 px and drags 80 px.
	 */
	private void initDimensions() {
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		density = getResources().getDisplayMetrics().density;
		maxBounceBounds = STANDARD_BOUNCE_BOOUNDS * density;
		setMaxOverscrollBounds(STANDARD_OVERSCROLL_DRAG_BOUNDS * density);
	}

	/**
	 * distance is in dp since the last scroll change. A step over 0.1 stores the raw speed, and a
	 * shorter step with movement stores it divided by 200: 30 dp over 0.05 gives 600, then 3. A
	 * short step with no movement keeps the old value.
	 */
	private void calculateScrollSpeed() {
		speed = nextScrollSpeed;
		float distance = (lastScrollY - getScrollY())/density;
		float timeStep = FrameRateCounter.timeStep();
		float measuredSpeed = Math.abs(distance/timeStep);
		if(timeStep > 0.1){
			nextScrollSpeed = measuredSpeed;
		}else if(lastScrollY != getScrollY()){
			nextScrollSpeed = measuredSpeed;
			nextScrollSpeed = nextScrollSpeed/200f;
		}
		lastScrollY =getScrollY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch the silent listener consumes also reaches the WebView as a cancel, and the event
		// keeps that cancel action for the rest of this method.
		if(onSilenTouchListener != null){
			boolean wasConsumed = onSilenTouchListener.onTouch(this, ev);
			if(wasConsumed){	
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
			}
		}
	
		// The WebView gets the event for normal scrolling only when no pull is active.
		if(scrollMode == MODE.NO_OFFSET) super.onTouchEvent(ev);
		// The bottom check runs first. On a page shorter than the view both edge checks hold, so
		// the sign of offsetY picks the edge.
		if(isScrolledToBottom() && offsetY < 0){
			// On the first pulling event the baseline moves to the finger so the damped pull
			// starts from zero; later events apply the pull.
			if(scrollMode == MODE.NO_OFFSET) touchDownY = ev.getRawY();
			else invokeBottomOverscroll();
			setScrollMode(MODE.TOP_OFFSET);
			cancelScrollWhenDragging(ev);
		}else if(isScrolledToTop() && (offsetY > 0)){
			
				if(scrollMode == MODE.NO_OFFSET) {
					touchDownY = ev.getRawY();
					invokeOnpullBeginListener();
				}else invokeTopOverscroll();  
				
				setScrollMode(MODE.BOTTOM_OFFSET);
				cancelScrollWhenDragging(ev);
		}else{
			// When the finger returns past its baseline or the page is off the edge, any active
			// pull is cancelled and the view restored.
			if(scrollMode != MODE.NO_OFFSET){
				ev.setAction(MotionEvent.ACTION_DOWN);
				cancelOverscroll();
			}
			setScrollMode(MODE.NO_OFFSET);
		}
		// Always reports the event as handled so the rest of the gesture keeps arriving here.
		return true;
	
	}
	
	private void invokeOnpullBeginListener() {
		for (OnPullBeginListener listener : onPullBeginListeners) {
			listener.onPullBegin(this);
		}
		
	}

	/**
	 * The content height is scaled by the zoom factor before the view height is subtracted; the
	 * result is negative when the page is shorter than the view.
	 */
	public float getWebViewMaxScrollY() {
		return getContentHeight() * getScale() - getHeight();
	}
	
	/**
	 * Also true for a page shorter than the view, because its maximum scroll is then negative.
	 */
	public boolean isScrolledToBottom() {
		if (this.getWebViewMaxScrollY() <= Math.abs(getScrollY())) {
			return true;
		}
		return false;
	}
	
	public boolean isScrolledToTop() {
		if (getScrollY() == 0)
			return true;
		else
			return false;
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		triggerOnFlingRubberbandBounce();
	}

	public void setMaxBounceBounds(float maxBounceBounds) {
		this.maxBounceBounds = maxBounceBounds;
	}

	/**
	 * The listener hears the change before the speed is updated.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(onScrollListener != null){
			onScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
		calculateScrollSpeed();
	}


	public void addOnPullReleaseListener(OnPullReleaseListener onPullReleaseListener){
		onPullReleaseListeners.add(onPullReleaseListener);
	}
	
	public void addOnPullBeginListener(OnPullBeginListener onPullBeginListener){
		onPullBeginListeners .add(onPullBeginListener);
	}

	
	/**
	 * Release fires on leaving NO_OFFSET while no finger is down. On ACTION_UP, dispatchTouchEvent
	 * resets the mode first. onTouchEvent then finds offsetY still past the edge and switches
	 * mode, and that switch triggers the release.
	 */
	private void setScrollMode(MODE mode){
		if(mode != scrollMode && scrollMode == MODE.NO_OFFSET && isBeeingDragged == false ){
			invokePullRelease();
		}
		scrollMode = mode;
	}
	
	/**
	 * At the bottom offsetY is negative, so the offset is negated to give the bouncer a positive
	 * value.
	 */
	private void invokePullRelease() {
		float offset = getOverscrollAmount();
		for (OnPullReleaseListener listener : onPullReleaseListeners) {
			listener.onPullRelease(offset, this);
		}
		if(isScrolledToTop()){
			bouncer.pullReleaseSnapback(offset,this, true);
		}else bouncer.pullReleaseSnapback(-offset,this, false);
	}	
	
	
	/**
	 * Zeroes the pull, restores the view through the translator and reports zero to the pull
	 * listeners.
	 */
	public void cancelOverscroll(){
			offsetY = 0;
			overscrollTranslator.cancel(0, this);
			cancelPull();
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The first event after one of two fingers lifts is turned into a down, so the remaining
		// finger starts a fresh baseline.
		if(pointercoint == 2 && ev.getPointerCount() == 1){
			ev.setAction(MotionEvent.ACTION_DOWN);
		}
		pointercoint = ev.getPointerCount();
		// Down starts a drag from a fresh baseline with no pull; up and cancel end the drag.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			isBeeingDragged = true;
			touchDownY = ev.getRawY();
			setScrollMode(MODE.NO_OFFSET);
			cancelOverscroll();
		}else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
			isBeeingDragged = false;
			setScrollMode(MODE.NO_OFFSET);
		}

		// Computed after the mode reset above, so on ACTION_UP it still holds the pull distance
		// when onTouchEvent runs.
		offsetY = ev.getRawY() - touchDownY;
		super.dispatchTouchEvent(ev);
		return true;
	}
	

	public interface OnPullReleaseListener{
		public void onPullRelease(float offset, View source);
	}

	public interface OnPullBeginListener{
		public void onPullBegin(View source);
	}

	
	/**
	 * The animator outputs 0 to the bound over 10000 ms, so the play time in ms equals the pull
	 * ratio times 10000.
	 */
	public void setMaxOverscrollBounds(float maxOverscrollBounds) {
		offsetAnimator = ValueAnimator.ofFloat(0, maxOverscrollBounds).setDuration(10000);
		offsetAnimator.setInterpolator(new DecelerateInterpolator(RUBBERBAND_INCREASE_STRENGT_FACTOR));
		this.maxOverscrollBounds = maxOverscrollBounds;
	}
	
	public float getMaxOverscrollBounds() {
		return maxOverscrollBounds;
	}
	
	public boolean isBeeingDragged() {
		return isBeeingDragged;
	}
	public static final int STANDARD_BOUNCE_BOOUNDS = 200;
	
	public OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}

	public View.OnTouchListener getOnSilenTouchListener() {
		return onSilenTouchListener;
	}

	public void setOnSnapBackFinishedListener(Bouncer.OnSnapBackFinishedListener onSnapBackFinishedListener) {
		bouncer.setOnSnapBackFinishedListener(onSnapBackFinishedListener);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnSilenTouchListener(View.OnTouchListener onSilenTouchListener) {
		this.onSilenTouchListener = onSilenTouchListener;
	}
	
	/**
	 * The bouncer gets the same listener, so its animation reports to it too.
	 */
	public void setOnTopPullListener(OverscrollListView.OnTopPullListener listener){
		onTopPullListener = listener;
		bouncer.setOnTopPullListener(listener);
	}
	
	public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener listener){
		onBottomPullListener = listener;
		bouncer.setOnBottomPullListener(listener);
	}

	public OverscrollTranslator getOverscrollTranslator() {
		return overscrollTranslator;
	}

	/**
	 * The bouncer gets the same instance, so drags and bounces both drive one translator.
	 */
	public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
		this.overscrollTranslator = overscrollTranslator;
		bouncer.setOverscrollTranslator(overscrollTranslator);
	}

}
