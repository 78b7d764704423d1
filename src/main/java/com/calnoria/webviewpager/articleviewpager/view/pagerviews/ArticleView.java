/*
 * A single pager page that stacks an ArticleWebView under an ArticleOverlayView used for loading
 * and error states. init must run first: it creates the overlay and web view and adds them to the
 * layout. loadWebPage stores the page item and either shows the error texts or shows loading text
 * and sends the item's JavaScript. That script runs at once when the integration URL is loaded, or
 * later through a listener that checks the item has not changed. animateToLeft and animateToRight
 * place the page during swipes by seeking an animator that is never started. The parent pager is
 * looked up lazily on first layout.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.calnoria.utils.LogUtil;
import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleOverlayView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPage;
import com.calnoria.webviewpager.model.ArticleViewPageError;

public class ArticleView extends RelativeLayout {

    /**
     * Acts as a virtual timeline. Animators are never started, only seeked to ANIM_DURATION *
     * progress, so progress 0.5 seeks to 2500 ms.
     */
    protected static final int ANIM_DURATION = 5000;

    public ArticleWebView webView;
    ArticleOverlayView loadingArticleView;

    /**
     * Null until the first onLayout resolves it from the parent. The overlay's refresh click goes
     * through it.
     */
    ArticleViewPager parentPageController;
    private ArticleViewPage currentDataSourceItem;

    int currentArticleIndex;
    private int articlesCount;
    float appbarHeight;

    private ArticleWebView.IntegrationUrlLoadedListener lastLoadedListener;
    /**
     * Set by setWebPageWithoutLoadingFromWeb and cleared by loadWebPage. reloadPageIfOffline
     * checks it to decide whether a real load is still needed.
     */
    boolean isWebpageOffline;

    public ArticleView(Context context) {
        super(context);
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads appbarHeight and loadingArticleView, so init must set both before calling this.
     */
    private void createWebView(ArticleWebViewClient webViewClient) {
        webView = new ArticleWebView(getContext());
        webView.setupWebView(webViewClient, appbarHeight, loadingArticleView);
    }

    /**
     * Below KitKat the script is returned unchanged. On KitKat and later, each of the four listed
     * percent sequences gets a backslash in front, so %22 becomes \%22.
     */
    private String escapeUrlEncodingForKitkat(String javaScript) {
        if (!SDKVersionHelper.isKitkatSDKOrGreater()) {
            return javaScript;
        }

        String[] escapeCharacters = new String[] {"%22", "%0A", "%08", "%0C"};
        for (String escapeCharacter : escapeCharacters) {
            javaScript = javaScript.replace(escapeCharacter, "\\" + escapeCharacter);
        }
        return javaScript;
    }

    /**
     * Throws if the parent is not an ArticleViewPager, then passes the pager on to the overlay.
     */
    private void getIVYPageControllerView() {
        if (getParent() instanceof ArticleViewPager == false) {
            throw new RuntimeException("IVYFoldView must have IVYPageControllerView as parent");
        }
        parentPageController = (ArticleViewPager) getParent();

        loadingArticleView.setParentPageController(parentPageController);
    }

    /**
     * With no error state, the integration error texts are used with the item's name and refresh
     * is shown. Otherwise each text falls back on its own to a generic string, and refresh follows
     * the state. Either way the overlay switches to its error look and notifies its disappear
     * listener.
     */
    private void initErrorLoadingState(final ArticleViewPage currentDataSourceItem) {
        ArticleViewPageError state = currentDataSourceItem.getErrorState();
        if (state == null) {
            loadingArticleView.setMainText(getContext().getString(R.string.webviewpager_overlayview_error_integration_maintext, currentDataSourceItem.getName()));
            loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_error_integration_subtext));
            loadingArticleView.showRefresh(true);
        }
        else {
            if (state.getMainText() != null) {
                loadingArticleView.setMainText(state.getMainText());
            }
            else {
                loadingArticleView.setMainText(getContext().getString(R.string.webviewpager_overlayview_error_maintext, currentDataSourceItem.getName()));
            }

            if (state.getSubText() != null) {
                loadingArticleView.setSubText(state.getSubText());
            }
            else {
                loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_error_subtext));
            }

            loadingArticleView.showRefresh(state.isShowRefresh());
        }

        loadingArticleView.setErrorLoadingState();
        loadingArticleView.callBackToLoadingDisappeardListener();
    }

    /**
     * The integration is reloaded only when the web view reports a failed load; a load still in
     * progress is left alone.
     */
    private void makeSureIntegrationgetsLoaded() {
        if (webView.isIntgrationLoadFailedState()) {
            webView.reloadIntegration();
        }
    }

    /**
     * Defers the script until the integration URL has loaded. The listener captures this script
     * and runs it only if the current item still has the same script, so a page reused for another
     * item in the meantime does not run the old one.
     */
    private void setIntegrationLoadeListener(final String javaScriptCode) {
        makeSureIntegrationgetsLoaded();

        ArticleWebView.IntegrationUrlLoadedListener loadedListener = new ArticleWebView.IntegrationUrlLoadedListener() {

            @Override
            public void onIntegrationLoaded(final WebView view) {
                if (currentDataSourceItem == null) {
                    return;
                }
                if (!javaScriptCode.equals(currentDataSourceItem.getJavaScriptPage())) {
                    return;
                }

                webView.loadUrl(escapeUrlEncodingForKitkat(javaScriptCode));
            }
        };
        webView.addIntegrationLoadeListener(loadedListener);
    }

    /**
     * Sub text is filled only for more than one article, with a one-based position. For example,
     * index 0 of 3 passes 1 and 3 to the format string; a single article gets an empty sub text.
     */
    private void setLoadingText(ArticleViewPage currentDataSourceItem, int currentArticleIndex, int articlesCount) {
        loadingArticleView.setMainText(currentDataSourceItem.getName());

        if (articlesCount > 1) {
            loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_loading_subtext, currentArticleIndex + 1, articlesCount));
        }
        else {
            loadingArticleView.setSubText("");
        }
    }

    public void addIntegrationLoadedListener(ArticleWebView.IntegrationUrlLoadedListener l) {
        webView.addIntegrationLoadeListener(l);
    }

    /**
     * The web view's parent is used as the marker, so repeated calls do not add the views twice.
     * The overlay is added second and so sits above the web view.
     */
    void addViewsToLayout() {
        if (areViewsNotInLayout()) {
            LayoutParams vl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(webView, vl);
            addView(loadingArticleView, vl);
        }
    }

    /**
     * With lastSetPosition 0 the view is seeked along 0 to -width at progress (0..1); otherwise
     * it is placed at lastSetPosition. Returns the right edge for the neighbouring page.
     */
    public float animateToLeft(float progress, Interpolator interpolator, float lastSetPosition) {
        if (lastSetPosition == 0) {
            // Seeking the unstarted animator sets x at once. With a linear interpolator, width
            // 1080 and progress 0.25 put x at -270, so the value returned is 810, the left edge
            // for the next page.
            ObjectAnimator articleViewAnim = ObjectAnimator.ofFloat(this, "x", 0, -webView.getWidth());
            articleViewAnim.setDuration(ANIM_DURATION);
            articleViewAnim.setInterpolator(interpolator);
            articleViewAnim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
        else {
            setX(lastSetPosition);
        }

        ensureWebViewVisibility();

        return getX() + getWidth();
    }

    /**
     * The mirror of animateToLeft, used when lastSetPosition equals the width. For example, width
     * 1080 and progress 0.25 give x 810 and a return of -270, the left edge for the previous page.
     */
    public float animateToRight(float progress, Interpolator interpolator, float lastSetPosition) {
        if (lastSetPosition == getWidth()) {
            ObjectAnimator articleViewAnim = ObjectAnimator.ofFloat(this, "x", getWidth(), 0);
            articleViewAnim.setDuration(ANIM_DURATION);
            articleViewAnim.setInterpolator(interpolator);
            articleViewAnim.setCurrentPlayTime((long) (ANIM_DURATION * progress));
        }
        else {
            setX(lastSetPosition);
        }

        ensureWebViewVisibility();

        return getX() - getWidth();
    }

    /**
     * True when the web view has no parent, meaning it has not been added to this layout yet.
     */
    boolean areViewsNotInLayout() {
        if (webView.getParent() == null) {
            return true;
        }

        return false;
    }

    /**
     * Override this to create image views for the flipping animation
     */
    void createImageViews() {
    }


    void ensureWebViewVisibility() {
        // keeps the web view at x position 0 inside this view
        if (webView.getX() != 0) {
            webView.setX(0);
        }
    }

    /**
     * Returns 0 here; subclasses override it. init reads it once before creating the web view.
     */
    protected float getAppbarHeight() {
        return 0;
    }

    public int getCurrentArticleIndex() {
        return currentArticleIndex;
    }

    public ArticleViewPage getCurrentDataSourceItem() {
        return currentDataSourceItem;
    }

    public ArticleWebView getWebView() {
        return webView;
    }

    /**
     * Override this to hide fancy views
     */
    void hideFoldViews() {
    }

    /**
     * Parks this view and its web view at twice the display height in pixels along x, for example
     * 3840 for a 1920 px tall display. showWebView undoes this.
     */
    public void hideView() {
        Resources resources = getResources();
        float displayHeight = resources.getDisplayMetrics().heightPixels;
        setX(displayHeight * 2);
        hideFoldViews();
        webView.setX(displayHeight * 2);
    }

    /**
     * Order matters: the app bar height and the overlay must exist before createWebView uses them,
     * and both views before addViewsToLayout adds them. The refresh click needs
     * parentPageController, which is only set after the first layout.
     */
    public void init(ArticleWebViewClient webViewClient) {
        appbarHeight = getAppbarHeight();

        loadingArticleView = new ArticleOverlayView(getContext());
        loadingArticleView.setOnRefreshListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                parentPageController.notifyOnRefreshArticleListener(ArticleView.this);
            }
        });

        createWebView(webViewClient);
        createImageViews();
        addViewsToLayout();
    }

    /**
     * Returns true while the loading overlay is visible.
     */
    public boolean isArticleLoading() {
        if (loadingArticleView.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Needs currentDataSourceItem to be set. Every item resets the web view and shows the overlay,
     * but only full-article-download items are marked as loading and get their script sent.
     */
    public void loadArticle() {
        webView.setArticlePage(currentDataSourceItem);
        webView.getLoadingArticleView().showView();
        webView.resetView();

        if (currentDataSourceItem.isFullArticleDownload()) {
            webView.setLoadingArticlePage(true);

            loadJavaScript(currentDataSourceItem.getJavaScriptPage());
        }
    }

    /**
     * When the integration URL is already loaded but the web view is not attached, the script is
     * not run. When it is not yet loaded, the script waits for the loaded listener.
     */
    public void loadJavaScript(String javaScriptCode) {
        if (webView.isIntegrationUrlIsLoaded()) {
            if (webView.getParent() != null) {
                webView.loadUrl(escapeUrlEncodingForKitkat(javaScriptCode));
            }
        }
        else {
            setIntegrationLoadeListener(javaScriptCode);
        }
    }

    /**
     * Stores the index, count and item, and resets the overlay before choosing a path. Error items
     * only show error texts. Other items get loading text, a failure listener that captures this
     * call's item, and a load. Each call clears the offline flag.
     */
    public void loadWebPage(final ArticleViewPage dataSourceItem, int currentArticleIndex, int articlesCount) {

        this.currentArticleIndex = currentArticleIndex;
        this.articlesCount = articlesCount;
        currentDataSourceItem = dataSourceItem;

        loadingArticleView.setRegularState();

        if (dataSourceItem.isErrorState()) {
            LogUtil.error("ArticleView", "loadWebPage viewRef: " + Integer.toHexString(System.identityHashCode(this)));
            initErrorLoadingState(dataSourceItem);
        }
        else {
            setLoadingText(dataSourceItem, currentArticleIndex, articlesCount);

            webView.addIntegrationFailedListener(new ArticleWebView.IntegrationUrlFailedListener() {
                @Override
                public void onIntegrationFailed(WebView view) {
                    initErrorLoadingState(dataSourceItem);
                }
            });

            loadArticle();
        }

        isWebpageOffline = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The parent is resolved only once, on the first layout after attaching.
        if (parentPageController == null) {
            getIVYPageControllerView();
        }
    }

    /**
     * Reuses the stored values, so loadWebPage or setWebPageWithoutLoadingFromWeb must have run
     * before this.
     */
    public void reload() {
        loadWebPage(currentDataSourceItem, currentArticleIndex, articlesCount);
    }

    public void reloadPageIfOffline() {
        if (isWebpageOffline) {
            loadWebPage(currentDataSourceItem, currentArticleIndex, articlesCount);
        }
    }

    public void setClearPageScript(String clearPageScript) {
        webView.setClearPageScript(clearPageScript);
    }

    public void setCurrentArticleIndex(int currentArticleIndex) {
        this.currentArticleIndex = currentArticleIndex;
    }

    public void setIntegrationUrl(String integrationUrl) {
        webView.setIntegrationUrl(integrationUrl);
    }

    public void setLoadingViewDisappearedListener(ArticleOverlayView.LoadingViewDisappeardListener l) {
        loadingArticleView.setLoadingViewDisappeardListener(l);
    }

    /**
     * Fills in the same state as loadWebPage and shows the overlay with loading text, but sends no
     * script. The offline flag marks the page so reloadPageIfOffline can load it later.
     */
    public void setWebPageWithoutLoadingFromWeb(final ArticleViewPage dataSourceItem, int currentArticleIndex, int articlesCount) {
        this.currentArticleIndex = currentArticleIndex;
        this.articlesCount = articlesCount;
        currentDataSourceItem = dataSourceItem;

        webView.resetView();
        loadingArticleView.showView();

        isWebpageOffline = true;

        setLoadingText(dataSourceItem, currentArticleIndex, articlesCount);
    }

    public void setWebViewCacheMode(int mode) {
        webView.setCacheMode(mode);
    }

    public boolean shouldWebViewConsumeTouch() {
        return webView.shouldWebViewConsumeTouch();
    }

    /**
     * Resets x to 0 for this view, the overlay and the web view, undoing hideView and swipe
     * offsets.
     */
    public void showWebView() {
        setX(0);
        loadingArticleView.setX(0);
        webView.setX(0);

        hideFoldViews();

        updateWebViewContentHeightHack();
    }

    /**
     * Scrolls up one pixel and then back down, so the web view ends at the same offset while still
     * going through two scroll changes.
     */
    void updateWebViewContentHeightHack() {
        webView.scrollBy(0, -1);
        webView.scrollBy(0, 1);
    }

    /**
     * The delay step is the total divided by 3, and the loop runs once per millisecond of the
     * total. For example, 300 posts 300 invalidations at 0, 100, … 29900 ms; a total under 3 gives
     * a step of 0, so every post has no delay.
     */
    public void updateWebViewContinously(long msIntervallTillUpdateFinished) {
        long intervall = msIntervallTillUpdateFinished / 3;
        for (int i = 0; i < msIntervallTillUpdateFinished; i++) {
            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    webView.invalidate();

                }
            }, i * intervall);
        }
    }
}
