// Stand-in for the Custom Tabs support library's CustomTabsSession (android.support.customtabs),
// which no reachable registry serves. No browser preloads anything here.
package android.support.customtabs;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

public class CustomTabsSession {

    CustomTabsSession() {
    }

    public boolean mayLaunchUrl(Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
        // Always false; the library returns the browser's answer.
        return false;
    }
}
