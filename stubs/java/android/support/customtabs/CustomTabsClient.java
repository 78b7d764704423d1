// Stand-in for the Custom Tabs support library's CustomTabsClient (android.support.customtabs),
// which no reachable registry serves. Binding goes through Context.bindService to the browser's
// custom tabs service; with no such browser (the app then passes a null package) it binds nothing.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;

public class CustomTabsClient {
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    CustomTabsClient() {
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        if (packageName == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * There is no browser process here to warm up.
     */
    public boolean warmup(long flags) {
        return false;
    }

    public CustomTabsSession newSession(CustomTabsCallback callback) {
        // Always a session here; the library returns null when the browser refuses one.
        return new CustomTabsSession();
    }
}
