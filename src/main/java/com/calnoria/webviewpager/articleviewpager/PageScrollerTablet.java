/*
 * Moves the center page and its two neighbours while a finger drags, using the drag distance as a
 * fraction of the pager width, and on release picks the target page index before snapping. Both
 * seek methods share the inherited center and neighbour views and interpolators. They read the
 * pager's selected index and page count so the first and last pages are handled differently.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.view.View;

import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class PageScrollerTablet extends PageScroller {

	/**
	 * Caps the drag fraction just below one, so 1 - percent stays at least 0.0025 for the
	 * neighbour animations.
	 */
	private static final float MAX_SEEK_PERCENT = 0.9975f;

	public PageScrollerTablet(ArticleViewPager controller,
			float pageScrollerSpeed, float touchScrollSpeed) {
		super(controller, pageScrollerSpeed, touchScrollSpeed);
	}

	/**
	 * True for index 0, or for index 1 while a drag is running; seekToRight uses it to keep the
	 * left neighbour moving right near the start.
	 */
	private boolean isAtFirstItem() {
		if (controller.getSelectedPageIndex() < 1 || (controller.getSelectedPageIndex() == 1 && isDragInProgress()))
			return true;
		return false;
	}

	/**
	 * True for the last two indexes, e.g. pageCount 10 gives 8 and 9; with pageCount 2 or less
	 * every index counts.
	 */
	private boolean isAtLastItem() {
		if (controller.getSelectedPageIndex() >= controller.getArticleViewPagerAdapter().pageCount()-2)
			return true;
		return false;
	}

	@Override
	void seekToLeft(float lDis) {
		// A 540 px drag on a 1080 px pager gives 0.5, which still takes the first branch for the
		// right neighbour below.
		float percentOfPageWidth = Math.min(MAX_SEEK_PERCENT	, lDis / controller.getWidth());
		selectedPageAtCenterView.setX(0);
		float newRightPageX = selectedPageAtCenterView.animateToLeft(percentOfPageWidth, linearInterpolator, 0);
		if (nextPageToLeft != null) {
			nextPageToLeft.setX(0);
			nextPageToLeft.animateToLeft(1 - percentOfPageWidth , decelerateInterpolator, newRightPageX);
		} else {
			callbackToOffsetChangedListener(newRightPageX);
		}

		if (nextPageToRight != null) {
			// Up to half a page the right neighbour moves left, two widths behind the center's
			// returned position; past half it moves right unless near the end.
			if (percentOfPageWidth <= 0.5f){
				nextPageToRight.animateToLeft(1 - percentOfPageWidth , decelerateInterpolator, newRightPageX-(nextPageToRight.getWidth()*2));
			} else if (!isAtLastItem()) {
				nextPageToRight.animateToRight(1 - percentOfPageWidth , decelerateInterpolator, newRightPageX+nextPageToRight.getWidth());
			}
		} else {
			// At index 1 with no right neighbour, the view holding article 2 is picked up so later
			// drag steps can move it.
			if (controller.getSelectedPageIndex() == 1 && controller.getChildCount() > 2)
				nextPageToRight = controller.getViewForArticleIndex(2);
		}
	}

	@Override
	void seekToRight(float rDis) {
		// rDis is negated, so -270 on a 1080 px pager gives 0.25.
		float percentOfPageWidth = Math.min(MAX_SEEK_PERCENT, -rDis / controller.getWidth());

		selectedPageAtCenterView.setX(0);
		
		float newLeftPageX = selectedPageAtCenterView.animateToRight(1 - percentOfPageWidth, linearInterpolator, selectedPageAtCenterView.getWidth());
		if (nextPageToRight != null) {
			nextPageToRight.animateToRight(percentOfPageWidth, accelereInterpolator, newLeftPageX);
		} else {
			callbackToOffsetChangedListener(newLeftPageX);
		}

		if (nextPageToLeft != null) {
			if ((percentOfPageWidth <= 0.5f || isAtFirstItem()) && !isAtLastItem()){
				nextPageToLeft.animateToRight(1 - percentOfPageWidth , decelerateInterpolator, selectedPageAtCenterView.getX()+nextPageToLeft.getWidth());
			} else {
				nextPageToLeft.animateToLeft(1 - percentOfPageWidth , decelerateInterpolator, selectedPageAtCenterView.getX()-(nextPageToLeft.getWidth()*2));
			}
		} else {
			// Near the end with no left neighbour, the view two indexes back is taken so later
			// steps can move it.
			if (controller.getSelectedPageIndex() >= controller.getArticleViewPagerAdapter().pageCount()-2 && controller.getChildCount() > 2)
				nextPageToLeft = controller.getViewForArticleIndex(controller.getSelectedPageIndex() - 2);
		}
	}

	@Override
	void snapTopLeftAnim() {		
		// The target index is set before snapping; the snap point is the touch-down x shifted one
		// parent width left.
		targetSelectedPageIndex = controller.getNextPageIndex();
		snapBackToPoint(touchDownX-((View)selectedPageAtCenterView.getParent()).getWidth());
	}
	
	@Override
	void snapTopRightAnim() {
		targetSelectedPageIndex = controller.getPrevPageIndex();
		snapBackToPoint(touchDownX+((View)selectedPageAtCenterView.getParent()).getWidth());
	}
	


}
