/*
 * Pairs an article summary with its position across the whole edition and with an error that is
 * set only when its download fails; the download tasks pass this object between threads and to the
 * listeners.
 */
package no.vg.pluss.editionfetcher;

import com.calnoria.webviewpager.model.ArticleViewPageError;

import no.vg.pluss.services.domain.edition.ArticleSummary;

public class FetchArticleWrapper {

    private int articleIndex;
    private ArticleSummary articleSummary;
    /**
     * Null unless a download failed; the tasks check it to choose between the error and success
     * listeners.
     */
    private ArticleViewPageError articleError;

    public ArticleViewPageError getArticleError() {
        return articleError;
    }

    public void setArticleError(ArticleViewPageError articleError) {
        this.articleError = articleError;
    }

    public FetchArticleWrapper(int articleIndex, ArticleSummary articleSummary) {
        this.articleIndex = articleIndex;
        this.articleSummary = articleSummary;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public ArticleSummary getArticleSummary() {
        return articleSummary;
    }
}
