/*
 * Gives the bridge listener's event, page-ready and render-completed callbacks empty bodies, so a
 * subclass overrides only the callbacks it uses.
 */
package com.calnoria.webviewpager.articleviewpager;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

public abstract class AbstractWebViewNativeBridge implements OnWebViewBridgeEventListener
{
	@Override
	public void onBridgeEvent(ArticleWebView webView, String data)
	{
		
	}

	@Override
	public void onPageReadyForDisplay(ArticleWebView webView)
	{
	}
	
	@Override
	public void onRenderPageCompleted(ArticleWebView webView)
	{
		
	}
}
