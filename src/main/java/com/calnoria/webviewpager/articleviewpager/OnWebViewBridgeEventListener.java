/*
 * Receives bridge events from ArticleWebViewClient, which calls onPageReadyForDisplay and
 * onRenderPageCompleted for the matching page script messages.
 */
package com.calnoria.webviewpager.articleviewpager;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

public interface OnWebViewBridgeEventListener {
    void onBridgeEvent(ArticleWebView wv, String url);

    void onPageReadyForDisplay(ArticleWebView wv);

    void onRenderPageCompleted(ArticleWebView wv);
}
