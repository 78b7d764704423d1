/*
 * Checks pieces of the analytics library from the outside under Robolectric. The connectivity each
 * test needs is set on the shadow ConnectivityManager through connect, and the last test waits on
 * a background store by polling.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The analytics library's hits: their device fields, the network they go by, and the tracker's restart. */
@RunWith(RobolectricTestRunner.class)
public class ATTagTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void connect(int type, boolean connected) {
        // Registers a network of the given type with the shadow as connected or disconnected, so
        // that the library's reachability checks see that state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void aScriptLocaleKeepsTheHitsLaterParameters() {
        Locale given = Locale.getDefault();
        // This locale has a script subtag, and its string form carries a '#'. In a URI a '#' would
        // start the fragment and cut off every parameter after it, so the test checks both lng and
        // the later na.
        Locale.setDefault(Locale.forLanguageTag("sr-Latn-RS"));
        Uri hit = Uri.parse("http://logc.xiti.com/hit.xitif?s=1" + new ATPhoneInformation(context) + "&na=1");
        // Restored before the asserts, so that a failing assert doesn't leave the changed default
        // to later tests.
        Locale.setDefault(given);
        assertEquals("sr_rs_#latn", hit.getQueryParameter("lng"));
        assertEquals("1", hit.getQueryParameter("na"));
    }

    @Test
    public void mobileDataIsAnInternetConnectionAndWifiALocalOne() {
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(ATReachability.reachabilityForInternetConnection(context).connectionRequired());
        connect(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(ATReachability.reachabilityForLocalWifi(context).connectionRequired());
    }

    @Test
    public void aStoredHitWithParamsMakesAnOperation() {
        ATParams params = new ATParams();
        assertSame(params, new ATTagOperation(params, true, 7).getParams());
    }

    @Test
    public void aTrackerStartedAgainAfterStopStoresItsOfflineHits() throws InterruptedException {
        // A first tracker is started and stopped, so the second init exercises a restart.
        ATTag.init(context, "logc", "1", null, ATTag.OfflineMode.OfflineModeRequired).stop();
        ATTag tag = ATTag.init(context, "logc", "1", null, ATTag.OfflineMode.OfflineModeRequired);
        connect(ConnectivityManager.TYPE_WIFI, false);
        // With both networks down, the tagged page can only be kept as an offline hit.
        connect(ConnectivityManager.TYPE_MOBILE, false);
        ATParams params = new ATParams();
        params.setPage("home");
        ATTag.tagPage(params);
        // Polls up to 200 times at 100 ms, about 20 s in all, until the background store counts
        // the hit.
        for (int i = 0; i < 200 && tag.getNbHitsOffline() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tag.getNbHitsOffline());
        // Stopped so that the tracker doesn't carry over into other tests.
        tag.stop();
    }
}
