// Stand-in for the Custom Tabs support library's CustomTabsServiceConnection
// (android.support.customtabs), which no reachable registry serves: a ServiceConnection that hands
// on a client when the browser's service connects.
package android.support.customtabs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is ignored, unlike the library's client, which wraps it.
        onCustomTabsServiceConnected(name, new CustomTabsClient());
    }

    public abstract void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client);
}
