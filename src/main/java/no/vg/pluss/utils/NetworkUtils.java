/*
 * Reports connectivity in two ways. Static isOnline and isOffline query the active network on
 * demand. An instance can instead register a receiver and record the latest broadcast state in a
 * flag, which starts false and changes only while listening.
 */
package no.vg.pluss.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private boolean mHasValidNetworkConnection;

    public static boolean isOffline(Context context){
        return !isOnline(context);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // With no active network, getActiveNetworkInfo returns null and the resulting
            // NullPointerException is treated as offline; a network that is still connecting
            // counts as online.
            return netInfo.isConnectedOrConnecting();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public boolean hasValidNetworkConnection() {
        return mHasValidNetworkConnection;
    }

    public void startListeningForNetworkChanges(Context context) {
        context.getApplicationContext().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopListeningForNetworkChanges(Context context) {
        // Must follow startListeningForNetworkChanges on the same instance, because unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        context.getApplicationContext().unregisterReceiver(mConnReceiver);
    }

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The no-connectivity extra defaults to false, so a broadcast without it marks the
            // connection as valid.
            mHasValidNetworkConnection = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }
    };

}
