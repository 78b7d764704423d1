package no.vg.pluss.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.services.ServiceFactory;
import no.vg.pluss.services.exceptions.ServiceException;
import no.vg.pluss.services.implementations.SPIDUriBuilder;
import no.vg.pluss.services.implementations.user.ChangeSPiDUriBuilder;
import no.vg.pluss.services.implementations.user.LogoutUriBuilder;
import no.vg.pluss.services.implementations.user.SignupUriBuilder;
import no.vg.pluss.services.utils.LogUtil;
import no.vg.pluss.user.CustomTabTask;
import no.vg.pluss.user.ProfileActivity;

public class CustomTabsLoginHelper {

    private CustomTabsSession mSession;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;

    /**
     * The codes getUri takes.
     */
    private static final int URL_LOGIN = 0;
    private static final int URL_LOGOUT = 1;
    private static final int URL_SIGNUP = 2;
    private static final int URL_EDIT = 3;

    public CustomTabsLoginHelper() {
    }

    //Creates and returns the CustomTabsCallback used for the logout session; it brings the user back to ProfileActivity.
    private CustomTabsCallback getLogoutCallback(final Activity context){

        return new CustomTabsCallback(){
            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras)  {
                // A finished or a failed navigation returns the user to ProfileActivity; other
                // events are ignored.
                if (navigationEvent == NAVIGATION_FINISHED || navigationEvent == NAVIGATION_FAILED){
                    Intent resultIntent = new Intent(Intent.ACTION_MAIN).setClass(context, ProfileActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Passes on the data of the launching activity's intent so the profile screen
                    // sees the same URI.
                    resultIntent.setData(context.getIntent().getData());
                    context.startActivity(resultIntent);
                }
            }
        };
    }

    /**
     * Returns null for an unknown code or when the builder throws, so callers must check for null.
     */
    public static Uri getUri(int url){
        String uri = "";
        try {
            switch (url){
                case URL_LOGIN:
                    uri = new SPIDUriBuilder().getUri("");
                    break;
                case URL_LOGOUT:
                    uri = new LogoutUriBuilder().getUri("");
                    break;
                case URL_SIGNUP:
                    uri = new SignupUriBuilder().getUri("");
                    break;
                case URL_EDIT:
                    uri = new ChangeSPiDUriBuilder().getUri("");
                    break;
                default:
                    return null;
            }
            return Uri.parse(uri);
        } catch (ServiceException e)
        {
            LogUtil.error("GetUri Failed");
            e.printStackTrace();
        }
        return null;
    }

    //Returns true if the device is connected to network.
    private boolean validConnection(Activity context){
        if(NetworkUtils.isOffline(context)) {
            DialogHandler.showMessageDialog(context, context.getString(R.string.error_network_download_edition), context.getString(R.string.error_edition_download_network), null);
            // Clears the profile-started login flag so a later callback does not treat this as a
            // login from the profile screen.
            URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(context,false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds to custom tabs service. Only done when online and not already bound.
     * @param context, the activity that uses the service.
     */
    public void bindCustomTabService(Activity context) {
        // Binding is skipped when offline, so mSession may stay null until a later bind succeeds.
        if (NetworkUtils.isOffline(context))
            return;

        // A connected client means the service is already bound; binding again would leave the
        // first connection without a reference.
        if (mClient != null)
            return;

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                // Warmup and a session are prepared at once so a later launch can use the
                // preloaded URL.
                mClient.warmup(0L);
                mSession = mClient.newSession(null);

                //if user is not logged in, launch login url, else launch the edit page url
                if (ServiceFactory.getUserService().getCachedUser() == null) {
                    // Preloads the page most likely to be opened next, login for logged-out users
                    // and edit otherwise.
                    new MayLaunchTask().execute(URL_LOGIN);
                } else {
                    new MayLaunchTask().execute(URL_EDIT);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onCustomTabsServiceDisconnected();
            }

            public void onCustomTabsServiceDisconnected() {
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(context.getApplicationContext(), CustomTabsHelper.getPackageNameToUse(context), mConnection);
    }


    /**
     * Returns a CustomTabsSession object. Called multiple times through an Activity's lifecycle to get new session.
     * @param callback, The {@link CustomTabsCallback} callback for the sessions to send back updates.
     *                  Can be established and set to the specific wanted behaviour, or set to null for default behaviours.
     * @return A new or old {@link CustomTabsSession} if there is a connected client/session.
     */
    public CustomTabsSession newSession(CustomTabsCallback callback) {
        // Without a client the previous session, possibly null, is returned unchanged.
        if (mClient != null) {
            mSession = mClient.newSession(callback);
        }
        return mSession;
    }

    /**
     * Opens a custom tabs Chrome window to the edit user url.
     * @param context, the activity launching the custom tabs.
     */
    public void openChromeEditUser(Activity context) {
        if (!validConnection(context)) {
            return;
        }
        // mSession may be null if the service never connected; CustomTabTask receives it as is.
        new CustomTabTask().execute(context, mSession, URL_EDIT);
    }

    /**
     * Opens a custom tabs Chrome window to the login url.
     * @param context, the activity launching the custom tabs.
     */
    public void openChromeLogin(Activity context) {
        if (!validConnection(context)) {
            return;
        }
        new CustomTabTask().execute(context, mSession, URL_LOGIN);
    }

    /**
     * Opens a custom tabs Chrome window to the logout url.
     * @param context, the activity launching the custom tabs.
     */
    public void openChromeLogout(Activity context) {
        // Local user and token are cleared before the network check, so the user is logged out
        // locally even when offline.
        ServiceFactory.getUserService().deleteCachedUser();
        ServiceFactory.getLoginTokenService().deleteCachedToken();
        if (!validConnection(context)) {
            return;
        }
        // Replaces the session so the logout callback can react once the logout page loads or fails.
        newSession(getLogoutCallback(context));
        new CustomTabTask().execute(context, mSession, URL_LOGOUT);
    }

    /**
     * Opens a custom tabs Chrome window to the signup url.
     * @param context, the activity launching the custom tabs.
     */
    public void openChromeSignup(Activity context) {
        if (!validConnection(context)) {
            return;
        }
        new CustomTabTask().execute(context, mSession, URL_SIGNUP);
    }

    /**
     * Unbinds the Service Connection.
     * @param context
     */
    public void unbindCustomTabService(Context context) {
        if (mConnection == null) return;
        // mConnection is not cleared, so calling this twice unbinds the same connection twice.
        context.unbindService(mConnection);
        mClient = null;
        mSession = null;

    }

    // Resolves the expected URL in the background and tells the
    // custom tabs session it may be launched soon.
    private class MayLaunchTask extends AsyncTask<Integer,Void,Uri> {

        @Override
        protected Uri doInBackground(Integer... integers) {
            // Runs getUri off the main thread because the builders may do blocking work.
            return getUri(integers[0]);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // The session may have been cleared by unbind while the task ran.
            if (mSession != null) {
                if (uri != null){
                    mSession.mayLaunchUrl(uri,null,null);
                }
            }
        }
    }


}
