// Stand-in for the Custom Tabs support library's CustomTabsCallback (android.support.customtabs),
// which no reachable registry serves. Only the members the app uses; no browser sends it events here.
package android.support.customtabs;

import android.os.Bundle;

public class CustomTabsCallback {
    public static final int NAVIGATION_FINISHED = 2;
    public static final int NAVIGATION_FAILED = 3;

    public void onNavigationEvent(int navigationEvent, Bundle extras) {
    }
}
