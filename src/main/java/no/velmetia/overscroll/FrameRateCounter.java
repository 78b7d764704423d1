/*
 * Returns the seconds since the previous call, capped at 0.021. The last time is kept in a static
 * field shared by all callers, so the first call returns 0.
 */
package no.velmetia.overscroll;

import android.os.SystemClock;

public class FrameRateCounter{
	private static long mLastTime;
	
	public static float timeStep(){
		long currentTime = SystemClock.uptimeMillis();
		float dt = 0;
		if(mLastTime > 0f)
			dt = currentTime - mLastTime; 
        dt /= 1000f;
        mLastTime = currentTime;
        return Math.min(0.021f, dt);
	}
}
