/*
 * Shows an error dialog for a failed operation, with network-specific strings when the exception's
 * direct cause is a NetworkException and general download-error strings otherwise. The dismiss
 * callback is passed on to DialogHandler as given.
 */
package no.vg.pluss.utils;

import android.app.Activity;

import no.vg.pluss.R;
import no.vg.pluss.dialog.DialogHandler;
import no.vg.pluss.services.providers.NetworkException;

public class ExceptionDialogHelper {


    public static void showExceptionDialog(Exception e, Activity parentActivity,
                                           DialogHandler.DismissDialog dismissDialog ) {
        // Only the immediate cause is checked, so a NetworkException passed in as e itself, or
        // nested deeper, gets the general message.
        if (e.getCause() instanceof NetworkException) {
            DialogHandler.showMessageDialog(parentActivity,
                    parentActivity.getString(R.string.error_network_download_edition),
                    parentActivity.getString(R.string.error_edition_download_network),
                    dismissDialog);
        } else {
            DialogHandler.showMessageDialog(parentActivity,
                    parentActivity.getString(R.string.error_download_edition),
                    parentActivity.getString(R.string.error_edition_download_general),
                    dismissDialog);
        }
    }
}
