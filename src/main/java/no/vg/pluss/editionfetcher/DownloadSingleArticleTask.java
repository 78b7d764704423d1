/*
 * Fetches the full text of one article that already has an index, in the background, and reports
 * the result on the main thread. On success the article is attached to its summary; on a service
 * failure an error is set on the wrapper instead. In both cases SingleEditionFetcher's listeners
 * and updateNewArticle receive the same wrapper. Unlike the edition-wide task, it has no cancel
 * flag.
 */
package no.vg.pluss.editionfetcher;

import android.os.AsyncTask;

import com.calnoria.webviewpager.model.ArticleViewPageError;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.NetworkException;

public class DownloadSingleArticleTask extends AsyncTask<FetchArticleWrapper, FetchArticleWrapper, Void> {

    /**
     * Set from the single execute argument; any further arguments are ignored.
     */
    private FetchArticleWrapper articleToDownload;

    @Override
    protected Void doInBackground(FetchArticleWrapper... fetchArticles) {
        articleToDownload = fetchArticles[0];
        fetchArticle();
        return null;
    }

    @Override
    protected void onProgressUpdate(FetchArticleWrapper... article) {

        // A success goes to the downloaded listeners with the now-filled summary, and a failure
        // goes to the error listeners with the wrapper's error.
        if (isError(article)) {
            for (SingleEditionFetcher.ArticleDownloadErrorListener errorListener : SingleEditionFetcher.getInstance().getArticleDownloadErrorListeners()) {
                errorListener.onFullArticleDownloadError(article[0].getArticleIndex(), article[0].getArticleError());
            }
        } else {
            for (SingleEditionFetcher.ArticleDownloadedListener listener : SingleEditionFetcher.getInstance().getFullArticleDownloadedListeners()) {
                listener.onFullArticleDownloaded(article[0].getArticleIndex(), article[0].getArticleSummary());
            }
        }

        // Called for both outcomes, after the listeners have been notified.
        SingleEditionFetcher.getInstance().updateNewArticle(article[0]);
    }

    private boolean isError(FetchArticleWrapper... article) {
        return article[0].getArticleError() != null;
    }

    private void fetchArticle() {
        final FetchArticleWrapper fetchArticle = articleToDownload;
        try {
            final Article article = ServiceFactory.getArticleService().getArticle(fetchArticle.getArticleSummary().getId(), "");
            // Attaches the article to the shared summary object, so later reads of the edition see
            // the full text.
            fetchArticle.getArticleSummary().setFullArticle(article);
            publishProgress(fetchArticle);
        } catch (ServiceException e) {
            publishError(fetchArticle, e);
        }
    }

    private void publishError(FetchArticleWrapper fetchArticle, ServiceException e) {
        // Network failures get their own message, and any other ServiceException gets the generic
        // text titled with the article's title; other runtime exceptions are not caught here.
        if (e instanceof NetworkException) {
            final ArticleViewPageError newError = new ArticleViewPageError(
                    "Nettverksfeil",
                    fetchArticle.getArticleSummary().getTitle(),
                    true);
            fetchArticle.setArticleError(newError);
        } else {
            final ArticleViewPageError newError = new ArticleViewPageError(
                    "Ukjent feil ved lasting",
                    fetchArticle.getArticleSummary().getTitle(),
                    true);
            fetchArticle.setArticleError(newError);
        }
        publishProgress(fetchArticle);
    }

}
