/*
 * Returns the seconds since the previous timeStep call, taken from uptime milliseconds: zero on
 * the first call and never more than 0.021.
 */
package com.calnoria.utils;

import android.os.SystemClock;

public class FrameRateCounter {
    private static long mLastTime = 0;

    public static float timeStep() {
        long time = SystemClock.uptimeMillis();
        float delta = mLastTime > 0 ? ((float)(time - mLastTime)) / 1000 : 0;
        mLastTime = time;
        return Math.min(0.021F, delta);
    }
}
