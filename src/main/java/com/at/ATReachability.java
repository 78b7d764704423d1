/*
 * Reports whether the device has a connected WiFi or mobile network, using the ConnectivityManager
 * obtained from the Context. currentReachbilityStatus checks WiFi before mobile and returns a
 * NetworkStatus. The two static factories run that check once and store the outcome in a boolean,
 * which connectionRequired returns. The internet factory accepts either network, while the
 * local-WiFi factory accepts only WiFi.
 */
package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ATReachability {
    private boolean isExisteConnection = false;

    public enum NetworkStatus {
        NotReachable(0), ReachableViaWiFi(1), ReachableViaWWAN(2);

        private int value;

        NetworkStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final ConnectivityManager conMan;

    public ATReachability(Context context) {
        this.conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ATReachability reachabilityForInternetConnection(Context context) {
        ATReachability atReachability = new ATReachability(context);
        // This call already sets the flag to true for WiFi or mobile, and the branch below then
        // overwrites it.
        NetworkStatus connection = atReachability.currentReachbilityStatus();
        // The flag is set to true for WiFi or a mobile connection.
        if (NetworkStatus.NotReachable != connection) {
            atReachability.isExisteConnection = true;
        } else {
            atReachability.isExisteConnection = false;
        }
        return atReachability;
    }

    public static ATReachability reachabilityForLocalWifi(Context context) {
        ATReachability atReachability = new ATReachability(context);
        NetworkStatus connection = atReachability.currentReachbilityStatus();
        // With mobile data connected and no WiFi, the status is ReachableViaWWAN. The status check
        // sets the flag to true, and the else branch resets it to false.
        if (NetworkStatus.ReachableViaWiFi == connection) {
            atReachability.isExisteConnection = true;
        } else {
            atReachability.isExisteConnection = false;
        }
        return atReachability;
    }

    public boolean connectionRequired() {
        return isExisteConnection;
    }

    public NetworkStatus currentReachbilityStatus() {
        NetworkInfo wifi = this.conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // WiFi is tested first, so a device connected to both WiFi and mobile reports
        // ReachableViaWiFi. The null checks cover a network type for which getNetworkInfo returns
        // nothing.
        if (wifi != null && wifi.getState().equals(NetworkInfo.State.CONNECTED)) {
            isExisteConnection = true;
            return NetworkStatus.ReachableViaWiFi;
        }
        NetworkInfo mobile = this.conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && mobile.getState().equals(NetworkInfo.State.CONNECTED)) {
            isExisteConnection = true;
            return NetworkStatus.ReachableViaWWAN;
        }
        // Returning NotReachable leaves the flag as it was. Only the factory methods set it to
        // false.
        return NetworkStatus.NotReachable;
    }
}
