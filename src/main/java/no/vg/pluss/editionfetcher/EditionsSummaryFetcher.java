/*
 * Loads the list of edition summaries for a type id in the background, falls back to a disk cache
 * when the request fails, and keeps the last result in one shared instance. Callers register
 * success and error listeners before calling downloadEditionSummaries. Once a result or failure is
 * handled on the main thread, both listener lists are emptied, so each registration serves one
 * download. getEditionsSummaries returns the stored result only while its type id matches;
 * otherwise it reloads from the cache.
 */
package no.vg.pluss.editionfetcher;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.editionsummary.EditionSummaries;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.requirement.TokenUserConfigRequired;

public class EditionsSummaryFetcher {
    /**
     * Type id of the most recent download request; it starts at "1".
     */
    private String editionsTypeId;

    public interface EditionSummariesDownloadedListener {
        public void onNewEdition(EditionSummaries editionSummaries, boolean isFromCache);
    }

    private List<EditionSummariesDownloadedListener> editionsDownloadedListeners = new ArrayList<EditionSummariesDownloadedListener>();
    private List<SingleEditionFetcher.EditionDownloadErrorListener> editionsDownloadErrorListeners;
    private EditionSummaries editionsSummaries;
    /**
     * Created lazily by getInstance; destroy clears the data and listeners but keeps the instance.
     */
    private static EditionsSummaryFetcher instance = null;

    public static EditionsSummaryFetcher getInstance() {
        if (instance == null) {
            instance = new EditionsSummaryFetcher();
        }
        return instance;
    }

    protected EditionsSummaryFetcher() {
        editionsDownloadErrorListeners = new ArrayList<SingleEditionFetcher.EditionDownloadErrorListener>();
        editionsTypeId = "1";
    }

    public void addEditionsDownloadErrorListener(SingleEditionFetcher.EditionDownloadErrorListener editionDownloadErrorListener) {
        editionsDownloadErrorListeners.add(editionDownloadErrorListener);
    }

    public void addEditionsDownloadedListener(final EditionSummariesDownloadedListener editionsDownloadedListener) {
        editionsDownloadedListeners.add(editionsDownloadedListener);
    }

    public void destroy() {
        editionsSummaries = null;
        editionsDownloadErrorListeners.clear();
        editionsDownloadedListeners.clear();
    }

    public void downloadEditionSummaries(final String lastModified, final String typeId) {
        // Recorded before the task runs, so getEditionsSummaries compares against this type even
        // while the download is still pending.
        editionsTypeId = typeId;
        AsyncTask<Void, Integer, Void> asynctask = new AsyncTask<Void, Integer, Void>() {

            private Exception exception;
            private EditionSummaries downloadedSummaries;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Refreshes the user token before the request; a ServiceException from either
                    // call is stored and handled in onPostExecute.
                    TokenUserConfigRequired.refreshUser();
                    // Stored on the main thread by newEditionDownloaded.
                    downloadedSummaries = ServiceFactory.getLastEditionsService().getLastEditions(lastModified, typeId);
                } catch (ServiceException e) {
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A null result with no exception also counts as a failure and is wrapped in a
                // generic ServiceException.
                if (exception == null && downloadedSummaries != null) {
                    newEditionDownloaded(downloadedSummaries, false);
                } else {
                    newEditionsDownloadError(exception != null ? exception : new ServiceException("Generell feil"), typeId);
                }
            }
        };
        asynctask.execute();
    }

    /**
     * Returns null when the cache read throws, so callers treat a failed read like an empty cache.
     */
    private EditionSummaries getLastEditionsFromDiskCache(String typeId) {
        try {
            return ServiceFactory.getLastEditionsService().getLastEditionsFromDiskCache(typeId);
        } catch (ServiceException e) {
            return null;
        }
    }

    private void newEditionDownloaded(EditionSummaries newEditionSummaries, boolean isFromCache) {
        this.editionsSummaries = newEditionSummaries;
        // Listeners are told whether the data came from the network or from the disk cache.
        for (EditionSummariesDownloadedListener listener : editionsDownloadedListeners) {
            listener.onNewEdition(newEditionSummaries, isFromCache);
        }
        // Clearing the lists here means each registered listener is called at most once.
        editionsDownloadErrorListeners.clear();
        editionsDownloadedListeners.clear();
    }

    private void newEditionsDownloadError(Exception exception, String typeId) {
        EditionSummaries lastEditionsFromDiskCache = getLastEditionsFromDiskCache(typeId);
        // A cached copy goes to the success listeners with isFromCache true, so the error
        // listeners hear only when both the network and the cache fail.
        if (lastEditionsFromDiskCache != null) {
            newEditionDownloaded(lastEditionsFromDiskCache, true);
        } else {
            for (SingleEditionFetcher.EditionDownloadErrorListener listener : editionsDownloadErrorListeners) {
                listener.onDownloadError(exception);
            }
        }
        // After a cache fallback these lists are already empty; clearing them again covers the
        // error-listener path.
        editionsDownloadErrorListeners.clear();
        editionsDownloadedListeners.clear();
    }

    public EditionSummaries getEditionsSummaries(String typeId) {
        // Example: with summaries stored for type "1", asking for "2" reads the cache for "2" and
        // replaces the stored copy, which may then be null.
        if (editionsSummaries == null || !typeId.equals(editionsTypeId)) {
            editionsSummaries = getLastEditionsFromDiskCache(typeId);
        }
        return editionsSummaries;
    }

    public String getEditionsTypeId() {
        return editionsTypeId;
    }

    public void removeEditionsDownloadErrorListener(SingleEditionFetcher.EditionDownloadErrorListener editionDownloadErrorListener) {
        editionsDownloadErrorListeners.remove(editionDownloadErrorListener);
    }

    public void removeEditionsDownloadedListener(final EditionSummariesDownloadedListener editionsDownloadedListener) {
        editionsDownloadedListeners.remove(editionsDownloadedListener);
    }
}
