/*
 * Shows a tablet article page tilted about its vertical axis by how far it has slid past its side
 * padding. This gives a slight page-flip effect on KitKat and newer. Hiding the page applies the
 * tilt, and showing its web view flattens it again.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calnoria.utils.SDKVersionHelper;

public class TabletFlipArticleView extends TabletArticleView {

	/**
	 * Degrees of tilt per half parent width travelled beyond the padding. The result is not
	 * clamped, so larger offsets tilt further.
	 */
	private static final int MAX_ROTATION = 4;

	public TabletFlipArticleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabletFlipArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabletFlipArticleView(Context context) {
		super(context);
	}

	/**
	 * returns the part of currentDistance that lies beyond the side padding,
	 * as a fraction of maxDistance. The sign follows currentDistance.
	 */
	private float calculateDistanceInPercent(float maxDistance,
			float currentDistance) {
		if (currentDistance > 0) {
			return ((currentDistance / maxDistance)
					- (paddingOnSides / maxDistance) - 0);
		} else {
			return ((currentDistance / maxDistance)
					+ (paddingOnSides / maxDistance) - 0);
		}
	}

	@Override
	protected void applyExtraTranformation() {
		if (!SDKVersionHelper.isKitkatSDKOrGreater())
			return;

		final View parent = (View) getParent();

		final float half = parent.getWidth() / 2.0f;

		final float distance = paddingOnSides - getX();

		// The page stays flat while getX lies strictly between 0 and twice paddingOnSides.
		if (Math.abs(distance) < paddingOnSides) {
			setRotationY(0.0f);
		} else {
			// Example: paddingOnSides 40 and a parent 800 wide (half 400). getX -120 gives
			// distance 160 and percent (160-40)/400 = 0.3, so the page pivots on its right edge at
			// -1.2 degrees. getX 280 gives -0.5, a left pivot and +2 degrees.
			float distanceInPercent = calculateDistanceInPercent(half, distance);
			if (distanceInPercent < 0) {
				setPivotX(0);
				setRotationY(MAX_ROTATION * Math.abs(distanceInPercent));
			} else {
				setPivotX(getWidth());
				setRotationY(-MAX_ROTATION * Math.abs(distanceInPercent));
			}
		}
	}

	@Override
	public void hideView() {
		super.hideView();
		// A zero width means no layout yet, so the right-edge pivot would be 0. The tilt therefore
		// waits for a layout pass, and this listener stays registered and reapplies the tilt on
		// later layouts.
		if (getWidth() == 0) {
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							applyExtraTranformation();
						}
					});
		} else {
			applyExtraTranformation();
		}
	}

	@Override
	public void showWebView() {
		super.showWebView();
		setRotationY(0);
	}

}
