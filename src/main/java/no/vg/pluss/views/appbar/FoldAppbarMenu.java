/*
 * Builds a folding category menu above an app bar and a category pager, and routes touches between
 * them. Construction inflates the layout, finds the app bar and pager, then adds a hidden
 * MultiFoldableLinearLayout of category rows with the app bar placed below it. setCategories
 * rebuilds the rows and the pager adapter. setViewBelowAppbar must be called before any touch,
 * click or toggle, since it creates the AppbarScroller those paths use. Picking a category by row
 * click or by a user swipe of the pager moves the ArticleViewPager to that category's first
 * article index.
 */
package no.vg.pluss.views.appbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.articleviewpager.DragDirectionHelper;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;

import java.util.ArrayList;

import no.vg.pluss.R;
import no.vg.pluss.model.IVYCategory;
import no.vg.pluss.utils.FontHelper;

public class FoldAppbarMenu extends RelativeLayout {

	/**
	 * Fixed id given to the menu so the app bar's BELOW rule can refer to it.
	 */
	private static final int MULTIFLIP_ID = 1000;

	private RelativeLayout appbar;
	private ArrayList<IVYCategory> categories = new ArrayList<IVYCategory>();
	private LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private MultiFoldableLinearLayout multiFlipView;
	private AppbarScroller scroller;
	private View viewBelowAppbar;
	private DropShadowViewPager viewPager;
	private DragDirectionHelper dragDirectionHelper = new DragDirectionHelper();
	/**
	 * Set by the two setSelctedCategory methods and cleared by the next onPageSelected, so it
	 * suppresses exactly one article-pager jump.
	 */
	private boolean overrideFastScrollToCategory = false;
	private ViewPager.OnPageChangeListener viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		// The pager is enabled only for a user sideways swipe or a programmatic selection; once it
		// settles it fades its background and disables itself, so later touches go back to normal
		// dispatch.
		public void onPageScrollStateChanged(int pState) {
			if (pState == ViewPager.SCROLL_STATE_IDLE) {
				if (viewPager.isEnabled()) {
					viewPager.fadeOutBackground();
				}
				viewPager.setEnabled(false);

			} else if (pState == ViewPager.SCROLL_STATE_DRAGGING) {
				if (viewPager.isEnabled()) {
					viewPager.fadInBackground();
				}
			}
		}

		public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {

		}

		public void onPageSelected(int pPosition) {
			// Only a page change made while the pager is enabled and not requested through
			// setSelctedCategory moves the article pager; the flag is cleared either way.
			if (viewPager.isEnabled() && !overrideFastScrollToCategory) {
				((ArticleViewPager) viewBelowAppbar).animateToPageIndex(categories.get(pPosition).getFirstArticleIndex());
			}
			overrideFastScrollToCategory = false;

		}
	};

	public FoldAppbarMenu(Context context) {
		super(context);
		createThisView();
	}

	public FoldAppbarMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		createThisView();
	}

	public FoldAppbarMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		createThisView();
	}

	/**
	 * The pager is moved while still disabled, so onPageSelected skips the article jump and this
	 * click makes it directly after toggling the menu through the scroller and restarting the fold
	 * drawing.
	 */
	private View.OnClickListener cateGoriesViewClick(final int pFirstArticleIndex, final int index) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				viewPager.setCurrentItem(index, false);
				scroller.singleClick();
				multiFlipView.setAnimating(true);
				multiFlipView.invalidate();
				((ArticleViewPager) viewBelowAppbar).animateToPageIndex(pFirstArticleIndex);

			}
		};
	}

	private void clearAllViews() {
		multiFlipView.destroyResources();
	}

	private View createMenuView(int position) {
		TextViewWIthBottomDivider view = new TextViewWIthBottomDivider(getContext(), categories.get(position).getColor());
		view.setText(categories.get(position).getName().toUpperCase());
		// The last row gets the shadow background and no divider; with 4 categories that is
		// position 3, and the others are plain white.
		if (position == categories.size() - 1) {
			view.setBackgroundResource(R.drawable.appbar_top_shadow);
			view.drawDivider = false;
		} else {
			view.setBackgroundColor(Color.WHITE);
		}
		view.setOnClickListener(cateGoriesViewClick(categories.get(position).getFirstArticleIndex(), position));
		return view;
	}

	/**
	 * Needs appbar to be found already, because the app bar's layout rule is changed at the end.
	 */
	private void createMultiFlipView() {
		multiFlipView = new MultiFoldableLinearLayout(getContext());
		createTextViews();
		multiFlipView.setId(MULTIFLIP_ID);
		addView(multiFlipView, linearParams);

		// Place appbar below the menu
		((LayoutParams) appbar.getLayoutParams()).addRule(RelativeLayout.BELOW, MULTIFLIP_ID);
		// Starts hidden, and isOpen reads this visibility.
		multiFlipView.setVisibility(View.GONE);
	}

	private void createTextViews() {
		for (int i = 0; i < categories.size(); i++) {
			multiFlipView.addView(createMenuView(i), linearParams);
		}

		FontHelper.setGotham(multiFlipView, getContext().getApplicationContext());
	}

	private void createThisView() {
		// Order matters: the layout must be inflated before its views are looked up, and the app
		// bar must be found before the menu is built.
		LayoutInflater.from(getContext()).inflate(R.layout.fold_appbar, this, true);
		findViewById();
		createMultiFlipView();
	}

	/**
	 * Created the view pager that handles the category swiping
	 */
	private void createViewPager() {
		viewPager.setAdapter(new CategoryPagerAdapter(categories));
		viewPager.setEnabled(false);
		viewPager.setOnPageChangeListener(viewPagerOnPageChangeListener);
	}

	private void findViewById() {
		// This is the int overload of View.findViewById, not the private no-argument method of the
		// same name.
		appbar = (RelativeLayout) findViewById(R.id.heading_tv);
		viewPager = (DropShadowViewPager) findViewById(R.id.viewPager);

	}

	/**
	 * Starts a sideways swipe on the category view pager
	 *
	 * @param pEvent
	 */
	private void startSidewaysSwipe(MotionEvent pEvent) {
		viewPager.setEnabled(true);
		dragDirectionHelper.setVerticalLocked(false);
		if (scroller.didAnimationStartClosed()) {
			scroller.closeAppbar();
		}

		// The current move event is turned into ACTION_DOWN so the pager starts its drag from this
		// point instead of from a touch it never saw.
		pEvent.setAction(MotionEvent.ACTION_DOWN);
		viewPager.onTouchEvent(pEvent);

	}

	/**
	 * Responsible for delegating touch operation to the view
	 *
	 * @param pEvent touch action
	 * @return always true
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent) {
		// Distance is reset on a down event and then accumulated, so direction is judged per
		// gesture.
		dragDirectionHelper.resetDistanceOnTouchDown(pEvent);
		dragDirectionHelper.calcDragDistance(pEvent);

		// Unless the scroller's animation started closed, direction detection is skipped and
		// children get the event as usual.
		if (!scroller.didAnimationStartClosed()) {
			super.dispatchTouchEvent(pEvent);

			return true;
		}

		// Once the drag is long enough the direction is locked for the rest of the gesture:
		// vertical stays with normal dispatch, horizontal hands over to the category pager.
		if (dragDirectionHelper.isDraggedEnoughToDetermineDirectionForAppbar()) {
			dragDirectionHelper.setScrollLocked(true);
			if (dragDirectionHelper.isverticalSwipe()) {
				dragDirectionHelper.setVerticalLocked(true);
			} else {
				startSidewaysSwipe(pEvent);
			}
		}

		// Before a direction is known both locks are false, so events reach the children until the
		// drag is long enough.
		if (dragDirectionHelper.isScrollLocked() && !dragDirectionHelper.isVerticalLocked()) {
			viewPager.onTouchEvent(pEvent);

			return true;
		} else {
			super.dispatchTouchEvent(pEvent);

			return true;
		}

	}

	/**
	 * Get the current selected category
	 *
	 * @return selected category
	 */
	public int getSelectedCategoryIndex() {
		return viewPager.getCurrentItem();
	}

	public View getViewBelowAppbar() {
		return viewBelowAppbar;
	}

	/**
	 * Is appbar open.
	 *
	 * @return True if appbar is open, false if not
	 */
	public boolean isOpen() {
		// ensureVisibility in the menu sets it visible once its progress passes 0.2.
		if (multiFlipView.getVisibility() == View.VISIBLE) {
			return true;
		}

		return false;

	}

	/**
	 * Layout sets the position of all views.
	 *
	 * @param pChanged boolean
	 * @param pLeft    view Left
	 * @param pTop     view Top
	 * @param pRight   view Right
	 * @param pBottom  view Bottom
	 */
	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

		// Runs only when this view ends above the parent's bottom; needs setViewBelowAppbar first.
		// The menu is moved up by its height less one pixel, so with a height of 300 it sits at y
		// -299.
		if (pBottom < ((View) getParent()).getHeight()) {
			appbar.setY(0);
			appbar.bringToFront();
			multiFlipView.setY(-multiFlipView.getHeight() + 1);
			viewBelowAppbar.setY(0);
		}
	}

	/**
	 * Responsible for delegating touch operation to the view
	 *
	 * @param pEvent The touch action
	 * @return If view handled touch or not
	 */
	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		// Touches that reach this view itself are handed to the scroller.
		return scroller.onTouchEvent(pEvent);

	}

	public void setCategories(ArrayList<IVYCategory> pCategories) {
		categories = pCategories;
		// Freeing the meshes leaves them null, so the menu snapshots the new rows again on its
		// next layout.
		clearAllViews();
		createTextViews();
		createViewPager();
	}

	/**
	 * The override makes the resulting onPageSelected skip the jump to the article pager. The
	 * current category fires no page change, so nothing is set for it.
	 */
	public void setSelctedCategory(int pSelectedIndex, int duration) {
		if (pSelectedIndex == viewPager.getCurrentItem()) {
			return;
		}
		overrideFastScrollToCategory = true;
		viewPager.setEnabled(true);
		viewPager.fadInBackground();
		viewPager.setScrollDuration(duration);
		viewPager.setCurrentItem(pSelectedIndex, true);

	}

	public void setSelctedCategoryWithoutAnimation(int pSelectedIndex) {
		if (pSelectedIndex == viewPager.getCurrentItem()) {
			return;
		}
		overrideFastScrollToCategory = true;
		viewPager.setEnabled(true);
		viewPager.setCurrentItem(pSelectedIndex, false);
		// A jump without animation never reports idle, so the pager is disabled again here.
		viewPager.setEnabled(false);

	}

	public void setViewBelowAppbar(View pView) {
		viewBelowAppbar = pView;
		// The scroller ties together the menu, the app bar and this view, so replacing the view
		// builds a new scroller.
		scroller = new AppbarScroller(multiFlipView, appbar, pView);
	}

	public void toggleMenu() {
		scroller.singleClick();
	}
}
