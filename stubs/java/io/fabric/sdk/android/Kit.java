// Stand-in for Fabric's io.fabric.sdk.android.Kit (the crash-reporting SDK), which no reachable
// registry serves: the type of the kits Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
