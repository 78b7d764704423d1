package no.vg.pluss.user;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Passes accelerometer readings to one listener at a time, and reports a shake when the readings
 * change by more than a threshold from one event to the next.
 */
public class Accelerometer {
	/**
	 * Summed change of the three axes between two readings, in m/s^2.
	 */
	private static final float SHAKE_THRESHOLD = 12f;

	/**
	 * Static: one registration for the whole process, replaced by each startListening.
	 */
	private static SensorManager sensorManager;
	private static SensorEventListener sensorEventListener;

	public interface AccelerometerListener {
		public void onAccelerationChanged(float x, float y, float z);
		public void onShake(float force);
	}

	/**
	 * Replaces any earlier listener. Does nothing on a device without an accelerometer.
	 */
	public static void startListening(final AccelerometerListener listener, Context context) {
		// Unregisters the earlier listener first, so two never report at once.
		stopListening();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		sensorEventListener = new SensorEventListener() {
			private float[] last;

			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The first reading after registering has nothing to compare with and never counts
				// as a shake.
				if (last != null) {
					// From (0, 9.8, 0) to (8, 2, 5): 8 + 7.8 + 5 = 20.8, above 12, so a shake.
					float force = Math.abs(x - last[0]) + Math.abs(y - last[1]) + Math.abs(z - last[2]);
					if (force > SHAKE_THRESHOLD) {
						listener.onShake(force);
					}
				}
				// A new array each event; the values array belongs to the sensor event.
				last = new float[] { x, y, z };
				listener.onAccelerationChanged(x, y, z);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		if (sensorManager != null && sensorEventListener != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		// Cleared even without a manager, so a second stop does nothing.
		sensorEventListener = null;
	}
}
