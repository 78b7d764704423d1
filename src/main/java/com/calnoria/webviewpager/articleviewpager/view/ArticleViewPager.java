/*
 * A RelativeLayout that shows adapter pages through a small recycled set of at most three
 * ArticleView children, each tagged with the article index it holds. Selecting a page stores the
 * new index, works out which indexes around it need a view, reloads spare views with those pages,
 * then shows only the selected one. Touches are measured by a DragDirectionHelper. Undecided or
 * vertical drags go to the child web views, while a locked sideways drag is cancelled for the
 * children and handed to the PageScroller. Listener lists for page changes, overscroll and display
 * are fired through the public notify methods.
 */
package com.calnoria.webviewpager.articleviewpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.DragDirectionHelper;
import com.calnoria.webviewpager.articleviewpager.OnRefreshArticleListener;
import com.calnoria.webviewpager.articleviewpager.PageScroller;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ArticleViewPager extends RelativeLayout {

    public interface PageChangedListener {
        public boolean shouldBeRemovedOnCallback();

        public void onPageChanged(int newCenterPageIndex);
    }

    public interface PageDisplayedListener {
        public void onPageDisplayed(ArticleView articleView, int index);
    }

    public interface OverscrollListener {
        public void onPullRelease(boolean showProgressbar);

        public void onRightPull(float overdrag);

        public void onLeftPull(float overdrag);
    }

    /**
     * Receives sideways drags and page animations; built by getPageScroller during construction so
     * subclasses can supply their own.
     */
    private PageScroller ivySvcroller;
    /**
     * Adapter index of the selected article, not a position in views.
     */
    private int selectedPage = 0;
    private String integrationUrl;
    private String clearWebViewScript;
    private boolean enableWebViewTouch = true;
    private DragDirectionHelper dragDirectionHelper = new DragDirectionHelper();
    private final List<PageChangedListener> pageChangedListeners = new ArrayList<PageChangedListener>();
    private final List<OverscrollListener> overscrollListeners = new ArrayList<OverscrollListener>();
    private final List<PageDisplayedListener> pageDisplayedListeners = new ArrayList<PageDisplayedListener>();
    private ArticleWebViewClient.OnCustomUrlListener onCustomUrlListener;
    private OnRefreshArticleListener onRefreshArticleListener;
    protected static final int MAX_VIEWS = 3;
    private ArticleViewPagerAdapter articleViewPagerAdapter;
    /**
     * Starts empty until an adapter is set, so methods that loop over views do nothing before
     * then.
     */
    protected ArticleView[] views = new ArticleView[0];
    private ArticleWebViewClient webViewClient;

    public ArticleViewPager(Context context) {
        super(context);
        createPageControllerView();
    }

    public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPageControllerView();
    }

    public ArticleViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPageControllerView();
    }

    /**
     * On the first view holding articleIndex, removes it from viewsLeftToReUse so it is kept
     * rather than recycled, and stops.
     */
    private boolean ArticleIndexHasView(int articleIndex, ArrayList<ArticleView> viewsLeftToReUse) {
        for (ArticleView view : views) {
            if (view.getCurrentArticleIndex() == articleIndex) {
                viewsLeftToReUse.remove(view);
                return true;
            }
        }
        return false;
    }

    private ArrayList<ArticleView> copyList(ArticleView[] source) {
        ArrayList<ArticleView> copy = new ArrayList<ArticleView>();
        for (ArticleView articleView : source)
            copy.add(articleView);
        return copy;
    }

    private void createPageControllerView() {
        ivySvcroller = getPageScroller();
        // The listener removes itself on its first call, so centering runs once after the first
        // layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        centerSelectedViewHideOthers();
                    }
                });
    }

    /**
     * Drops views from the end of the array and from the layout until the count fits, e.g. 3 views
     * with pageCount 1 removes two.
     */
    private void decreaseViewCount() {
        int viewsToLeaveLeft = getNewViewCount();
        while (views.length > viewsToLeaveLeft) {
            ArticleView lastView = views[views.length - 1];
            removeView(lastView);
            views = Arrays.copyOf(views, views.length - 1);
        }
    }

    /**
     * Returns the window indexes that have no view yet; as a side effect every index that has one
     * is taken out of viewsLeftToReUse, leaving only free views.
     */
    private ArrayList<Integer> getArticleIndexesInNeedOfViewAndTrimAvailableViews(
            ArrayList<ArticleView> viewsLeftToReUse) {
        ArrayList<Integer> indexNeedingView = new ArrayList<Integer>();
        int leftMostDataBounds = getLeftMostDataBounds();
        int rightMostDataBounds = getRightMostDataBounds();
        for (int i = leftMostDataBounds; i < rightMostDataBounds; i++) {
            if (!ArticleIndexHasView(i, viewsLeftToReUse))
                indexNeedingView.add(i);
        }
        return indexNeedingView;
    }

    /**
     * First view whose data-source item has the article id, or null; each checked view's item is
     * dereferenced.
     */
    private ArticleView getFoldArticleViewById(String articleId) {
        for (ArticleView view : views) {
            if (view.getCurrentDataSourceItem().getArticleId().equals(articleId)) {
                return view;
            }
        }
        return null;
    }

    private int getLeftMostDataBounds() {
        // With 3 views and selected 5 this gives 4; clamped at 0.
        return Math.max(0, getSelectedPageIndex() - getPreferredOffsetOnSides());
    }

    private int getNewViewCount() {
        int viewsToLeaveLeft = 0;
        if (articleViewPagerAdapter.pageCount() >= MAX_VIEWS)
            viewsToLeaveLeft = MAX_VIEWS;
        else
            viewsToLeaveLeft = articleViewPagerAdapter.pageCount();
        return viewsToLeaveLeft;
    }

    private int getPreferredOffsetOnSides() {
        // 3 or 2 views give 1, a single view gives 0.
        return views.length / 2;
    }

    private int getRightMostDataBounds() {
        // Exclusive end of the window; with offset 1 it adds one so selected 5 covers 4 to 6 (end
        // 7), capped by pageCount, while offset 0 gives an empty window.
        if (getPreferredOffsetOnSides() == 1)
            return Math.min(articleViewPagerAdapter.pageCount(),
                    (getSelectedPageIndex() + getPreferredOffsetOnSides()) + 1);
        else
            return Math.min(articleViewPagerAdapter.pageCount(),
                    getSelectedPageIndex() + getPreferredOffsetOnSides());
    }

    private void handleArticlePagerTouch(MotionEvent ev) {
        // Once the direction is known the scroll locks; a vertical drag stays with the children, a
        // sideways one starts the pager swipe, and until then every event reaches the children
        // when enabled.
        if (dragDirectionHelper.isDraggedEnoughToDetermineDirection()) {
            dragDirectionHelper.setScrollLocked(true);
            if (dragDirectionHelper.isverticalSwipe()) {
                dragDirectionHelper.setVerticalLocked(true);
            } else {
                startSidewaysSwipe(ev);
            }
        }
        if (!dragDirectionHelper.isScrollLocked()
                || dragDirectionHelper.isVerticalLocked()) {
            if (enableWebViewTouch)
                super.dispatchTouchEvent(ev);
        } else {
            ivySvcroller.onTouchEvent(ev);
        }
    }

    private void increaseViewCount() {
        int viewsToLeaveLeft = getNewViewCount();
        // copyOf pads with nulls; each null slot gets a new view that is added, set up and loaded
        // with the article whose index equals the slot, so new views start on articles 0 to n-1
        // whatever the selection.
        views = Arrays.copyOf(views, viewsToLeaveLeft);
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                ArticleView pagedWebView = createView();
                addView(pagedWebView);
                pagedWebView.init(getArticleWebViewClient());
                pagedWebView.setIntegrationUrl(integrationUrl);
                pagedWebView.setClearPageScript(clearWebViewScript);
                pagedWebView.setId(i);
                views[i] = pagedWebView;
                int articleIndex = i;
                pagedWebView.loadWebPage(
                        articleViewPagerAdapter.getPage(articleIndex),
                        articleIndex, articleViewPagerAdapter.pageCount());
            }
        }
    }

    private void setSelectedPageIndex(int selectedPageIndex) {
        selectedPage = selectedPageIndex;
    }

    /**
     * Returns null without touching the selection when no view holds the id; otherwise re-tags
     * that view with the new index without reloading it.
     */
    private ArticleView silentInitCenterView(String articleId, int selectedIndex) {
        ArticleView centerView = getFoldArticleViewById(articleId);
        if (centerView == null) {
            return null;
        }
        setSelectedPageIndex(selectedIndex);
        centerView.setCurrentArticleIndex(selectedIndex);
        return centerView;
    }

    /**
     * Loads the first leftover view with the page after the selection; it stays in the list.
     */
    private void silentInitNextView(List<ArticleView> viewsLeftToReUse) {
        if (viewsLeftToReUse.size() != 0) {
            ArticleView articleView = viewsLeftToReUse
                    .get(0);
            int nextPageIndex = getNextPageIndex();
            // At the last page the next index is clamped to the selection, so it steps back two
            // instead, e.g. pageCount 5 and selected 4 loads 2; a negative result loads nothing.
            if (nextPageIndex == selectedPage) {
                nextPageIndex = nextPageIndex - 2;
            }
            if (nextPageIndex >= 0) {
                articleView.loadWebPage(getArticleViewPagerAdapter().getPage(nextPageIndex),
                        nextPageIndex,
                        getArticleViewPagerAdapter().pageCount());
            }
        }
    }

    private void silentInitPrevView(List<ArticleView> viewsLeftToReUse) {
        if (viewsLeftToReUse.size() != 0) {
            ArticleView articleView = viewsLeftToReUse
                    .get(0);
            int prevPageIndex = getPrevPageIndex();
            // At index 0 the clamped previous index equals the selection, so index 2 is used,
            // loaded only if it exists.
            if (prevPageIndex == selectedPage) {
                prevPageIndex = prevPageIndex + 2;
            }
            if (prevPageIndex <= (getArticleViewPagerAdapter().pageCount()) - 1) {
                articleView.loadWebPage(
                        getArticleViewPagerAdapter().getPage(prevPageIndex),
                        prevPageIndex,
                        getArticleViewPagerAdapter().pageCount());
            }
            // Removed either way, so silentInitNextView gets the next leftover view.
            viewsLeftToReUse.remove(articleView);
        }
    }

    private void startSidewaysSwipe(MotionEvent ev) {
        // The current event becomes a cancel for the children so they end their gesture, then is
        // replayed as a down so the scroller starts the swipe from here.
        dragDirectionHelper.setVerticalLocked(false);
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
        ev.setAction(MotionEvent.ACTION_DOWN);
        ivySvcroller.onTouchEvent(ev);
    }

    private List<ArticleView> viewsToArrayList() {
        List<ArticleView> articleViews = new ArrayList<ArticleView>();
        for (ArticleView articleView : views)
            articleViews.add(articleView);
        return articleViews;
    }

    public void addIntegrationLoadedListener(ArticleWebView.IntegrationUrlLoadedListener listener) {
        for (ArticleView view : views)
            view.addIntegrationLoadedListener(listener);
    }

    public void addOverscrollListener(OverscrollListener listener) {
        if (!overscrollListeners.contains(listener))
            overscrollListeners.add(listener);
    }

    public void addPageChangedListener(PageChangedListener pageChangedListener) {
        if (!pageChangedListeners.contains(pageChangedListener))
            pageChangedListeners.add(pageChangedListener);
    }

    public void addPageDisplayedListener(
            PageDisplayedListener pageDisplayedListener) {
        if (!pageDisplayedListeners.contains(pageDisplayedListener))
            pageDisplayedListeners.add(pageDisplayedListener);
    }

    public void animateToPageIndex(int targetIndex) {
        ivySvcroller.animateToPageIndex(targetIndex);
    }

    /**
     * Shows the view whose index matches the selection and hides the rest; if none matches, all
     * are hidden.
     */
    public void centerSelectedViewHideOthers() {
        for (ArticleView view : views) {
            if (view.getCurrentArticleIndex() == getSelectedPageIndex()) {
                view.showWebView();
            } else {
                view.hideView();
            }

        }
    }

    protected ArticleView createView() {
        return new ArticleView(getContext());
    }

    /**
     * Brings the view count to min(pageCount, MAX_VIEWS); the first check covers a full array with
     * more pages than views, the second an unchanged count.
     */
    protected void createViews() {
        int viewCount = articleViewPagerAdapter.pageCount();
        if (viewCount >= MAX_VIEWS && views.length == MAX_VIEWS)
            return;
        else if (viewCount == views.length)
            return;
        else if (viewCount > views.length) {
            increaseViewCount();
        } else if (viewCount < views.length) {
            decreaseViewCount();
        }
    }

    public void disableWebViewTouch() {
        enableWebViewTouch = false;
    }

    /**
     * Every event updates the drag helper first; if the selected view wants the touch it goes
     * straight to the children. The event is always reported as consumed, and with no selected
     * view it is dropped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dragDirectionHelper.resetDistanceOnTouchDown(ev);
        dragDirectionHelper.calcDragDistance(ev);
        if (getSelectedPageView() != null) {
            if (getSelectedPageView().shouldWebViewConsumeTouch()) {
                if (enableWebViewTouch)
                    super.dispatchTouchEvent(ev);
            } else {
                handleArticlePagerTouch(ev);
            }
            return true;
        } else {
            return true;
        }
    }

    public void enableWebViewTouch() {
        enableWebViewTouch = true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public ArticleViewPagerAdapter getArticleViewPagerAdapter() {
        return articleViewPagerAdapter;
    }

    /**
     * Created lazily and shared by every view built in increaseViewCount; the stored custom URL
     * listener is applied on creation.
     */
    public ArticleWebViewClient getArticleWebViewClient() {
        if (webViewClient == null) {
            webViewClient = new ArticleWebViewClient();
            webViewClient.setCustomUrlListener(onCustomUrlListener);
        }
        return webViewClient;
    }

    protected String getIntegrationUrl() {
        return integrationUrl;
    }

    /**
     * Clamped to the last page, so at the end it equals selectedPage; silentInitNextView relies on
     * that.
     */
    public int getNextPageIndex() {
        return Math.min(articleViewPagerAdapter.pageCount() - 1,
                selectedPage + 1);
    }

    public ArticleView getNextPageToLeftView() {
        // Returns early only when selected+1 exceeds pageCount; at the last page the lookup finds
        // no view and gives null.
        if ((getSelectedPageIndex() + 1) > articleViewPagerAdapter.pageCount())
            return null;
        return getViewForArticleIndex(getSelectedPageIndex() + 1);
    }

    public ArticleView getNextPageToRightView() {
        // Null at index 0, or when no view holds the previous index.
        if ((getSelectedPageIndex() - 1) < 0)
            return null;
        return getViewForArticleIndex(getSelectedPageIndex() - 1);
    }

    /**
     * Called from the constructors, so an override runs before the subclass's field initialisers.
     */
    protected PageScroller getPageScroller() {
        return new PageScroller(this, getPageScrollerSpeed(),
                getTouchScrollSpeed());
    }

    protected float getPageScrollerSpeed() {
        return 11;
    }

    public int getPrevPageIndex() {
        return Math.max(0, selectedPage - 1);
    }

    public int getSelectedPageIndex() {
        return selectedPage;
    }

    public ArticleView getSelectedPageView() {
        return getViewForArticleIndex(getSelectedPageIndex());
    }

    protected float getTouchScrollSpeed() {
        return 1f;
    }

    /**
     * Keeps the last match, so if two views share an index the later one wins; null when none
     * match.
     */
    public ArticleView getViewForArticleIndex(int articleIndex) {
        ArticleView result = null;
        for (ArticleView view : views) {
            if (view.getCurrentArticleIndex() == articleIndex)
                result = view;
        }
        return result;
    }

    public boolean isDragInProgress() {
        return ivySvcroller.isDragInProgress();
    }

    public boolean isSnapAnimatingToPage() {
        return ivySvcroller.isSnapAnimatingToPage();
    }

    public void loadJavaScriptForAllWebViews(String javaScriptCode) {
        for (ArticleView view : views)
            view.loadJavaScript(javaScriptCode);
    }

    public void loadJavaScriptForIndex(int articleIndex,
                                       String javaScriptCode) {
        if (getViewForArticleIndex(articleIndex) != null) {
            if (javaScriptCode != null) {
                getViewForArticleIndex(articleIndex).loadJavaScript(
                        javaScriptCode);
            }
        }
    }

    public void notifyOnPageChangedListeners() {
        // The iterator lets a listener that asks to be removed be dropped during the loop; each is
        // called before it is asked.
        Iterator<PageChangedListener> it = pageChangedListeners.iterator();
        while (it.hasNext()) {
            PageChangedListener listener = it.next();
            listener.onPageChanged(getSelectedPageIndex());
            if (listener.shouldBeRemovedOnCallback()) {
                it.remove();
            }
        }
    }

    public void notifyOnPageDisplayedListeners() {
        for (PageDisplayedListener listener : pageDisplayedListeners) {
            // The selected view passed here may be null.
            listener.onPageDisplayed(getSelectedPageView(),
                    getSelectedPageIndex());
        }
    }

    public void notifyOnRefreshArticleListener(ArticleView articleView) {
        if (onRefreshArticleListener != null)
            onRefreshArticleListener.onRefreshArticle(
                    articleView.getCurrentArticleIndex(), false);
    }

    public void notifyOverscrollListeners(float lOverdrag, float rOverdrag) {
        // Each side fires only when its value is non-zero; one call can fire both.
        if (lOverdrag != 0) {
            for (OverscrollListener listener : overscrollListeners)
                listener.onLeftPull(lOverdrag);
        }

        if (rOverdrag != 0) {
            for (OverscrollListener listener : overscrollListeners)
                listener.onRightPull(rOverdrag);
        }
    }

    public void notifyOverscrollListenersRelease(boolean showProgressbar) {
        for (OverscrollListener listener : overscrollListeners)
            listener.onPullRelease(showProgressbar);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs when this view or its direct parent becomes visible: each view is updated with 200
        // as the duration and display listeners hear about the selection.
        if (changedView == getParent() && visibility == View.VISIBLE || changedView == this && visibility == View.VISIBLE) {
            for (ArticleView view : views) {
                view.updateWebViewContinously(200);
            }
            notifyOnPageDisplayedListeners();
        }
    }

    public void reloadAllArticles() {
        int restoreIndex = getSelectedPageIndex();

        // Keep the selection away from the edges while reloading, then restore it
        if (articleViewPagerAdapter.pageCount() > 1) {
            // Clamps the selection into 1 to pageCount-2 so both neighbours exist while reloading,
            // e.g. pageCount 5 turns 0 into 1 and 4 into 3; with pageCount 2 the result is 1.
            selectPage(Math.max(1, Math.min(Math.max(0, articleViewPagerAdapter.pageCount() - 2), getSelectedPageIndex())));
        }
        // Center and both neighbours are reloaded with their own indexes' pages; selectPage then
        // restores the original index and reuses views whose index still fits.
        getSelectedPageView().loadWebPage(
                articleViewPagerAdapter.getPage(getSelectedPageIndex()),
                getSelectedPageIndex(), articleViewPagerAdapter.pageCount());
        if (getNextPageToRightView() != null) {
            getNextPageToRightView().loadWebPage(
                    articleViewPagerAdapter.getPage(getPrevPageIndex()),
                    getPrevPageIndex(), articleViewPagerAdapter.pageCount());
        }
        if (getNextPageToLeftView() != null) {
            getNextPageToLeftView().loadWebPage(
                    articleViewPagerAdapter.getPage(getNextPageIndex()),
                    getNextPageIndex(), articleViewPagerAdapter.pageCount());
        }

        selectPage(restoreIndex);
    }

    public void reloadAllArticlesIfOffline() {
        for (ArticleView view : views)
            view.reloadPageIfOffline();
    }

    public void reloadArticleWithIndex(int articleIndex) {
        for (final ArticleView view : views) {
            if (view.getCurrentArticleIndex() == articleIndex) {
                // A call from a thread not named main is posted to the view; on main it reloads at
                // once.
                if (!Thread.currentThread().getName().equals("main"))
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            view.reload();
                        }
                    });
                else
                    view.reload();
            }
        }
    }

    public void removePageChangedListener(PageChangedListener pageChangedListener) {
        pageChangedListeners.remove(pageChangedListener);
    }

    public void selectPage(int articleIndex) {
        // The index is stored first because the window below is computed from it.
        setSelectedPageIndex(articleIndex);
        ArrayList<ArticleView> viewsLeftToReUse = copyList(views);
        ArrayList<Integer> articleIndexesInNeedOfView = getArticleIndexesInNeedOfViewAndTrimAvailableViews(viewsLeftToReUse);
        if (!articleIndexesInNeedOfView.isEmpty() && !viewsLeftToReUse.isEmpty()) {
            // The i-th free view takes the i-th needed index, e.g. going from 5 to 6 with views on
            // 4, 5 and 6 frees the view on 4 and loads it with 7.
            for (int i = 0; i < articleIndexesInNeedOfView.size(); i++) {
                viewsLeftToReUse.get(i).loadWebPage(
                        articleViewPagerAdapter.getPage(articleIndexesInNeedOfView.get(i)),
                        articleIndexesInNeedOfView.get(i),
                        articleViewPagerAdapter.pageCount());
            }
        }
        centerSelectedViewHideOthers();
    }

    public void selectPageSilent(String articleId, int articleIndex) {
        // If a view already holds the article it becomes the center without reloading and the
        // others get the previous and next pages; otherwise a full selectPage runs.
        ArticleView centerView = silentInitCenterView(articleId, articleIndex);
        if (centerView == null) {
            selectPage(articleIndex);
            return;
        }
        List<ArticleView> viewsLeftToReUse = viewsToArrayList();
        viewsLeftToReUse.remove(centerView);
        silentInitPrevView(viewsLeftToReUse);
        silentInitNextView(viewsLeftToReUse);
        centerSelectedViewHideOthers();
    }

    public void selectPageWithoutLoadingFromWeb(int articleIndex) {
        // Same reuse as selectPage but without loading from the web or recentering the views.
        setSelectedPageIndex(articleIndex);
        ArrayList<ArticleView> viewsLeftToReUse = copyList(views);
        ArrayList<Integer> articleIndexesInNeedOfView = getArticleIndexesInNeedOfViewAndTrimAvailableViews(viewsLeftToReUse);
        if (!articleIndexesInNeedOfView.isEmpty() && !viewsLeftToReUse.isEmpty()) {
            for (int i = 0; i < articleIndexesInNeedOfView.size(); i++) {
                viewsLeftToReUse.get(i).setWebPageWithoutLoadingFromWeb(
                        articleViewPagerAdapter.getPage(articleIndexesInNeedOfView.get(i)),
                        articleIndexesInNeedOfView.get(i),
                        articleViewPagerAdapter.pageCount());
            }
        }
    }

    public void setArticleViewPagerAdapter(ArticleViewPagerAdapter articleViewPagerAdapter) {
        this.articleViewPagerAdapter = articleViewPagerAdapter;
        // Resizes the view set, so methods that read the adapter need this to have run.
        createViews();
    }

    public void setClearWebViewScript(String clearWebViewScript) {
        this.clearWebViewScript = clearWebViewScript;
    }

    public void setCustomUrlListener(ArticleWebViewClient.OnCustomUrlListener onCustomUrlListener) {
        // Stored so a client created later gets it too, and applied to the current client, which
        // is created here if absent.
        this.onCustomUrlListener = onCustomUrlListener;
        getArticleWebViewClient().setCustomUrlListener(onCustomUrlListener);
    }

    public void setIntegrationUrl(String integrationUrl) {
        this.integrationUrl = integrationUrl;
    }

    public void setRefreshAction(OnRefreshArticleListener onRefreshArticleListener) {
        // The listener is kept for notifyOnRefreshArticleListener and passed to the shared client.
        this.onRefreshArticleListener = onRefreshArticleListener;
        getArticleWebViewClient().setOnRefreshAction(onRefreshArticleListener);
    }

    public void setWebViewCacheMode(int mode) {
        for (ArticleView view : views) {
            view.setWebViewCacheMode(mode);
        }
    }

    public void updateWebViewContinouslyForIndex(int viewIndex, long durationMs) {
        // Looks up by article index, not by position in views.
        ArticleView view = getViewForArticleIndex(viewIndex);
        view.updateWebViewContinously(durationMs);
    }

}
