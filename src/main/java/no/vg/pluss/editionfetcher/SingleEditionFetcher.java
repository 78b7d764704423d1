/*
 * Holds one current Edition and its mapped IVYEdition, fills them from disk first and then polls
 * the server once a minute for updates. downloadEdition starts a thread that loads the edition and
 * its articles from disk, notifies listeners through the Handler, and then posts
 * fetchEditionRunnable. Each run of that runnable starts an AsyncTask that refreshes the user,
 * checks for a newer edition, fetches an update, installs it on the main thread, starts the
 * full-article download and schedules the next poll. pause and resume keep the time left until the
 * next poll. cancelDowload drops the edition, every listener list and the polling.
 */
package no.vg.pluss.editionfetcher;

import android.os.AsyncTask;
import android.os.Handler;

import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.model.IVYEdition;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.edition.ArticleSummary;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.domain.logintoken.LoginToken;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;
import no.vg.pluss.services.utils.LogUtil;

public class SingleEditionFetcher {
    /**
     * 60 * 1000 = 60000 ms; the poll interval below is one such minute.
     */
    private static final long minutesToMilliseconds = 60 * 1000;
    private static final long ONE_MUNITES = 1 * minutesToMilliseconds;
    /**
     * 60 minutes = 3,600,000 ms, the age after which refreshUserIfNeccesary reloads the user.
     */
    private static final long ONE_HOUR = 60 * minutesToMilliseconds;

    /**
     * The setters further down can replace these list objects outright, and cancelDowload clears
     * whichever lists are set at that moment.
     */
    private List<EditionDownloadErrorListener> editionDownloadErrorListeners;
    private List<ArticleDownloadedListener> fullArticleDownloadedListeners;
    private List<ArticleDownloadErrorListener> articleDownloadErrorListeners;

    /**
     * Created by new Handler() in the constructor, so it is bound to the looper of the thread that
     * first calls getInstance. Polls and edition notifications run there.
     */
    final private Handler handler;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SingleEditionFetcher instance = null;

    /**
     * cancelDowload and newEditionDownloaded lock on this list.
     */
    private List<EditionDownloadedListener> editionDownloadedListeners =
            new ArrayList<SingleEditionFetcher.EditionDownloadedListener>();
    /**
     * The current full-article download; fetchFullArticles cancels the old one before it replaces
     * it.
     */
    private DownloadArticlesTask downloadArticlesTask;
    // Keep it here so it can be used until new download is finished.
    private Edition edition;
    /**
     * Its items are indexed by the flat article position that updateNewArticle receives.
     */
    private IVYEdition ivyEdition;

    /**
     * Set by downloadEdition; it picks the edition read from disk and the one requested from the
     * server.
     */
    private String currentEditionId;
    private NewestEditionCheckHelper.CurrentEditionIsNotNewest currentEditionIsNotNewest;

    /**
     * Reads the edition field when the runnable runs, not when it is posted.
     */
    private Runnable notifyNewEditionListenersRunnnable = new Runnable() {

        @Override
        public void run() {
            newEditionDownloaded(edition);
        }
    };
    /**
     * Replaced on every downloadEdition call and null before the first one.
     */
    private NewestEditionCheckHelper newestEditionCheckHelper;
    /**
     * The poll in flight, kept so that cancelDowload can cancel it.
     */
    private AsyncTask<Void, Integer, Void> downloadEditionTask;
    /**
     * Each run performs one poll; the next one is scheduled only from onPostExecute.
     */
    private Runnable fetchEditionRunnable = new Runnable() {
        @Override
        public void run() {
            // A poll posted by the disk-load thread or a finishing task after pause or cancelDowload
            // does not run; resume and downloadEdition start polling again.
            if (pollingStopped) {
                // Paused before any poll was scheduled, the skipped poll is due at once on resume;
                // after cancelDowload there is no edition and it stays dropped.
                if (lastPostTimestamp == -1 && edition != null) {
                    // The last post is set one minute back so that the next poll counts as due
                    // now. Example: if the runnable is skipped at time S, lastPostTimestamp
                    // becomes S - 60000 and resume posts it with a delay of 0.
                    lastPostTimestamp = System.currentTimeMillis() - ONE_MUNITES;
                    timeLeftUntilnextPollPost = 0;
                }
                return;
            }
            //Check for new edition;
            downloadEditionTask =
                    new AsyncTask<Void, Integer, Void>() {
                        // Written in doInBackground and read in onPostExecute, which AsyncTask
                        // runs on the main thread.
                        Exception exception;
                        Edition updatedEdition;
                        IVYEdition updatedIvyEdition;

                        /**
                         * Background work
                         */
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The order matters: the newest-edition check reads the edition
                            // summaries, so those are loaded first. Any ServiceException skips the
                            // remaining steps. The helper catches its own errors, so a failed
                            // check does not stop the update.
                            try {
                                refreshUserIfNeccesary();
                                downloadEditionSummariesIfNotInCache();
                                newestEditionCheckHelper.
                                checkIfCurrentEditionIsNewest();
                                // Built here and handed to edition and ivyEdition in
                                // onPostExecute, so the main thread sees them change together.
                                updatedEdition = ServiceFactory.getEditionService().
                                        getUpdatedEdition(currentEditionId,
                                                getModifiedSinceServerTimestamp());
                                updatedIvyEdition = new IVYEditionMapper().createIvyEdition(updatedEdition);
                            } catch (ServiceException e) {
                                // Only ServiceException is caught; the exception is kept for
                                // onPostExecute to judge.
                                exception = e;
                            }

                            return null;
                        }


                        @Override
                        protected void onPostExecute(Void result) {
                            // A task cancelled by cancelDowload neither notifies anyone nor
                            // schedules another poll.
                            if (isCancelled()) {
                                return;
                            }

                            // An error is reported only while nothing is shown yet. With an
                            // edition already mapped, a failed poll keeps the old one and simply
                            // polls again.
                            if (shouldNotifyErrorListeners()) {
                                newEditionDownloadError(exception);
                            } else if (exception == null) {
                                edition = updatedEdition;
                                ivyEdition = updatedIvyEdition;
                                newEditionDownloaded(edition);
                                // Full articles are downloaded again after every successful
                                // update.
                                fetchFullArticles(edition);
                            }
                            // The next poll is scheduled after a success as well as after a
                            // failure.
                            initNewPoll();

                        }

                        // Removing callbacks first keeps at most one poll pending. The recorded
                        // time is what pause measures the remaining delay from.
                        private void initNewPoll() {
                            handler.removeCallbacks(fetchEditionRunnable);
                            handler.postDelayed(fetchEditionRunnable, ONE_MUNITES);
                            lastPostTimestamp = System.currentTimeMillis();
                        }

                        private boolean shouldNotifyErrorListeners() {
                            // Example: a ServiceException304 with ivyEdition still null returns
                            // false, so nothing is reported and the next poll follows.
                            if (exception != null && !(exception instanceof ServiceException304) && ivyEdition == null) {
                                return true;
                            }
                            return false;
                        }


                    };
            downloadEditionTask.execute((Void) null);
        }


    };
    /**
     * -1 means no poll has been scheduled since construction or since cancelDowload; resume posts
     * nothing in that state.
     */
    long lastPostTimestamp;
    /**
     * Computed by pause and used as the delay in resume; the skipped-poll branch above may reset
     * it to 0.
     */
    long timeLeftUntilnextPollPost;
    /**
     * Set by pause and cancelDowload, and cleared by resume and downloadEdition.
     */
    private boolean pollingStopped;

    /**
     * When no summaries are cached for the current type id, this calls getLastEditions with an
     * empty timestamp and "1"; the returned value is discarded here.
     */
    private void downloadEditionSummariesIfNotInCache() throws ServiceException {
        if (EditionsSummaryFetcher.getInstance().getEditionsSummaries(EditionsSummaryFetcher.getInstance().getEditionsTypeId()) == null) {
            ServiceFactory.getLastEditionsService().
                    getLastEditions("", "1");
        }
    }

    protected SingleEditionFetcher() {

        this.editionDownloadErrorListeners = new ArrayList<SingleEditionFetcher.EditionDownloadErrorListener>();
        this.fullArticleDownloadedListeners = new ArrayList<SingleEditionFetcher.ArticleDownloadedListener>();
        this.articleDownloadErrorListeners = new ArrayList<SingleEditionFetcher.ArticleDownloadErrorListener>();
        this.handler = new Handler();

        // -1 marks that no poll has been scheduled yet.
        lastPostTimestamp = -1;
    }

    public static SingleEditionFetcher getInstance() {
        if (instance == null) {
            instance = new SingleEditionFetcher();
        }
        return instance;
    }

    /**
     * Before any edition is held, the update request gets an empty string instead of a server
     * timestamp.
     */
    private String getModifiedSinceServerTimestamp() {
        if (edition == null) {
            return "";
        } else {
            return edition.getModifiedSinceServerTimestamp();
        }

    }

    /**
     * Runs on the disk thread. The index keeps counting across sections, so it matches the flat
     * item list: sections of 3 and 2 articles give indices 0 to 4, and the second section starts
     * at 3.
     */
    private void loadArticlesFromDisk() {
        int articleIndex = 0;
        try {
            for (int i = 0; i < edition.getSections().size(); i++) {
                for (ArticleSummary article : edition.getSections().get(i).getArticles()) {
                    no.vg.pluss.services.domain.article.Article summaryWithContent =
                            ServiceFactory.getArticleService().getArticleFromDisk(article.getId());
                    article.setFullArticle(summaryWithContent);
                    updateNewArticle(new FetchArticleWrapper(articleIndex, article));
                    articleIndex++;
                }
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            // On the first failure the loop stops and the whole edition is downloaded instead;
            // articles already applied stay in ivyEdition.
            fetchFullArticles(edition);
        }
    }

    /**
     * A failure is only logged; edition keeps its previous value, and downloadEdition still starts
     * polling afterwards.
     */
    private void loadEditionFromDisk() {
        try {
            edition = ServiceFactory.getEditionService().getEditionFromDisk(currentEditionId);
            ivyEdition = new IVYEditionMapper().createIvyEdition(edition);
            // Posted rather than called, so listeners run on the handler's thread even though this
            // method runs on a worker thread.
            handler.post(notifyNewEditionListenersRunnnable);
            loadArticlesFromDisk();
        } catch (ServiceException e) {
            LogUtil.error(e.getMessage());
        }
    }

    public void addArticleDownloadErrorListeners(ArticleDownloadErrorListener listener) {
        getArticleDownloadErrorListeners().add(listener);
    }

    public void addArticleDownloadedListener(ArticleDownloadedListener listener) {
        fullArticleDownloadedListeners.add(listener);
    }

    public void addEditionDownloadErrorListener(EditionDownloadErrorListener listener) {
        editionDownloadErrorListeners.add(listener);
    }

    public void addEditionDownloadedListener(EditionDownloadedListener listener) {
        editionDownloadedListeners.add(listener);
    }

    /**
     * cancel(true) may interrupt the background work, and onPostExecute then returns early.
     * Clearing edition makes the next update request send an empty timestamp.
     */
    public void cancelDowload() {
        if (downloadEditionTask != null) {
            downloadEditionTask.cancel(true);
        }
        if (downloadArticlesTask != null) {
            downloadArticlesTask.cancelDownload();
        }

        synchronized (this.editionDownloadedListeners) {
            this.editionDownloadedListeners.clear();
        }
        this.editionDownloadErrorListeners.clear();
        this.fullArticleDownloadedListeners.clear();
        this.articleDownloadErrorListeners.clear();

        if (newestEditionCheckHelper != null) {
            newestEditionCheckHelper.setCurrentEditionIsNotNewest(null);
        }
        this.edition = null;
        this.ivyEdition = null;

        handler.removeCallbacks(fetchEditionRunnable);
        pollingStopped = true;
        // Back at -1, so resume will not restart polling until downloadEdition is called.
        lastPostTimestamp = -1;
    }


    /**
     * Must be called before setCurrentEditionIsNotNewest, which writes to the helper created here.
     */
    public void downloadEdition(String currentEditionId) {
        this.currentEditionId = currentEditionId;
        pollingStopped = false;

        // The new helper starts with no listener, so its newest-edition check does nothing until a
        // listener is set.
        newestEditionCheckHelper = new NewestEditionCheckHelper(handler, AppContextHolder.getContext());
        // Disk reads run on a plain thread; the first poll is posted only after the disk load
        // ends, whether it succeeded or failed.
        new Thread() {

            @Override
            public void run() {
                loadEditionFromDisk();
                // Removing before posting keeps only one poll pending if downloadEdition is called
                // again quickly.
                handler.removeCallbacks(fetchEditionRunnable);
                handler.post(fetchEditionRunnable);


            }
        }.start();

    }



    /**
     * Only one article download runs at a time; a new call cancels the previous one.
     */
    public void fetchFullArticles(Edition edition) {
        if (downloadArticlesTask != null) {
            downloadArticlesTask.cancelDownload();
        }

        downloadArticlesTask = new DownloadArticlesTask();
        downloadArticlesTask.execute(edition);
    }

    public List<ArticleDownloadErrorListener>
    getArticleDownloadErrorListeners() {
        return articleDownloadErrorListeners;
    }

    public List<ArticleDownloadedListener> getFullArticleDownloadedListeners() {
        return fullArticleDownloadedListeners;
    }

    /**
     * Returns edition created from latest downloaded edition. Make sure that no
     * one else is setting the edition or call this method right after the new
     * edition listener has returned.
     */
    public IVYEdition getIvyEdition() {
        return ivyEdition;
    }

    /**
     * Returns the fetched edition.
     */
    public Edition getLastEdition() {
        return edition;
    }

    /**
     * Called from onPostExecute, so listeners run on the main thread.
     */
    private void newEditionDownloadError(Exception e) {
        for (EditionDownloadErrorListener listener : editionDownloadErrorListeners) {
            listener.onDownloadError(e);
        }
        e.printStackTrace();
    }

    private void newEditionDownloaded(Edition edition) {
        synchronized (this.editionDownloadedListeners) {
            // Iterating over a copy lets a listener add or remove listeners during its own
            // callback.
            for (EditionDownloadedListener listener : new ArrayList<EditionDownloadedListener>(this.editionDownloadedListeners)) {
                listener.onNewEdition(edition);
            }
        }
    }


    /**
     * Example: polled at T and paused at T+20 s, this leaves 40000 ms. A poll that is already
     * overdue gives a negative value, and Handler treats a negative delay as 0.
     */
    public void pause() {
        handler.removeCallbacks(fetchEditionRunnable);
        pollingStopped = true;
        timeLeftUntilnextPollPost = ONE_MUNITES - (System.currentTimeMillis() - lastPostTimestamp);
    }

    /**
     * The user is reloaded only when logged in and when the last download is more than 3,600,000
     * ms old. Without a cached token nothing happens.
     */
    public void refreshUserIfNeccesary() throws ServiceException {
        if (ServiceFactory.getUserService().isLoggedIn()
                && (ServiceFactory.getUserService().getUserWasDownloadedTimestamp() + ONE_HOUR
                < System.currentTimeMillis())) {
            LoginToken cachedToken =
                    ServiceFactory.getLoginTokenService().getCachedToken();
            if (cachedToken != null) {
                ServiceFactory.getUserService().getUser(cachedToken.getAccessToken());
            }
        }
    }

    public void removeArticleDownloadErrorListeners(ArticleDownloadErrorListener listener) {
        getArticleDownloadErrorListeners().remove(listener);
    }

    public void removeArticleDownloadedListener(ArticleDownloadedListener listener) {
        fullArticleDownloadedListeners.remove(listener);
    }

    public void removeEditionDownloadErrorListener(EditionDownloadErrorListener listener) {
        editionDownloadErrorListeners.remove(listener);
    }

    public void removeEditionUpdatedListener(EditionDownloadedListener listener) {
        editionDownloadedListeners.remove(listener);
    }

    /**
     * Restarts the countdown with the time saved by pause. If no poll has been scheduled yet,
     * nothing is posted here, and the skipped-runnable branch covers that case.
     */
    public void resume() {
        pollingStopped = false;
        if (lastPostTimestamp != -1) {
            handler.postDelayed(fetchEditionRunnable, timeLeftUntilnextPollPost);
        }
    }

    public void setArticleDownloadErrorListeners(
            List<ArticleDownloadErrorListener> articleDownloadErrorListeners) {
        this.articleDownloadErrorListeners = articleDownloadErrorListeners;
    }

    /**
     * This only supports one listener.
     */
    public void setCurrentEditionIsNotNewest(
            NewestEditionCheckHelper.CurrentEditionIsNotNewest currentEditionIsNotNewest) {
        this.currentEditionIsNotNewest = currentEditionIsNotNewest;
        // Throws if downloadEdition has never been called, because the helper is still null.
        newestEditionCheckHelper.setCurrentEditionIsNotNewest(currentEditionIsNotNewest);
    }

    public void setEdition(Edition edition) {
        this.edition = edition;
    }

    public void setFullArticleDownloadedListeners(
            List<ArticleDownloadedListener> fullArticleDownloadedListeners) {
        this.fullArticleDownloadedListeners = fullArticleDownloadedListeners;
    }

    public void setIVYEdition(IVYEdition ivyEdition) {
        this.ivyEdition = ivyEdition;
    }

    /**
     * Does nothing when no article download has been started.
     */
    public void sortArticlesDownloadQeue(int index) {
        if (downloadArticlesTask != null) {
            downloadArticlesTask.sortArticleQeueOnStepsToCurrentArticleIndex(index);
        }
    }

    /**
     * This is the only place where the article summary taken from this fetchArticleWrapper
     * should be used.
     */
    public void updateNewArticle(FetchArticleWrapper fetchArticleWrapper) {
        // Updates are dropped while no edition is mapped. Otherwise the wrapper's index must be
        // within the item list, and the item receives the error state, the script page and the
        // full-article flag.
        if (ivyEdition != null) {
            ivyEdition.getItems().
                    get(fetchArticleWrapper.getArticleIndex()).
                    setErrorState(fetchArticleWrapper.getArticleError());
            ivyEdition.getItems().get(fetchArticleWrapper.getArticleIndex()).setJavaScriptPage(
                    IVYEditionMapper.createJavaScriptString(
                            fetchArticleWrapper.getArticleSummary()));
            ivyEdition.getItems().get(fetchArticleWrapper.getArticleIndex()).
                    setFullArticleDownload(true);
        }
    }

    /**
     * Reports the position and error of an article whose full download failed.
     */
    public interface ArticleDownloadErrorListener {
        public void onFullArticleDownloadError(int position,
                                               ArticleViewPageError error);
    }

    /**
     * Receives the index and summary of each article whose full content arrived.
     */
    public interface ArticleDownloadedListener {
        public void onFullArticleDownloaded(int index, ArticleSummary article);
    }

    /**
     * Receives the exception from a poll that failed before any edition was shown.
     */
    public interface EditionDownloadErrorListener {
        public void onDownloadError(Exception exception);
    }

    /**
     * Receives each installed edition, whether from disk or from a poll.
     */
    public interface EditionDownloadedListener {
        public void onNewEdition(Edition edition);
    }
}
