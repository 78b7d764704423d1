/*
 * Draws a white loading or error cover over an article page and later fades it away. showView and
 * setErrorLoadingState put it up, choosing a progress bar or an optional refresh button. fadeOut
 * waits 850 ms, and may then wait for the pager to finish snapping to a page. After that it either
 * animates alpha to zero or, if the overlay sits low, hides it at once. Either way, hideView
 * notifies the disappeared listener. On Jelly Bean and newer, a bitmap copy of the text container
 * is kept so the owner can draw the overlay through drawSnapshotVersion, with the paint alpha
 * following the fade.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class ArticleOverlayView extends RelativeLayout {

	public interface LoadingViewDisappeardListener {
		void onDisappeard();
	}

	private ImageButton refresh;

	private ProgressBar progressBar;

	private ObjectAnimator fadeOut;

	/**
	 * Milliseconds between fadeOut() and the start of the fade.
	 */
	private int fade_out_delay = 850;

	/**
	 * Length in milliseconds of the alpha animation.
	 */
	private int fade_out_duration = 500;

	private boolean showRefresh;

	private LoadingViewDisappeardListener loadingViewDisappeardListener;

	public View textContainer;
	private Bitmap viewSnapShotBitmap;
	private Canvas snapShotCanvas;
	/**
	 * Set by showView, setErrorLoadingState and the delayed fade runnable, and cleared only by
	 * hideView. The owner reads it through shouldBeDrawn().
	 */
	private boolean shouldBeDrawn = false;
	private Paint white;
	/**
	 * True only while the alpha animation runs, not during the 850 ms wait before it.
	 */
	private boolean isFadeInProgress = false;

	private ArticleViewPager parentPageController;

	private Runnable fadeOutRunnable = new Runnable() {

		@Override
		public void run() {
			// The overlay still counts as drawn here; hideView clears this flag when the fade
			// ends.
			shouldBeDrawn = true;
			// While the pager is snapping, the fade waits for the next page change. pageChanged
			// answers true to shouldBeRemovedOnCallback, so it is meant to fire once.
			if (parentPageController != null && parentPageController.isSnapAnimatingToPage()) {
				parentPageController.addPageChangedListener(pageChanged);
			} else {
				fadeOutIfOnScreen();
			}
		}
	};

	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Loops until the text container has a real size, because a bitmap cannot be created
			// with zero width.
			if (textContainer.getWidth() > 0) {
				// Removing the listener here means the bitmap is allocated once at the first
				// non-zero size. Later size changes keep that bitmap.
				ArticleOverlayView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewSnapShotBitmap = Bitmap.createBitmap(textContainer.getWidth(), textContainer.getHeight(),
						Bitmap.Config.ARGB_8888);
				snapShotCanvas = new Canvas(viewSnapShotBitmap);
				createSnapshot();
			}
		}
	};

	private ArticleViewPager.PageChangedListener pageChanged = new ArticleViewPager.PageChangedListener() {

		@Override
		public void onPageChanged(int pageIndex) {
			fadeOutIfOnScreen();
		}

		@Override
		public boolean shouldBeRemovedOnCallback() {
			return true;
		}
	};

	public ArticleOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		white = new Paint();
		createView();
	}

	public ArticleOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		white = new Paint();
		createView();
	}

	public ArticleOverlayView(Context context) {
		super(context);
		white = new Paint();
		createView();
	}

	private AnimatorListenerAdapter animationFinishedListener() {
		return new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				hideView();
			}
		};
	}

	private ValueAnimator.AnimatorUpdateListener animationUpdate() {
		return new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Copies the view's current alpha into the paint so drawSnapshotVersion fades at
				// the same rate. For example, alpha 0.5 becomes paint alpha 127.
				white.setAlpha((int) (getAlpha() * 255));
			}
		};
	}

	private void cancelAnim() {
		if (fadeOut != null) {
			// Listeners are removed before cancel because cancelling still reports the animation's
			// end. Without this, that end callback would run hideView and hide an overlay that is
			// being shown again.
			fadeOut.removeAllListeners();
			fadeOut.cancel();
			setAlpha(1);
			white.setAlpha(255);
		}
		if (getHandler() != null) {
			getHandler().removeCallbacks(fadeOutRunnable);
		}
		isFadeInProgress = false;
	}

	private void createView() {
		LayoutInflater.from(getContext()).inflate(R.layout.webviewpager_overlayview, this, true);
		setBackgroundColor(Color.WHITE);
		white.setColor(Color.WHITE);
		findViewById();
		if (SDKVersionHelper.isJellyBeanSDKOrGreater()) {
			getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
	}

	private void fadeOutIfOnScreen() {
		// An overlay that is no longer in view skips the animation and hides immediately, which
		// still notifies the listener.
		if (isViewVisibleOnScreen()) {
			startFadeOutAnimation();
		} else {
			hideView();
		}
	}

	private void findViewById() {
		refresh = (ImageButton) this.findViewById(R.id.refreshButton);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		textContainer = this.findViewById(R.id.textContainer);
	}

	private void hideView() {
		shouldBeDrawn = false;
		isFadeInProgress = false;
		setVisibility(View.INVISIBLE);
		callBackToLoadingDisappeardListener();
	}

	private boolean isViewVisibleOnScreen() {
		// Example: with a height of 800, a Y of 300 counts as on screen and a Y of 400 does not.
		if (getY() < (getHeight() / 2)) {
			return true;
		} else {
			return false;
		}
	}

	private void startFadeOutAnimation() {
		isFadeInProgress = true;
		// The keyframes 1, 0, 0 reach full transparency partway through and hold it until the end
		// callback hides the view.
		fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f, 0f).setDuration(fade_out_duration);
		fadeOut.addListener(animationFinishedListener());
		fadeOut.addUpdateListener(animationUpdate());
		fadeOut.start();
		// Restores the drawable's alpha, which drawSnapshotVersion lowers to a quarter.
		progressBar.getIndeterminateDrawable().setAlpha(255);

	}

	public void callBackToLoadingDisappeardListener() {
		if (loadingViewDisappeardListener != null) {
			loadingViewDisappeardListener.onDisappeard();
		}
	}

	/**
	 * create a snapshot of the text container
	 */
	public void createSnapshot() {
		// Does nothing until the layout listener has created the bitmap, so early state changes
		// are not captured. The canvas is cleared first so old text does not show through.
		if (snapShotCanvas != null) {
			snapShotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			textContainer.draw(snapShotCanvas);
		}
	}

	/**
	 * draw the snapshot createSnapshot() creates
	 */
	public void drawSnapshotVersion(Canvas canvas) {

		// draw background
		canvas.drawRect(0, 0, getWidth(), getHeight(), white);

		// draw snapshot
		canvas.drawBitmap(viewSnapShotBitmap, 0, textContainer.getTop(), white);

		// The progress drawable is drawn on its own, at its position in the layout, at a quarter
		// of the paint alpha. For example, 255 becomes 63. This call leaves the canvas translated.
		if (progressBar.getVisibility() == VISIBLE) {
			canvas.translate(progressBar.getLeft(), progressBar.getTop());
			progressBar
					.getIndeterminateDrawable()
					.setAlpha(
							(white.getAlpha() == 0 ? 0 : white.getAlpha() / 4));
			progressBar.getIndeterminateDrawable().draw(canvas);
		}
	}

	public void fadeOut() {
		// Clears any running fade or pending runnable so repeated calls restart the 850 ms wait.
		// Posting needs a handler, so a detached view never fades this way.
		cancelAnim();
		if (getHandler() != null) {
			getHandler().postDelayed(fadeOutRunnable, fade_out_delay);
		}
	}

	public boolean isFadeInProgress() {
		return isFadeInProgress;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending fade so it does not run after the view leaves the window.
		if (getHandler() != null)
			getHandler().removeCallbacks(fadeOutRunnable);
		super.onDetachedFromWindow();
	}

	public void setErrorLoadingState() {
		// showView switches to the regular state first. The lines after it then replace the
		// progress bar with the refresh button if showRefresh was set.
		showView();
		progressBar.setVisibility(View.GONE);
		refresh.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
		shouldBeDrawn = true;
		// Re-captures the text container so the drawn copy matches the error layout.
		createSnapshot();
	}

	public void setLoadingViewDisappeardListener(LoadingViewDisappeardListener loadingViewDisappeardListener) {
		this.loadingViewDisappeardListener = loadingViewDisappeardListener;
	}

	public void setMainText(String text) {
		FastDrawTextView view = (FastDrawTextView) findViewById(R.id.mainText);
		view.setText(text);
	}

	public void setOnRefreshListener(OnClickListener onRefreshListener) {
		refresh.setOnClickListener(onRefreshListener);
	}

	public void setParentPageController(ArticleViewPager parentPageController) {
		this.parentPageController = parentPageController;
	}

	public void setRegularState() {
		progressBar.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.GONE);
		createSnapshot();
	}

	public void setSubText(String text) {
		FastDrawTextView view = (FastDrawTextView) findViewById(R.id.subText);
		view.setText(text);
	}

	public boolean shouldBeDrawn() {
		return shouldBeDrawn;
	}

	public void showRefresh(boolean show) {
		this.showRefresh = show;
	}

	public void showView() {
		cancelAnim();
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		shouldBeDrawn = true;
		setRegularState();
		// Restores the indeterminate drawable's alpha after snapshot drawing reduced it.
		progressBar.getIndeterminateDrawable().setAlpha(255);
	}

}
