/*
 * Animates an ArticleViewPager from its selected page to a target page as a chain of one-page
 * sweeps. animateToPageIndex resets state through onScrollStart and starts sweeping right or left.
 * Each sweep runs a ValueAnimator whose values drive the PageScroller. Its end listener selects
 * the neighbouring page, then either starts another sweep or calls cycleAnimsFinished once the
 * target is reached. targetPage, cyclesCount and isFirstCycle are shared by these callbacks and
 * decide each sweep's duration and easing.
 */
package com.calnoria.webviewpager.articleviewpager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

public class AnimateToPageHelper
{
	private PageScroller pageScroller;

	private static final int DURATION_AT_FAST_CYCLE = 60;
	private static final int DURATION_AT_STARTING_CYCLE = 350;
	private static final int DURATION_AT_ENDING_CYCLE = 350;
	
	/**
	 * The page the running sequence moves toward, read by the end listeners, selectPage and the
	 * duration and interpolator choices.
	 */
	private int targetPage;
	private AnimatorUpdateListener cycleToLeftUpdateListener, cycleToRightUpdateListener;
	private AnimatorListenerAdapter cycletoLeftEndListener, cycletoRightEndListener;
	private ValueAnimator animateToTarget;
	private ArticleViewPager pageController;
	private boolean isFirstCycle;
	private boolean isAnimatingToPage = false;
	/**
	 * Counts the sweeps started since the last onScrollStart. At 9 the next selection jumps to the
	 * target, and at 10 the sequence ends.
	 */
	private int cyclesCount = 0;
	private static final int MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END = 10;

	public AnimateToPageHelper(PageScroller pageScroller, ArticleViewPager pageController) {
		
		cycletoRightEndListener = new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// When the tenth sweep ends, the sequence finishes here without selecting another
				// page. Otherwise the next page is selected and sweeping continues until the
				// selected index reaches or passes targetPage.
				if (!endAnimBecauseMaxCyclesReached())
				{
					selectPage(pageController.getNextPageIndex());
					if (pageController.getSelectedPageIndex() >= targetPage)
					{
						cycleAnimsFinished();
					}
					else
					{
						cycleToRight();
					}
				}
			}
		};

		cycletoLeftEndListener = new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				if (!endAnimBecauseMaxCyclesReached())
				{
					selectPage(pageController.getPrevPageIndex());
					if (pageController.getSelectedPageIndex() <= targetPage)
					{
						cycleAnimsFinished();
					}
					else
					{
						cycleToLeft();
					}
				}
			}
		};

		cycleToRightUpdateListener = new AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Right sweeps feed values from 0 up to width minus 3 into seekToLeft; left sweeps
				// feed the negated range into seekToRight.
				pageScroller.seekToLeft((Float) animation.getAnimatedValue());
			}
		};

		cycleToLeftUpdateListener = new AnimatorUpdateListener()
		{

			public void onAnimationUpdate(ValueAnimator animation)
			{
				pageScroller.seekToRight((Float) animation.getAnimatedValue());
			}
		};
		this.pageScroller = pageScroller;
		this.pageController = pageController;
	}
	
	private void animateToLeftPageIndex(int targetPage)
	{
		this.targetPage = targetPage;
		cycleToLeft();
	}

	private void animateToRightPageIndex(int targetPage)
	{
		this.targetPage = targetPage;
		cycleToRight();
	}
	
	private void cancelRunningAnimation()
	{
		// Listeners are removed first because cancel also fires onAnimationEnd, which would
		// otherwise select a page and start another sweep. The old target is then selected
		// directly.
		animateToTarget.removeAllListeners();
		animateToTarget.cancel();
		pageController.selectPage(targetPage);
	}

	private void cycleAnimsFinished()
	{
		pageController.reloadAllArticlesIfOffline();
		pageController.centerSelectedViewHideOthers();
		pageController.notifyOnPageChangedListeners();
		pageController.notifyOnPageDisplayedListeners();
		// Cleared only after the pager is centered and the listeners are notified, so
		// isAnimatingToPage is still true during those calls.
		isAnimatingToPage = false;
	}

	private void cycleToLeft()
	{
		cyclesCount++;
		pageScroller.selectCorrectViews();
		animateToTarget = ValueAnimator.ofFloat(0, -pageController.getWidth() + 3).setDuration(getCycleToLeftDuration());
		animateToTarget.setInterpolator(getCycleLeftInterpolator());
		animateToTarget.addUpdateListener(cycleToLeftUpdateListener);
		animateToTarget.addListener(cycletoLeftEndListener);
		animateToTarget.start();
	}

	private void cycleToRight()
	{
		cyclesCount++;
		pageScroller.selectCorrectViews();
		// Duration is read before the interpolator because getCycleRightInterpolator can clear
		// isFirstCycle. Going from page 2 to 6: sweep 1 takes 350 ms and accelerates, sweeps 2 and
		// 3 take 60 ms, and sweep 4, starting at page 5, takes 350 ms with strong deceleration.
		animateToTarget = ValueAnimator.ofFloat(0, pageController.getWidth() - 3).setDuration(getCycleToRightDuration());
		animateToTarget.setInterpolator(getCycleRightInterpolator());
		animateToTarget.addUpdateListener(cycleToRightUpdateListener);
		animateToTarget.addListener(cycletoRightEndListener);
		animateToTarget.start();
	}

	private boolean endAnimBecauseMaxCyclesReached()
	{
		if (cyclesCount == MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END)
		{
			cycleAnimsFinished();
			return true;
		}
		return false;
	}



	private Interpolator getCycleLeftInterpolator()
	{
		// Checks run in priority order: the sweep before the forced jump, a single-page move, the
		// last sweep before the target, the first of several sweeps, then any middle sweep. Only
		// the first-of-several branch clears isFirstCycle.
		if (nextCycleWillJumpToLastBecauseMaxCyclesReached())
		{
			return new DecelerateInterpolator(2f);
		}

		if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() - 1)
		{
			return new AccelerateDecelerateInterpolator();
		}

		if (targetPage == pageController.getSelectedPageIndex() - 1)
		{
			return new DecelerateInterpolator(2f);
		}

		if (isFirstCycle)
		{
			AccelerateInterpolator cycleInterpolator = new AccelerateInterpolator(1.2f);
			isFirstCycle = false;
			return cycleInterpolator;
		}
		return new DecelerateInterpolator(1f);
	}

	private Interpolator getCycleRightInterpolator()
	{
		if (nextCycleWillJumpToLastBecauseMaxCyclesReached())
		{
			return new DecelerateInterpolator(2f);
		}

		if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() + 1)
		{
			return new AccelerateDecelerateInterpolator();
		}

		if (targetPage == pageController.getSelectedPageIndex() + 1)
		{
			return new DecelerateInterpolator(2f);
		}

		if (isFirstCycle)
		{
			AccelerateInterpolator cycleInterpolator = new AccelerateInterpolator(1.2f);
			isFirstCycle = false;
			return cycleInterpolator;
		}
		return new DecelerateInterpolator(1f);
	}

	private long getCycleToLeftDuration()
	{
		if (nextCycleWillJumpToLastBecauseMaxCyclesReached())
		{
			return DURATION_AT_ENDING_CYCLE;
		}

		if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() - 1)
		{
			return DURATION_AT_STARTING_CYCLE;
		}

		if (targetPage == pageController.getSelectedPageIndex() - 1)
		{
			return DURATION_AT_ENDING_CYCLE;
		}
		if (isFirstCycle)
		{
			return DURATION_AT_STARTING_CYCLE;
		}
		return DURATION_AT_FAST_CYCLE;
	}

	private long getCycleToRightDuration()
	{
		if (nextCycleWillJumpToLastBecauseMaxCyclesReached())
		{
			return DURATION_AT_ENDING_CYCLE;
		}

		if (isFirstCycle && targetPage == pageController.getSelectedPageIndex() + 1)
		{
			return DURATION_AT_STARTING_CYCLE;
		}

		if (targetPage == pageController.getSelectedPageIndex() + 1)
		{
			return DURATION_AT_ENDING_CYCLE;
		}
		if (isFirstCycle)
		{
			return DURATION_AT_STARTING_CYCLE;
		}
		return DURATION_AT_FAST_CYCLE;
	}

	/**
	 * True during the ninth sweep, because cyclesCount is incremented before that sweep's duration
	 * and easing are chosen and is still 9 when it ends.
	 */
	private boolean nextCycleWillJumpToLastBecauseMaxCyclesReached()
	{
		if (cyclesCount == MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END - 1)
		{
			// If next cycle will be number 10 (MAX_CYCLE_COUNT_BEFORE_JUMP_TO_END), then we jump directly to target
			return true;
		}
		return false;
	}

	private void onScrollStart(int toPage)
	{
		isFirstCycle = true;
		// Cancelling a running sequence selects its old target, so animateToPageIndex compares
		// against that page afterwards.
		if (isAnimatingToPage)
		{
			cancelRunningAnimation();
		}
		cyclesCount = 0;
		isAnimatingToPage = true;
	}

	/**
	 * Pages within one step of targetPage get a full selectPage, and intermediate pages use
	 * selectPageWithoutLoadingFromWeb. After the ninth sweep, a target more than one page away is
	 * selected outright.
	 */
	private void selectPage(int index)
	{
		if (Math.abs(targetPage - index) <= 1)
		{
			// Always select the page when close to target
			pageController.selectPage(index);
			return;
		}

		if (nextCycleWillJumpToLastBecauseMaxCyclesReached())
		{
			// Always select the page when next cycle will jump to target
			pageController.selectPage(targetPage);
			return;
		}

		pageController.selectPageWithoutLoadingFromWeb(index);
	}
	
	public void animateToPageIndex(int pageIndex)
	{
		// Asking for the page that is already selected does nothing and leaves any running
		// sequence untouched.
		if (pageIndex == pageController.getSelectedPageIndex())
		{
			return;
		}
		onScrollStart(pageIndex);
		
		if (pageIndex > pageController.getSelectedPageIndex())
		{
			animateToRightPageIndex(pageIndex);
		}
		else if (pageIndex < pageController.getSelectedPageIndex())
		{
			animateToLeftPageIndex(pageIndex);
		}
		else
		{
			// The cancelled animation toward this same page has already selected it.
			cycleAnimsFinished();
		}
	}
	
	public boolean isAnimatingToPage()
	{
		return isAnimatingToPage;
	}
}
