/*
 * Shows the welcome screen and sends the user to custom-tab login or signup, an in-app guide page,
 * or the home screen. onCreate must run first, because it creates the login helper that the click
 * handlers and the onStart/onStop pair all use. The helper's custom tab service is bound while the
 * activity is visible and released when it stops.
 */
package no.vg.pluss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import no.vg.pluss.homescreen.HomeScreenActivity;
import no.vg.pluss.services.AppContextHolder;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.utils.DeviceInfo;
import no.vg.pluss.statistics.CommonTracker;
import no.vg.pluss.utils.CustomTabsLoginHelper;
import no.vg.pluss.utils.FontHelper;

public class WelcomeActivity extends Activity {

    private CustomTabsLoginHelper loginhelper;

    private void initFonts() {
        FontHelper.setGotham((ViewGroup) findViewById(R.id.root), getApplicationContext());
    }

    public void allReadyUserClick(View button) {
        // The flag is stored before the login page opens, so it is already set when control
        // returns through the URL scheme receiver.
        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), true);
        loginhelper.openChromeLogin(this);
    }

    public void closeClick(View button) {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // If a home screen already exists in the task, the activities above it are cleared rather
        // than a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        CommonTracker.getInstance().trackClickTryButtonInWelcomeScreen();
        // This is called after startActivity and finish so the custom animations replace the
        // default transition.
        overridePendingTransition(R.anim.scale_down_from_large_size,
                R.anim.scale_up_from_reg_size);
    }

    public void createUser(View button) {
        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(getApplicationContext(), true);
        loginhelper.openChromeSignup(this);
    }

    public void guideClick(View button) {
        Intent intent = new Intent(this, InternalBrowserActivity.class);
        // The guide address comes from the cached configuration, so no configuration fetch happens
        // here.
        String guideUrl = ServiceFactory.getConfigurationService().getCachedConfiguration().getGuideUrl();
        intent.putExtra("URL_TO_LOAD", guideUrl);
        intent.putExtra("HEADING", "GUIDE TIL VG+");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.init(getApplicationContext());
        setContentView(R.layout.welcome_activity);

        initFonts();
        DeviceInfo.init(getApplication());

        loginhelper = new CustomTabsLoginHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each bind here is matched by the unbind in onStop.
        loginhelper.bindCustomTabService(this);
    }



    @Override
    protected void onStop() {
        loginhelper.unbindCustomTabService(getApplicationContext());
        super.onStop();
    }
}
