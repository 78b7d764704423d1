/*
 * Keeps one article fresh. startPolling stores the article id and loads the copy on disk, then a
 * background fetch runs every 60 seconds and sends the last updated timestamp of currentArticle.
 * currentArticle is shared between the background thread and the main thread.
 * getMappedArticleIvyArticle turns it into an IVYArticle whose JavaScript page renders the
 * article's first page. Results and exceptions go to two optional listeners. createFakeEdition
 * wraps a mapped article into an edition with one article and one category.
 */
package no.vg.pluss.polling;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.model.IVYArticle;
import no.vg.pluss.model.IVYCategory;
import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.article.Article;
import no.vg.pluss.services.exceptions.ServiceException;

public class SingleArticlePoller {
    private SingleArticleUpdatedListener singleArticleUpdatedListener;
    private SingleArticleErrorListener singleArticleErrorListener;

    /**
     * Set by startPolling before any run is posted; both the disk load and every fetch use it.
     */
    private String articleId;
    private Article currentArticle;

    private Handler handler = new Handler();

    private Runnable checkForUpdatesRunnable = new Runnable() {
        @Override
        public void run() {
            fetchArticleTask = new AsyncTask<Void, Void, IVYArticle>() {
                Exception exception;

                // Returns an empty string while no article is known; otherwise returns the
                // timestamp of the last loaded or fetched article.
                private String getLastUpdatedTimeStamp() {
                    if(currentArticle == null) {
                        return "";
                    } else {
                        return currentArticle.getLastUpdatedTimeStamp();
                    }
                }

                @Override
                protected IVYArticle doInBackground(Void... voids) {
                    try {
                        // The fetched article replaces currentArticle before mapping, so the next
                        // request sends its timestamp. If getArticle throws, the assignment never
                        // happens and the old article stays.
                        currentArticle = ServiceFactory.getArticleService().getArticle(articleId,
                                getLastUpdatedTimeStamp());

                        return getMappedArticleIvyArticle();

                    } catch (ServiceException e) {
                        e.printStackTrace();
                        exception = e;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(IVYArticle ivyArticle) {
                    if(ivyArticle != null) {
                        if(singleArticleUpdatedListener != null) {
                            // Maps currentArticle again instead of reusing ivyArticle, so the
                            // listener receives a fresh instance built from the same state.
                            singleArticleUpdatedListener.onSingleArticleUpdatedListener(getMappedArticleIvyArticle());
                        }
                    } else {
                        if(singleArticleErrorListener != null) {
                            singleArticleErrorListener.onSingleArticleErrorListener(exception);
                        }
                    }

                    // Reschedules after success and after failure; only cancelling stops the
                    // chain.
                    if(!isCancelled()) {
                        handler.postDelayed(checkForUpdatesRunnable, 60000);
                    }
                }
            };

            // The three null arguments are ignored by doInBackground.
            fetchArticleTask.execute((Void)null, (Void)null, (Void)null);
        }
    };

    AsyncTask<Void, Void, IVYArticle> fetchArticleTask;

    public SingleArticlePoller() {}

    private String createJavaScript(Article article) {
        // Inserts the first page's string form into a renderPage call. It uses the same
        // 'contextHash' literal as IVYArticle.getContextHash. An empty page list throws
        // IndexOutOfBoundsException from get(0).
        return String.format("javascript:pluss.event.trigger('renderPage', %s, 'contextHash'); void(0);",
                article.getPages().get(0));
    }

    /**
     * If the disk read fails, the stack trace is printed, currentArticle keeps its value and no
     * listener is called.
     */
    private void laodCachedArticle(boolean notifyCached) {
        try {
            currentArticle = ServiceFactory.getArticleService().getArticleFromDisk(articleId);

            if(singleArticleUpdatedListener != null && notifyCached) {
                singleArticleUpdatedListener.onSingleArticleUpdatedListener(getMappedArticleIvyArticle());
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /*
     * Wraps a single article in an edition with one category.
     */
    public IVYEdition createFakeEdition(IVYArticle article) {
        List<IVYArticle> list = new ArrayList<>();
        list.add(article);

        IVYEdition edition = new IVYEdition(list);
        ArrayList<IVYCategory> categories = new ArrayList<>();
        // Index 0 points at the only article, and the name matches the category that the mapping
        // sets.
        categories.add(new IVYCategory("Anbefalt", Color.RED, 0, "fake_id"));
        edition.setCategories(categories);
        return edition;
    }

    public Article getCurrentArticle() {
        return currentArticle;
    }

    /**
     * Builds a new IVYArticle from currentArticle on each call, so currentArticle must be
     * non-null. The category and the full-download flag are fixed values rather than taken from
     * the article.
     */
    public IVYArticle getMappedArticleIvyArticle() {
        IVYArticle ivyArticle = new IVYArticle();

        ivyArticle.setName(currentArticle.getTitle());
        ivyArticle.setExcerpt(currentArticle.getExcerpt());
        ivyArticle.setShareUrl(currentArticle.getShareUrl());
        ivyArticle.setJavaScriptPage(createJavaScript(currentArticle));
        ivyArticle.setCategory("Anbefalt");
        ivyArticle.setId(currentArticle.getId());
        ivyArticle.setFree(currentArticle.isFree());
        ivyArticle.setAccessProducts(currentArticle.getAccessProducts());
        ivyArticle.setFullArticleDownload(true);
        return ivyArticle;
    }

    public void setSingleArticleErrorListener(SingleArticleErrorListener singleArticleErrorListener) {
        this.singleArticleErrorListener = singleArticleErrorListener;
    }

    public void setSingleArticleUpdatedListener(SingleArticleUpdatedListener singleArticleUpdatedListener) {
        this.singleArticleUpdatedListener = singleArticleUpdatedListener;
    }

    /**
     * Start the poller. Results are delivered to the registered listeners.
     * @param articleId The article that should be populated
     * @param notifyCached publish an update event for the cached article content before polling
     */
    public void startPolling(final String articleId, boolean notifyCached) {
        this.articleId = articleId;

        // Loads the cached article before stopping and posting, so the first fetch can send its
        // timestamp.
        laodCachedArticle(notifyCached);

        // Stop possible earlier running poll.
        stopPolling();

        handler.postDelayed(checkForUpdatesRunnable, 0);
    }

    public void stopPolling() {
        handler.removeCallbacks(checkForUpdatesRunnable);

        if(fetchArticleTask != null) {
            // With true, cancel interrupts the background thread if the fetch is already running.
            fetchArticleTask.cancel(true);
        }
    }

    public interface SingleArticleUpdatedListener {
        public void onSingleArticleUpdatedListener(IVYArticle article);
    }

    public interface SingleArticleErrorListener {
        public void onSingleArticleErrorListener(Exception exception);
    }
}
