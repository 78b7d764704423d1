// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the crash-reporting SDK), which no reachable
// registry serves: with() starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // A new instance on each call, where the library keeps one singleton.
        return new Fabric();
    }
}
