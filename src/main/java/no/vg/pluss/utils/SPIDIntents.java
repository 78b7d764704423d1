/*
 * Opens the sign-up or login page in an external browser. Each public method starts a background
 * task that first copies the server addresses from string resources into Constants and then builds
 * an ACTION_VIEW intent from a URI builder. Back on the UI thread, the task starts that intent or
 * shows an error dialog with the caught exception. The context must be an Activity, because the
 * dialog paths cast it to one. Login also sets a flag in URLSchemeRecieverActivity before the
 * browser opens, and clears it again when no activity can handle the intent.
 */
package no.vg.pluss.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import no.vg.pluss.R;
import no.vg.pluss.URLSchemeRecieverActivity;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.services.constants.Constants;
import no.vg.pluss.services.implementations.SPIDUriBuilder;
import no.vg.pluss.services.implementations.user.SignupUriBuilder;
import no.vg.pluss.user.AsynctaskWithLoader;

public class SPIDIntents {

    public static void getCreateUserIntent(final Context context) {
        AsynctaskWithLoader loader = new AsynctaskWithLoader(context) {
            // Set only when doInBackground fails, so a null intent in onPostExecute means this
            // field holds the cause.
            Exception exception;


            @Override
            protected Intent doInBackground(Void... voids) {
                try {
                    // Runs before the URI is built, so the base URLs already come from the current
                    // string resources.
                    setValuesFromPropertyFile(context);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new SignupUriBuilder().getUri("")));
                    // Browser.EXTRA_APPLICATION_ID lets the browser reuse one window for all
                    // intents sent with the same id.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, "VG+");
                    return intent;
                } catch (Exception e) {
                    this.exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                if(context != null && intent != null) {
                    // Runs on the UI thread after doInBackground returns, so starting the activity
                    // and showing dialogs is allowed here.
                    context.startActivity(intent);
                }
                else if(context != null){
                    ExceptionDialogHelper.showExceptionDialog(exception, (Activity) context, null);
                }
            }
        };
        loader.execute((Void) null);
    }

    public static void getLoginIntent(final Context context) {
        // The flag is set before the task starts and is cleared below only when no browser
        // activity is found.
        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(context, true);
        AsynctaskWithLoader loader = new AsynctaskWithLoader(context) {
            Exception exception;

            @Override
            protected Intent doInBackground(Void... voids) {
                try {
                    setValuesFromPropertyFile(context);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(new SPIDUriBuilder().getUri("")));
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, "VG+");
                    return intent;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Intent intent) {
                super.onPostExecute(intent);
                if(context != null && intent != null) {
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Without this catch, a device with no activity for the URI would throw
                        // here. Instead a message dialog is shown and the flag is reset, since
                        // login never started.
                        DialogHandler.showMessageDialog((Activity) context, "Fant ingen nettleser", "Vennligst se til at enheten er koblet til nett og har en nettleser installert for å kunne lgge inn.", null);
                        URLSchemeRecieverActivity.setLoginWasStaredFromProfileActivity(context, false);
                    }
                }
                else if(context != null && exception != null){
                    ExceptionDialogHelper.showExceptionDialog(exception, (Activity) context, null);
                }
            }
        };
        loader.execute((Void) null);

    }

    /**
     * Both base URLs are read from string resources on every call, so each intent is built against
     * the addresses currently in the resources.
     */
    private static void setValuesFromPropertyFile(Context context) {
        Constants.setBaseUrl(context.getString(R.string.server_address));
        Constants.setBaseUrlHttps(context.getString(R.string.server_address_https));
    }

}
