/*
 * Runs an article page in a web view that loads one integration URL and keeps flags about it:
 * loaded, failed, and loading a JavaScript page. Apart from reloadIntegration clearing the failed
 * flag, the owner sets these flags through setters. setupWebView stores the loading overlay and an
 * extra bottom render margin, and applies the settings with the given client. setIntegrationUrl
 * then loads the page. The loaded and failed listener lists are handed out as-is for the owner to
 * read. updateContinouslyForPeriod uses a loaded listener to open a timed window in which
 * needsContinouslUpdateAnimation reports true. While the page consumes touch it never reports
 * being at its top or bottom. getGlobalVisibleRect is widened so the whole width counts as
 * visible.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoria.webviewpager.model.ArticleViewPage;

import java.util.ArrayList;

import no.velmetia.overscroll.OverscrollWebView;

public class ArticleWebView extends OverscrollWebView {

	public interface IntegrationUrlFailedListener {
		void onIntegrationFailed(WebView view);
	}

	public interface IntegrationUrlLoadedListener {
		void onIntegrationLoaded(WebView view);
	}

	/**
	 * Scrolls both the body and the document element, because the page's scroll position may be
	 * held on either one.
	 */
	private final static String SCROLL_TO_TOP_JAVASCRIPT = "javascript:document.body.scrollTop = document.documentElement.scrollTop = 0;";

	private boolean shouldWebViewConsumeTouch = false;

	private final ArrayList<IntegrationUrlLoadedListener> integrationLoadeListeners;

	private final ArrayList<IntegrationUrlFailedListener> integrationFailedListeners;

	private boolean integrationUrlIsLoaded = false;

	private String integrationUrl;

	private boolean intgrationLoadFailedState;

	/**
	 * Runs a clearPage event through the page's app object in resetView. Setting it to null skips
	 * that step.
	 */
	private String clearPageScript = "javascript:app.event.trigger('clearPage', {});";

	private ArticleViewPage ivyArticle;

	/**
	 * Extra pixels added below the visible rect's bottom edge in getGlobalVisibleRect.
	 */
	private float topMostRenderBounds;

	private boolean isLoadingJavaScriptPage;

	private ArticleOverlayView loadingArticleView;

	/**
	 * True from startUpdateRunnable until the posted runnable clears it.
	 */
	private boolean needsContinouslUpdateAnimation;

	private Runnable continousUpdateFinishedAnimationRunnable = new Runnable() {

		@Override
		public void run() {
			needsContinouslUpdateAnimation = false;
		}
	};

	public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		integrationLoadeListeners = new ArrayList<IntegrationUrlLoadedListener>();
		integrationFailedListeners = new ArrayList<IntegrationUrlFailedListener>();

	}

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		integrationLoadeListeners = new ArrayList<IntegrationUrlLoadedListener>();
		integrationFailedListeners = new ArrayList<IntegrationUrlFailedListener>();

	}

	public ArticleWebView(Context context) {
		super(context);

		integrationLoadeListeners = new ArrayList<IntegrationUrlLoadedListener>();
		integrationFailedListeners = new ArrayList<IntegrationUrlFailedListener>();

	}

	private float getTopmostRenderbound() {
		return topMostRenderBounds;
	}

	private void initWebViewSettings(WebViewClient webviewClient) {
		/* web view settings */
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDomStorageEnabled(true);
		this.setHorizontalScrollBarEnabled(false);
		this.setWebViewClient(webviewClient);
		this.setPersistentDrawingCache(PERSISTENT_ALL_CACHES);
		this.setOverScrollMode(OVER_SCROLL_NEVER);

		/* Enable cache */
		String cachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
		this.getSettings().setAppCachePath(cachePath);
		// The limit is 100 × 1024 × 1024 = 104,857,600 bytes.
		this.getSettings().setAppCacheMaxSize(100 * 1024 * 1024);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		getSettings().setUseWideViewPort(true);
		// Together with the wide viewport, this starts a page zoomed out to fit its content width.
		getSettings().setLoadWithOverviewMode(true);

	}

	private void setTopMostRenderBounds(float topMostRenderBounds) {
		this.topMostRenderBounds = topMostRenderBounds;
	}

	/**
	 * Each call replaces the pending end of the period, so the latest request decides when it ends.
	 */
	private void startUpdateRunnable(long milliseconds) {
		needsContinouslUpdateAnimation = true;
		this.removeCallbacks(continousUpdateFinishedAnimationRunnable);
		this.postDelayed(continousUpdateFinishedAnimationRunnable, milliseconds);
	}

	public void addIntegrationFailedListener(IntegrationUrlFailedListener integrationUrlFailedListener) {
		integrationFailedListeners.add(integrationUrlFailedListener);
	}

	public void addIntegrationLoadeListener(IntegrationUrlLoadedListener integrationUrlLoadedListener) {
		integrationLoadeListeners.add(integrationUrlLoadedListener);
	}

	@Override
	public void destroy() {
		// Drops the loaded listeners, including any queued by updateContinouslyForPeriod, before
		// WebView teardown.
		integrationLoadeListeners.clear();
		super.destroy();
	}

	@Override
	public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
		// The result of the superclass call is ignored; only the rect it fills is kept and then
		// adjusted. This method always returns true.
		super.getGlobalVisibleRect(r, globalOffset);

		/* this modifies the webview's render bounds */
		if (getParent() != null) {
			// The reported span covers the full width at the current horizontal scroll. For
			// example, with scrollX 0 and width 720 the span is 0 to 720, even when the page is
			// partly slid off screen.
			r.left = getScrollX();
			r.right = getWidth() + getScrollX();
			r.bottom += getTopmostRenderbound(); // lower bounds

			if (globalOffset != null) {
				globalOffset.x = 0; // reset panning
			}
		}

		return true;
	}

	public ArrayList<IntegrationUrlFailedListener> getIntegrationFailedListeners() {
		// Returns the live list rather than a copy, so callers that change it change this view's
		// listeners.
		return integrationFailedListeners;
	}

	public ArrayList<IntegrationUrlLoadedListener> getIntegrationLoadeListeners() {
		return integrationLoadeListeners;
	}

	public String getIntegrationUrl() {
		return integrationUrl;
	}

	public ArticleViewPage getIvyArticle() {
		return ivyArticle;
	}

	public ArticleOverlayView getLoadingArticleView() {
		return loadingArticleView;
	}

	public int getMarginLeft() {
		// Example: a 1280-pixel screen and a 1000-pixel view give (1280-1000)/2 = 140. The result
		// is an integer and is negative if the view is wider than the screen.
		return (getResources().getDisplayMetrics().widthPixels - getWidth())
				/ 2;
	}

	public boolean isIntegrationUrlIsLoaded() {
		return integrationUrlIsLoaded;
	}

	public boolean isIntgrationLoadFailedState() {
		return intgrationLoadFailedState;
	}

	public boolean isLoadingJavaScriptPage() {
		return isLoadingJavaScriptPage;
	}

	@Override
	public boolean isScrolledToBottom() {
		// While the page consumes touch it never reports an edge, so edge-based overscroll
		// handling stays off.
		if (shouldWebViewConsumeTouch) {
			return false;
		}

		return super.isScrolledToBottom();
	}

	@Override
	public boolean isScrolledToTop() {
		if (shouldWebViewConsumeTouch) {
			return false;
		}

		return super.isScrolledToTop();
	}

	public boolean needsContinouslUpdateAnimation() {
		return needsContinouslUpdateAnimation;
	}

	public void reloadIntegration() {
		// The failed flag is cleared before reloading, so the reload starts out in a non-failed
		// state.
		setIntgrationLoadFailedState(false);
		loadUrl(integrationUrl);
	}

	public void removeIntegrationFailedListener(IntegrationUrlFailedListener integrationUrlFailedListener) {
		integrationFailedListeners.remove(integrationUrlFailedListener);
	}

	public void removeIntegrationLoadeListener(IntegrationUrlLoadedListener integrationUrlLoadedListener) {
		integrationLoadeListeners.remove(integrationUrlLoadedListener);
	}

	public void resetView() {
		// clean webview
		loadUrl(SCROLL_TO_TOP_JAVASCRIPT);

		if (clearPageScript != null) {
			loadUrl(clearPageScript);
		}

		clearView();
		shouldWebViewConsumeTouch = false;
	}

	public void setArticlePage(ArticleViewPage ivyArticle) {
		this.ivyArticle = ivyArticle;
	}

	public void setCacheMode(int cacheMode) {
		this.getSettings().setCacheMode(cacheMode);
	}

	public void setClearPageScript(String clearPageScript) {
		this.clearPageScript = clearPageScript;
	}

	public void setIntegrationUrl(String integrationUrl) {
		this.integrationUrl = integrationUrl;
		// Loads immediately, with whatever client and settings setupWebView has installed by then.
		loadUrl(integrationUrl);
	}

	public void setIntegrationUrlIsLoaded(boolean integrationUrlIsLoaded) {
		this.integrationUrlIsLoaded = integrationUrlIsLoaded;
	}

	public void setIntgrationLoadFailedState(boolean intgrationLoadFailedState) {
		this.intgrationLoadFailedState = intgrationLoadFailedState;
	}

	public void setLoadingArticlePage(boolean isLoadingJavaScriptPage) {
		this.isLoadingJavaScriptPage = isLoadingJavaScriptPage;
	}

	public void setWebViewConsumeTouch(boolean shouldWebViewConsumeTouch) {
		this.shouldWebViewConsumeTouch = shouldWebViewConsumeTouch;
		if (shouldWebViewConsumeTouch) {
			// Turning consumption on drops any hardware or software layer. Turning it off leaves
			// the layer type unchanged.
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	public void setupWebView(WebViewClient webviewClient, float topmostRenderBounds, ArticleOverlayView view) {
		this.loadingArticleView = view;
		setTopMostRenderBounds(topmostRenderBounds);
		initWebViewSettings(webviewClient);
	}

	public boolean shouldWebViewConsumeTouch() {
		return shouldWebViewConsumeTouch;
	}

	public void updateContinouslyForPeriod(final long time) {
		// Before the integration page has loaded, the period is queued as a loaded listener, so it
		// is measured from load time. Each such call adds another listener, and nothing here
		// removes it.
		if (integrationUrlIsLoaded) {
			startUpdateRunnable(time);
		} else {
			integrationLoadeListeners.add(new IntegrationUrlLoadedListener() {

				@Override
				public void onIntegrationLoaded(WebView view) {
					startUpdateRunnable(time);
				}
			});
		}

	}
}
