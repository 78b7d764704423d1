package com.calnoria.webviewpager.articleviewpager;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoria.utils.LogUtil;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ArticleWebViewClient extends WebViewClient {

    /**
     * Optional hook set through setCustomUrlListener: it sees every bridge message after the
     * built-in handling, decides whether other URLs load, and may serve resources.
     */
    public interface OnCustomUrlListener {
        void onReceivedEvent(ArticleWebView pv, String url);

        boolean onReceivedURL(ArticleWebView pv, String url);

        WebResourceResponse onWebViewResourceLoad(WebView view, String url);
    }

    private static final String BRIDGE_EVENT_LOG = "log";
    private static final String BRIDGE_EVENT_INTEGRATION_LOADED = "integrationLoaded";
    private static final String BRIDGE_EVENT_READY_FOR_DISPLAY = "readyForDisplay";
    private static final String BRIDGE_EVENT_REFRESH_WHEN_READY = "refreshWhenReady";
    private static final String BRIDGE_EVENT_RENDER_PAGE_COMPLETED = "renderPageCompleted";
    /**
     * Bridge URLs are recognized by this prefix alone; the parsers URL-decode first, then remove
     * every occurrence of it to get the JSON text.
     */
    private static final String BRIDGE_URL_PREFIX = "event://";

    private OnCustomUrlListener onCustomUrlListener;
    private final List<OnWebViewBridgeEventListener> onWebViewBridgeEventListeners = new ArrayList<>();
    private OnRefreshArticleListener refresh;

    /**
     * Used only to make logged URLs readable; if decoding throws, the text is logged as received.
     */
    private String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return encoded;
        }
    }

    /**
     * Matches the detail object's event field against "fullscreenWillAppear"; a malformed payload
     * counts as no match rather than an error.
     */
    private boolean fullscreenDidAppear(String url) {
        try {
            return getParsedInternalDisplayState(url).equals("fullscreenWillAppear");
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean fullscreenDidDisappear(String url) {
        try {
            return getParsedInternalDisplayState(url).equals("fullscreenWillDisappear");
        } catch (JSONException e) {
            return false;
        }
    }

    private String getContextHash(String url) {
        try {
            return new JSONArray(URLDecoder.decode(url).replace(BRIDGE_URL_PREFIX, "")).getJSONObject(1).getString("contextHash");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Element 0 is the event name; an unparseable payload gives an empty string, which matches
     * none of the event names.
     */
    private String getJavaScriptEventType(String url) {
        try {
            return new JSONArray(URLDecoder.decode(url).replace(BRIDGE_URL_PREFIX, "")).getString(0);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Unlike the other parsers this one throws, so each caller picks its own fallback.
     */
    private String getParsedInternalDisplayState(String url) throws JSONException {
        return new JSONArray(URLDecoder.decode(url).replace(BRIDGE_URL_PREFIX, "")).getJSONObject(1).getString("event");
    }

    /**
     * Checks event names in a fixed order and acts on the first match only, reparsing the URL for
     * each check; whether or not anything matched, the custom listener then gets the raw URL.
     */
    private void handleJavaScriptBridgeEvent(ArticleWebView wv, String url) {
        if (isIntegrationUrlLoaded(url)) {
            onIntegrationLoaded(wv);
        } else if (isPageReadyForDisplay(url)) {
            String contextHash = getContextHash(url);
            // An empty hash is accepted so pages that send none still finish loading; a
            // non-matching hash comes from an older load and is ignored, as is any hash for a web
            // view with no article attached.
            if (TextUtils.isEmpty(contextHash) || (wv.getIvyArticle() != null && contextHash.equals(wv.getIvyArticle().getContextHash()))) {
                // Listeners are notified after the loading flag is cleared, so they see the page
                // as no longer loading.
                wv.getLoadingArticleView().fadeOut();
                wv.setLoadingArticlePage(false);
                notifyOnPageReadyForDisplayListeners(wv);
            }
        } else if (isRenderPageCompleted(url)) {
            notifyRenderPageCompletedListeners(wv);
        } else if (isRefreshArticleWhenReady(url)) {
            // Asks the refresh listener to reload this view's article by its index.
            refreshArticle(wv);
        } else if (fullscreenDidAppear(url)) {
            wv.setWebViewConsumeTouch(true);
        } else if (fullscreenDidDisappear(url)) {
            wv.setWebViewConsumeTouch(false);
        } else if (isLogMessage(url)) {
            // The view's identity hash tells apart messages from several pager web views.
            LogUtil.debug("WebViewLogView ref: " + Integer.toHexString(System.identityHashCode(wv)) + ": " + url);
        }

        if (onCustomUrlListener != null) {
            onCustomUrlListener.onReceivedEvent(wv, url);
        }
    }

    private boolean isIntegrationUrlLoaded(String url) {
        return getJavaScriptEventType(url).equals(BRIDGE_EVENT_INTEGRATION_LOADED);
    }

    private boolean isJavaScriptBridgeEvent(String url) {
        return url.startsWith(BRIDGE_URL_PREFIX);
    }

    private boolean isLogMessage(String url) {
        return getJavaScriptEventType(url).equals(BRIDGE_EVENT_LOG);
    }

    private boolean isPageReadyForDisplay(String url) {
        return getJavaScriptEventType(url).equals(BRIDGE_EVENT_READY_FOR_DISPLAY);
    }

    private boolean isRefreshArticleWhenReady(String url) {
        return getJavaScriptEventType(url).equals(BRIDGE_EVENT_REFRESH_WHEN_READY);
    }

    private boolean isRenderPageCompleted(String url) {
        return getJavaScriptEventType(url).equals(BRIDGE_EVENT_RENDER_PAGE_COMPLETED);
    }

    private void notifyOnPageReadyForDisplayListeners(ArticleWebView wv) {
        for (OnWebViewBridgeEventListener listener : onWebViewBridgeEventListeners) {
            listener.onPageReadyForDisplay(wv);
        }
    }

    private void notifyRenderPageCompletedListeners(ArticleWebView wv) {
        for (OnWebViewBridgeEventListener listener : onWebViewBridgeEventListeners) {
            listener.onRenderPageCompleted(wv);
        }
    }

    /**
     * Runs failure listeners, then drops pending loaded listeners so a later integrationLoaded
     * message does not run them.
     */
    private void onIntegrationFailed(ArticleWebView wv) {
        List<ArticleWebView.IntegrationUrlFailedListener> loadFailedListeners = wv.getIntegrationFailedListeners();
        for (ArticleWebView.IntegrationUrlFailedListener listener : loadFailedListeners) {
            listener.onIntegrationFailed(wv);
        }

        wv.getIntegrationLoadeListeners().clear();
    }

    /**
     * Loaded listeners are one-shot: each runs once, the list is cleared, and the view is marked
     * loaded.
     */
    private void onIntegrationLoaded(ArticleWebView wv) {
        List<ArticleWebView.IntegrationUrlLoadedListener> listeners = wv.getIntegrationLoadeListeners();
        for (ArticleWebView.IntegrationUrlLoadedListener listener : listeners) {
            listener.onIntegrationLoaded(wv);
        }

        listeners.clear();
        wv.setIntegrationUrlIsLoaded(true);
    }

    private void refreshArticle(ArticleWebView wv) {
        refresh.onRefreshArticle(wv.getIvyArticle().getArticleIndex(), true);
    }

    private void setintegationLoadedErrorState(ArticleWebView wv, String url) {
        if (url.equals(wv.getIntegrationUrl())) {
            wv.setIntgrationLoadFailedState(true);
        }
    }

    /**
     * Adding the same listener twice has no effect, so each is notified once per event.
     */
    public void addWebViewBridgeEventListener(OnWebViewBridgeEventListener listener) {
        if (!onWebViewBridgeEventListeners.contains(listener)) {
            onWebViewBridgeEventListeners.add(listener);
        }
    }

    /**
     * Every error is logged with the decoded URL; only an error for the view's integration URL
     * sets the failed state and runs failure listeners, both before the base handling.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
        ArticleWebView wv = (ArticleWebView) view;
        LogUtil.error("ArticleWebViewClient", "onReceivedError viewRef: " + Integer.toHexString(System.identityHashCode(view)) + " errorCode: " + errorCode + " description: " + description + " url: " + decode(url));
        if (url.equals(wv.getIntegrationUrl())) {
            setintegationLoadedErrorState(wv, url);
            onIntegrationFailed(wv);
        }

        super.onReceivedError(view, errorCode, description, url);
    }

    public void removeWebViewBridgeEventListener(OnWebViewBridgeEventListener listener) {
        if (onWebViewBridgeEventListeners.contains(listener)) {
            onWebViewBridgeEventListeners.remove(listener);
        }
    }

    public void setCustomUrlListener(OnCustomUrlListener listener) {
        onCustomUrlListener = listener;
    }

    public void setOnRefreshAction(OnRefreshArticleListener r) {
        refresh = r;
    }

    /**
     * The base client's response wins; otherwise the custom listener may supply one, and null lets
     * the web view load the URL itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
        if (webResourceResponse != null) {
            return webResourceResponse;
        }

        if (onCustomUrlListener != null) {
            webResourceResponse = onCustomUrlListener.onWebViewResourceLoad(view, url);
            if (webResourceResponse != null) {
                return webResourceResponse;
            }
        }

        return webResourceResponse;
    }

    /**
     * Returning true keeps the web view from navigating to a bridge URL; for other URLs the custom
     * listener decides, and with no listener the web view loads it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isJavaScriptBridgeEvent(url)) {
            handleJavaScriptBridgeEvent((ArticleWebView) view, url);
            return true;
        } else if (onCustomUrlListener != null) {
            return onCustomUrlListener.onReceivedURL((ArticleWebView) view, url);
        }
        return false;
    }
}
