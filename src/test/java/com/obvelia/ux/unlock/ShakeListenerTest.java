/*
 * Checks ShakeListener against Robolectric's sensor manager with an added accelerometer. After
 * onResume, six samples with y 1.5 and z 9.8 reach the OnShakeListener as truncated x and y plus a
 * flag that compares x with a running average. A seventh sample, sent after onPause, must not
 * arrive.
 */
package com.obvelia.ux.unlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest
{
	// job 9: samples after onResume reach the OnShakeListener, flagged against the running average
	@Test
	public void samplesReachTheListenerFlaggedAgainstTheAverage()
	{
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		List<String> heard = new ArrayList<String>();
		ShakeListener listener = new ShakeListener(context);
		// The listener turns each delivery into "x y flag", so the expected list shows the order
		// and the truncation.
		listener.setOnShakeListener((x, y, flag) -> heard.add(x + " " + y + " " + flag));
		listener.onResume();

		for (float x : new float[] { 2, 3, 4, 5, 15.7f, 30 }) {
			// 15.7 arrives as 15 and 1.5 as 1. Only 30, against an average of 5, is flagged; 15.7,
			// against the same 5, is not.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, 1.5f, 9.8f }).build());
		}
		listener.onPause();
		// Sent after onPause, this sample adds nothing, because the listener is no longer
		// registered.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 40, 0, 0 }).build());

		// averages 2, 2, 3, 3, 5 (29/5), then 5 again (the sixth sample is left out of the window)
		assertEquals(List.of("2 1 0", "3 1 0", "4 1 0", "5 1 0", "15 1 0", "30 1 1"), heard);
	}
}
