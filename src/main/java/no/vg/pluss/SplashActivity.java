/*
 * Shows the splash layout while a poller fetches the home screen, then replaces the task with the
 * menu and home screen and finishes. onCreate sets up crash reporting, the app context holder and
 * the base server addresses. It then registers an update listener and an error listener on the
 * poller before starting it. The first update stops polling and launches the screens. An error
 * also stops polling: it launches the screens if the poller still holds an earlier home screen,
 * and otherwise shows an error dialog whose dismissal finishes the splash.
 */
package no.vg.pluss;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.polling.HomeScreenUpdatesPoller;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.domain.homescreen.HomeScreen;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.statistics.XitiTracker;
import no.vg.pluss.utils.ExceptionDialogHelper;

public class SplashActivity extends Activity {

    private HomeScreenUpdatesPoller poller;

    private HomeScreenUpdatesPoller.HomeScreenUpdatedListener homeScreenUpdatedListener = new HomeScreenUpdatesPoller.HomeScreenUpdatedListener() {

        @Override
        public void onHomeScreenUpdated(HomeScreen homeScreen) {
            // Polling stops before anything else so a later update cannot start the screens a
            // second time.
            poller.stopPolling();

            if(SplashActivity.this == null){
                return;
            }

            // The first intent clears the current task and roots it at the menu, so the home
            // screen opens above the menu and Back from it returns there rather than to the
            // splash.
            Intent[] intents = new Intent[2];
            intents[0] = Intent.makeRestartActivityTask(new ComponentName(SplashActivity.this, MenuActivity.class));
            intents[1] = new Intent(Intent.ACTION_MAIN).setClass(SplashActivity.this, HomeScreenActivity.class);

            SplashActivity.this.startActivities(intents);

            // The welcome screen is added only for a user with no cached account who was not sent
            // in by an edition-open request stored in preferences.
            if(ServiceFactory.getUserService().getCachedUser() == null && isNotStartingFromUrlScheme()){
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                startActivity(new Intent(SplashActivity.this, SamsungMakeAndRestartActivityBugfix.class));
            }

            overridePendingTransition(R.anim.scale_down_from_large_size, R.anim.scale_up_from_reg_size);
            finish();
        }
    };

    private DialogHandler.DismissDialog onDismissErrorDialog = new DialogHandler.DismissDialog() {

        @Override
        public void onDismissDialog() {
            finish();
        }
    };


    private void initTrackers() {
        // Clearing first keeps a repeated splash start from adding a second tracker to the shared
        // tracker instance.
        CommonTracker.getInstance().clearTrackers();
        CommonTracker.getInstance().addTracker(new XitiTracker(getApplicationContext()));
        CommonTracker.getInstance().initTracker();
    }

    private boolean isNotStartingFromUrlScheme(){
        String openEditionId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(URLSchemeRecieverActivity.OPEN_EDITION_ID, null);
        return openEditionId == null;
    }

    private void setValuesFromPropertyFile(){
        Constants.setBaseUrl(getString(R.string.server_address));
        Constants.setBaseUrlHttps(getString(R.string.server_address_https));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        AppContextHolder.init(getApplicationContext());

        setValuesFromPropertyFile();

        setContentView(R.layout.splash_activity);

        poller = new HomeScreenUpdatesPoller();
        poller.setHomeScreenUpdatedListener(homeScreenUpdatedListener);

        poller.setHomeErrorListener(getHomeErrorListener());

        poller.startPolling(false);

        initTrackers();
    }

    @Override
    protected void onDestroy() {
        // A poll still running when the splash is left would open the screens from it later.
        poller.stopPolling();
        super.onDestroy();
    }

    public HomeScreenUpdatesPoller.HomeErrorListener getHomeErrorListener(){
        return new HomeScreenUpdatesPoller.HomeErrorListener() {
            @Override
            public void onHomeScreenError(Exception exception) {
                poller.stopPolling();

                // With no home screen held by the poller the error dialog appears and its
                // dismissal finishes the splash; otherwise the app starts with the held copy, and
                // null is passed because the update listener never reads its argument.
                if(poller.getLastHomeScreen() == null){
                    ExceptionDialogHelper.showExceptionDialog(exception, SplashActivity.this, onDismissErrorDialog);
                } else {
                    homeScreenUpdatedListener.onHomeScreenUpdated(null); //Start app with cached version
                }
            }
        };
    }
}
