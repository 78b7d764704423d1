// Stand-in for com.crashlytics.android.Crashlytics (the crash-reporting SDK), which no reachable
// registry serves: a kit that sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
