/*
 * Checks whether the edition held by SingleEditionFetcher is still the newest one and, if it is
 * not, hands the newer edition id to a single listener on a Handler's thread. The check runs at
 * most once a minute. The gap is measured from a timestamp kept in shared preferences, so it also
 * holds across new helper instances. The check is skipped entirely while no listener is set.
 */
package no.vg.pluss.editionfetcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.calnoria.utils.LogUtil;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.edition.Edition;
import no.vg.pluss.services.exceptions.ServiceException;

public class NewestEditionCheckHelper {
	/**
	 * Conversion factor: 60 * 1000 = 60000 ms in one minute.
	 */
	private static final long minutesToMilliseconds = 60*1000;

	/**
	 * Minimum gap between two server checks, 60000 ms.
	 */
	private static final long ONE_MUNITES = 1 * minutesToMilliseconds;

	/**
	 * Preference file and key that hold the wall-clock time, in ms, of the last successful check.
	 */
	private static final String DRAW_PREFS_NAME = "DRAW_PREFS_NAME";
	private static final String CHECK_TIME_STAMP = "CheckTimeStamp";

	private CurrentEditionIsNotNewest currentEditionIsNotNewest;
	private Context context;
	private Handler handler;

	public NewestEditionCheckHelper(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * A missing key reads as 0, which gives 60000, a time long past, so the very first check
	 * always runs at once.
	 */
	private long getLastCheckTimeStampPlusOneMin() {
		SharedPreferences prefs = context.getSharedPreferences(DRAW_PREFS_NAME, Context.MODE_PRIVATE);
		long lastCheckedTimestamp = prefs.getLong(CHECK_TIME_STAMP, 0l);
		return lastCheckedTimestamp + ONE_MUNITES;
	}

	/**
	 * commit() writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	private void saveLastCheckTimeStamp() {
		SharedPreferences preferences = context.getSharedPreferences(DRAW_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putLong(CHECK_TIME_STAMP, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Example: last check at T, so a call at T+30 s does nothing and a call at T+61 s fetches.
	 * Clearing the listener also turns the check off.
	 */
	public void checkIfCurrentEditionIsNewest() {
		long lastCheckedTimeStapPlusOneMin = getLastCheckTimeStampPlusOneMin();
		if(lastCheckedTimeStapPlusOneMin < System.currentTimeMillis() && currentEditionIsNotNewest != null) {
			try {
	            // The cached summaries' last-modified timestamp and the type id go to
	            // getLastEditions, and the id of its latest summary is taken.
	            String editionsTypeId = EditionsSummaryFetcher.getInstance().getEditionsTypeId();
				final String latestDownloadedEditionId = ServiceFactory.getLastEditionsService()
						.getLastEditions(EditionsSummaryFetcher.getInstance().getEditionsSummaries(editionsTypeId).getLastModifiedtimestamp(), editionsTypeId)
						.getLatestEditionSummary().getEditionId();

				// The timestamp is saved only after the fetch succeeded, so a ServiceException
				// leaves it unchanged and the next call tries again without waiting a minute.
				saveLastCheckTimeStamp();

				Edition currentEdition = SingleEditionFetcher.getInstance().getLastEdition();
				// getLastEdition() returns null until an edition is fetched; there is then nothing
				// to compare.
				if(currentEdition != null && !latestDownloadedEditionId.equals(currentEdition.getEditionId())) {
					// The latest id is final so that the runnable can capture it; the listener
					// then runs on the handler's thread, not the caller's.
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Reads the field when the runnable runs, not when it is posted, so a
							// listener cleared in between is not called.
							if(currentEditionIsNotNewest != null) {
								currentEditionIsNotNewest.currentEditionIsNotNewest(latestDownloadedEditionId);
							}

						}
					});

				}
			} catch (ServiceException e) {
				// A failed check is only logged at debug level, and no listener is told.
				LogUtil.debug("Checked for newer edition: " + e.getErrorCode());
			}
		}
	}

	/**
	 * Passing null stops both the checks and any callback already posted.
	 */
	public void setCurrentEditionIsNotNewest(
			CurrentEditionIsNotNewest currentEditionIsNotNewest) {
		this.currentEditionIsNotNewest = currentEditionIsNotNewest;
	}

	public interface CurrentEditionIsNotNewest {
		public void currentEditionIsNotNewest(String editionId);
	}
}
