/*
 * Receives refresh requests; ArticleWebViewClient passes an article index and true.
 */
package com.calnoria.webviewpager.articleviewpager;

public interface OnRefreshArticleListener {
    void onRefreshArticle(int position, boolean state);
}
