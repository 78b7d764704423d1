/*
 * Polls for changes to the edition list. Each run asks the shared EditionsSummaryFetcher to
 * download summaries for the current edition type, passing the last-modified timestamp of the
 * summaries it already holds. The run then schedules itself again 60 seconds later on a Handler.
 * The listener set through setEditionListUpdatedListener is registered with the fetcher at the
 * start of each run, so it should be set before startPolling.
 */
package no.vg.pluss.polling;

import android.content.Context;
import android.os.Handler;

import no.vg.pluss.editionfetcher.EditionsSummaryFetcher;

public class EditionListUpdatesPoller {

    private EditionsSummaryFetcher.EditionSummariesDownloadedListener editionListUpdatedListener;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the poller, so
     * every run executes on that thread.
     */
    private final Handler handler = new Handler();
    private Context context;

    public EditionListUpdatesPoller(Context context) {
        this.context = context;
    }

    private Runnable checkForUpdatesRunnable = new Runnable() {
        @Override
        public void run() {
            // Registers the listener before the download starts so it can receive that download's
            // result.
            EditionsSummaryFetcher.getInstance().addEditionsDownloadedListener(
                    editionListUpdatedListener);
            // Requires getEditionsSummaries to return a non-null summary for the current type id,
            // because its timestamp is read directly.
            EditionsSummaryFetcher.getInstance().downloadEditionSummaries(
                    EditionsSummaryFetcher.getInstance().getEditionsSummaries(
                            EditionsSummaryFetcher.getInstance().getEditionsTypeId()
                    ).getLastModifiedtimestamp(),
                    EditionsSummaryFetcher.getInstance().getEditionsTypeId()
            );
            // Reschedules whatever the download's outcome. Only stopPolling removes the pending
            // run.
            handler.postDelayed(checkForUpdatesRunnable, 60 * 1000);
        }
    };

    public void setEditionListUpdatedListener(
            EditionsSummaryFetcher.EditionSummariesDownloadedListener listener) {
        editionListUpdatedListener = listener;
    }

    public void startPolling() {
        handler.postDelayed(checkForUpdatesRunnable, 0);
    }

    public void stopPolling() {
        handler.removeCallbacks(checkForUpdatesRunnable);
    }

}
