package no.velmetia.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import no.velmetia.overscroll.overscrolltranslator.OverscrollTranslator;

/**
 * Animates an overscroll offset through an OverscrollTranslator: a fling bounce out to an amount
 * and back, or the snap-back of a released pull. Offsets are positive at both edges; the bottom
 * edge hands them on negated, as the drag code does.
 */
public class Bouncer {
	/**
	 * Times in milliseconds; a bounce runs out and back within its 500.
	 */
	private static final long BOUNCE_DURATION = 500;
	private static final long SNAPBACK_DURATION = 300;

	private OverscrollTranslator overscrollTranslator;
	private ValueAnimator animator;
	private OverscrollListView.OnTopPullListener onTopPullListener;
	private OverscrollListView.OnBottomPullListener onBottomPullListener;
	private OnSnapBackFinishedListener onSnapBackFinishedListener;

	public interface OnSnapBackFinishedListener{
		public void onSnapBackFinished();
	}

	/**
	 * Runs 0 -> amount -> 0. A bounce that is running is not restarted, so repeated edge callbacks
	 * of one fling give one bounce.
	 */
	public void startBouce(float amount, ViewGroup view, boolean atTop){
		// A zero or negative amount starts nothing, so an edge hit that leaves no distance gives
		// no bounce.
		if(amount <= 0 || isBounceInProgess()) return;
		animator = ValueAnimator.ofFloat(0, amount, 0).setDuration(BOUNCE_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		start(view, atTop, false);
	}

	/**
	 * Runs offset -> 0 and then tells the OnSnapBackFinishedListener.
	 */
	public void pullReleaseSnapback(float offset, ViewGroup view, boolean atTop){
		// Cancel first: the old animator's end listener then sees the cancel and leaves the view
		// and listeners to this run.
		cancelAnim();
		animator = ValueAnimator.ofFloat(offset, 0).setDuration(SNAPBACK_DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		start(view, atTop, true);
	}

	public void cancelAnim(){
		if(animator != null) animator.cancel();
	}

	public boolean isBounceInProgess(){
		// True during a snap-back too, so a fling cannot start a bounce over a running snap-back.
		return animator != null && animator.isRunning();
	}

	private void start(final ViewGroup view, final boolean atTop, final boolean isSnapBack){
		// Each run gets a new animator, so these listeners are never added twice to one.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				translate((Float) animation.getAnimatedValue(), view, atTop);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean isCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				isCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animation leaves the view to whoever cancelled it.
				if(isCancelled) return;
				// Only a run that ends by itself resets the view and reports 0 to the pull
				// listeners.
				overscrollTranslator.cancel(0, view);
				report(0, atTop);
				if(isSnapBack && onSnapBackFinishedListener != null) onSnapBackFinishedListener.onSnapBackFinished();
			}
		});
		animator.start();
	}

	private void translate(float offset, ViewGroup view, boolean atTop){
		// The bottom translator takes the offset negative, as the drag code passes it, so the
		// bounce negates it here.
		if(atTop) overscrollTranslator.translatTop(offset, view);
		else overscrollTranslator.translatBottom(-offset, view);
		report(offset, atTop);
	}

	private void report(float offset, boolean atTop){
		if(atTop && onTopPullListener != null) onTopPullListener.onPull(offset);
		// Bottom listeners get the offset negated.
		if(!atTop && onBottomPullListener != null) onBottomPullListener.onPull(-offset);
	}

	public void setOverscrollTranslator(OverscrollTranslator overscrollTranslator) {
		this.overscrollTranslator = overscrollTranslator;
	}

	public void setOnTopPullListener(OverscrollListView.OnTopPullListener onTopPullListener) {
		this.onTopPullListener = onTopPullListener;
	}

	public void setOnBottomPullListener(OverscrollListView.OnBottomPullListener onBottomPullListener) {
		this.onBottomPullListener = onBottomPullListener;
	}

	public void setOnSnapBackFinishedListener(OnSnapBackFinishedListener onSnapBackFinishedListener) {
		this.onSnapBackFinishedListener = onSnapBackFinishedListener;
	}
}
