/*
 * Keeps the home screen up to date. startPolling first loads the copy cached on disk, then starts
 * a background fetch. Each fetch sends the last-modified timestamp of the newest known screen and,
 * once it completes without being cancelled, schedules the next run 60 seconds later.
 * lastHomeScreen is shared state: the cache sets it, each non-null fetch result replaces it, and
 * it is read to build the next request. Updates and errors go to two optional listeners, and
 * stopPolling both removes the pending run and cancels the running task.
 */
package no.vg.pluss.polling;

import android.os.AsyncTask;
import android.os.Handler;

import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.exceptions.ServiceException304;

public class HomeScreenUpdatesPoller {
    private HomeScreenUpdatedListener homeScreenUpdatedListener;
    private HomeScreen lastHomeScreen;

    private HomeErrorListener homeErrorListener;
    private final Handler handler = new Handler();

    public HomeScreenUpdatesPoller() {

    }

    /**
     * If the cache read fails, the stack trace is printed, lastHomeScreen keeps its value and no
     * listener is called.
     */
    private void loadCachedHomeScreen(boolean notifyListener) {
        try {
            lastHomeScreen = ServiceFactory.getHomeScreenService().getHomeScreenFromDiskCache();
            if(homeScreenUpdatedListener != null && notifyListener) {
                homeScreenUpdatedListener.onHomeScreenUpdated(lastHomeScreen);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    public HomeScreen getLastHomeScreen() {
        return lastHomeScreen;
    }

    /**
     * Returns an empty string while no screen is known; otherwise returns the last screen's
     * timestamp, which doInBackground sends with the next request.
     */
    public String getLastModiFiedTimestand() {
        if(lastHomeScreen == null) {
            return "";
        }
        return lastHomeScreen.getLastModifiedtimestamp();
    }

    private Runnable checkForUpdatesRunnable = new Runnable() {
        @Override
        public void run() {
            fetchHomescreenTask = new AsyncTask<Void, Void, HomeScreen>() {
                Exception exception;

                @Override
                protected HomeScreen doInBackground(Void... params) {
                    try {
                        // Runs on the background thread and reads lastHomeScreen, which the main
                        // thread writes.
                        return ServiceFactory.getHomeScreenService().
                                getHomeScreen(getLastModiFiedTimestand());
                    } catch (ServiceException304 e) {
                        exception = e;
                        return null;
                    } catch(ServiceException e) {
                        exception = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(HomeScreen homeScreen) {
                    super.onPostExecute(homeScreen);

                    // A null result keeps the previous screen, so the next request still sends its
                    // timestamp.
                    if(homeScreen != null) {
                        lastHomeScreen = homeScreen;
                    }

                    if(homeScreenUpdatedListener != null && !isCancelled() && homeScreen != null) {
                        homeScreenUpdatedListener.onHomeScreenUpdated(homeScreen);
                    }

                    // Reschedules after failures as well as successes, so one failed fetch does
                    // not end polling.
                    if(!isCancelled()) {
                        handler.postDelayed(checkForUpdatesRunnable, 60 * 1000);
                    }

                    // The error is reported after rescheduling, so polling goes on whatever the
                    // listener does.
                    if(homeErrorListener != null && exception != null) {
                        homeErrorListener.onHomeScreenError(exception);
                    }
                }
            };

            fetchHomescreenTask.execute((Void)null);

        }
    };

    /**
     * Holds the task of the latest run, so that stopPolling can cancel it.
     */
    AsyncTask<Void, Void, HomeScreen> fetchHomescreenTask;

    public void setHomeErrorListener(HomeErrorListener homeErrorListener) {
        this.homeErrorListener = homeErrorListener;
    }

    public void setHomeScreenUpdatedListener(HomeScreenUpdatedListener listener) {
        homeScreenUpdatedListener = listener;
    }

    public void startPolling(boolean notifyCached) {
        // The cache is loaded first so that the first fetch can send the cached screen's
        // timestamp.
        loadCachedHomeScreen(notifyCached);

        // Stop possible earlier running pollers.
        stopPolling();

        handler.postDelayed(checkForUpdatesRunnable, 0);
    }

    public void stopPolling() {
        handler.removeCallbacks(checkForUpdatesRunnable);

        if(fetchHomescreenTask != null) {
            // With true, cancel interrupts the background thread if the fetch is already running.
            fetchHomescreenTask.cancel(true);
        }

    }

    public interface HomeErrorListener {
        public void onHomeScreenError(Exception exception);
    }


    public interface HomeScreenUpdatedListener {
        public void onHomeScreenUpdated(HomeScreen homeScreen);
    }
}
