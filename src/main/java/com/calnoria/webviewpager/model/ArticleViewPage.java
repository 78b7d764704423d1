package com.calnoria.webviewpager.model;

/**
 * One page of an article as shown by the pager, including its error state.
 */
public interface ArticleViewPage {

    String getName();
    String getArticleId();
    String getJavaScriptPage();
    int getArticleIndex();
    int getNumberOfPages();
    String getContextHash();

    ArticleViewPageError getErrorState();
    void setErrorState(ArticleViewPageError error);
    boolean isErrorState();

    boolean isFullArticleDownload();
}
