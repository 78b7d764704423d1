/*
 * Downloads the full text of every article in an edition, one at a time in a background loop, and
 * reports each success or failure on the main thread to the listeners registered with
 * SingleEditionFetcher. Articles are queued in reading order, with a running index across all
 * sections. The main thread can reorder the queue at any time so that articles near the one being
 * viewed load first. cancelDownload stops the loop after the current article and suppresses any
 * further listener calls.
 */
package no.vg.pluss.editionfetcher;

import android.os.AsyncTask;

import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.providers.NetworkException;

public class DownloadArticlesTask extends AsyncTask<Edition, FetchArticleWrapper, Void> {

    private List<FetchArticleWrapper> articlesToDownload;
    /**
     * Volatile so that a cancel set on the main thread is seen by the background loop.
     */
    private volatile boolean isCancelled = false;

    public void cancelDownload() {
        this.isCancelled = true;
    }

    @Override
    protected Void doInBackground(Edition... editions) {
        final Edition edition = editions[0];

        // Clears any queue left by an earlier run of this instance before it is replaced.
        if (articlesToDownload != null) {
            articlesToDownload.clear();
        }

        articlesToDownload = getAllArticlesForDownload(edition);
        // Each fetchArticle call removes one entry, so the loop ends when the queue is empty or
        // when a cancel is seen between articles.
        while (!articlesToDownload.isEmpty() && !isCancelled) {
            fetchArticle();
        }
        return null;
    }

    private List<FetchArticleWrapper> getAllArticlesForDownload(Edition edition) {
        final List<FetchArticleWrapper> articles = new ArrayList<>();
        int articleIndex = 0;
        // Indices continue across sections: with sections of 3 and 2 articles, the second
        // section's articles get indices 3 and 4.
        for (int i = 0; i < edition.getSections().size(); i++) {
            for (ArticleSummary articleSummary : edition.getSections().get(i).getArticles()) {
                articles.add(new FetchArticleWrapper(articleIndex++, articleSummary));
            }
        }
        // Synchronized, as the main thread sorts the queue while this task takes from it.
        return Collections.synchronizedList(articles);
    }

    @Override
    protected void onProgressUpdate(FetchArticleWrapper... article) {
        // This runs later on the main thread, so progress that was posted before a cancel is
        // dropped here.
        if (!isCancelled) {
            if (isError(article)) {
                for (SingleEditionFetcher.ArticleDownloadErrorListener errorListener : SingleEditionFetcher.getInstance().getArticleDownloadErrorListeners()) {
                    // Errors go only to the error listeners, using the error that publishError set
                    // on the wrapper.
                    errorListener.onFullArticleDownloadError(article[0].getArticleIndex(), article[0].getArticleError());
                }
            } else {
                for (SingleEditionFetcher.ArticleDownloadedListener listener : SingleEditionFetcher.getInstance().getFullArticleDownloadedListeners()) {
                    listener.onFullArticleDownloaded(article[0].getArticleIndex(), article[0].getArticleSummary());
                }
            }
        }
        if (!isCancelled) {
            // The fetcher gets the wrapper whether the download succeeded or failed.
            SingleEditionFetcher.getInstance().updateNewArticle(article[0]);
        }
    }

    private boolean isError(FetchArticleWrapper... article) {
        return article[0].getArticleError() != null;
    }

    private void fetchArticle() {
        // Takes the head of the queue, which the latest sort places nearest the current article.
        final FetchArticleWrapper fetchArticle = articlesToDownload.get(0);
        try {
            final Article article = ServiceFactory.getArticleService().getArticle(fetchArticle.getArticleSummary().getId(), "");
            fetchArticle.getArticleSummary().setFullArticle(article);
            publishProgress(fetchArticle);
        } catch (ServiceException e) {
            publishError(fetchArticle, e);
        }
        // Removed by object rather than by position, because a sort during the download may have
        // moved the entry.
        articlesToDownload.remove(fetchArticle);
    }

    private void publishError(FetchArticleWrapper fetchArticle, ServiceException e) {
        // Network failures get their own message, and every other ServiceException gets the
        // generic one; both carry the article's title.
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

    /**
     * Reorders the pending queue by distance from the given index while holding the list's lock.
     */
    public void sortArticleQeueOnStepsToCurrentArticleIndex(final int currentArticlIndex) {
        // Closest articles to the current one first; on equal distance the lower index comes first
        Comparator<FetchArticleWrapper> comparator = new Comparator<FetchArticleWrapper>() {
            @Override
            public int compare(FetchArticleWrapper lhs, FetchArticleWrapper rhs) {
                // Example with current index 5: indices 4 and 6 are both one step away, so 4 comes
                // first, then 6, then 3 and 7.
                int lhsStepsToCurrent = Math.abs(lhs.getArticleIndex() - currentArticlIndex);
                int rhsStepsToCurrent = Math.abs(rhs.getArticleIndex() - currentArticlIndex);
                if (lhsStepsToCurrent == rhsStepsToCurrent) {
                    return lhs.getArticleIndex() >= rhs.getArticleIndex() ? 1 : -1;
                }
                return lhsStepsToCurrent >= rhsStepsToCurrent ? 1 : -1;
            }
        };
        // Does nothing before doInBackground has built the queue, or after a cancel.
        if (!isCancelled && articlesToDownload != null) {
            synchronized (articlesToDownload) {
                Collections.sort(articlesToDownload, comparator);
            }
        }
    }

}
