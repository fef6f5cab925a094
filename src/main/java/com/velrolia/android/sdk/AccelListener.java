/*
 * Turns the page's start and stop requests for tilt, shake, rotation and heading into sensor
 * registrations. Each request changes a per-kind counter, and update keeps the accelerometer
 * registered while any tilt, shake or rotation count is positive, and the orientation sensor while
 * the heading count is. onSensorChanged sends orientation readings to onHeadingChange and
 * accelerometer readings to each kind that has listeners.
 */
package com.velrolia.android.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's motion for the ad: tilt, shake and rotation from the accelerometer, heading from the
 * orientation sensor. Counts the page's listeners of each kind.
 */
public class AccelListener implements SensorEventListener {
	/**
	 * 2.5 g, about 24.5 m/s²; a device at rest reads about 9.8, so only a jolt above 2.5 times
	 * gravity counts as a shake.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

	/**
	 * The stop methods clamp these counts at zero, so extra stops leave them at zero.
	 */
	public int registeredHeadingListeners;
	public int registeredRotationListeners;
	public int registeredShakeListeners;
	public int registeredTiltListeners;

	private final SensorManager sensorManager;
	private final AditionView adView;
	/**
	 * The registration state last reported for each sensor; update compares against it, so a
	 * sensor is registered or unregistered only when the wanted state changes.
	 */
	private boolean accelerometerOn;
	private boolean headingOn;

	public AccelListener(Context context, AditionView adView) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.adView = adView;
	}

	public void startTrackingTilt() {
		registeredTiltListeners++;
		update();
	}

	public void stopTrackingTilt() {
		registeredTiltListeners = Math.max(0, registeredTiltListeners - 1);
		update();
	}

	public void startTrackingShake() {
		registeredShakeListeners++;
		update();
	}

	public void stopTrackingShake() {
		registeredShakeListeners = Math.max(0, registeredShakeListeners - 1);
		update();
	}

	public void startTrackingHeading() {
		registeredHeadingListeners++;
		update();
	}

	public void stopTrackingHeading() {
		registeredHeadingListeners = Math.max(0, registeredHeadingListeners - 1);
		update();
	}

	public void startTrackingRotation() {
		registeredRotationListeners++;
		update();
	}

	public void stopTrackingRotation() {
		registeredRotationListeners = Math.max(0, registeredRotationListeners - 1);
		update();
	}

	public void stopAllListeners() {
		registeredHeadingListeners = registeredRotationListeners = registeredShakeListeners = registeredTiltListeners = 0;
		update();
	}

	private void update() {
		if (sensorManager == null) {
			return;
		}
		boolean accelerometer = registeredTiltListeners + registeredShakeListeners + registeredRotationListeners > 0;
		if (accelerometer != accelerometerOn) {
			accelerometerOn = toggle(Sensor.TYPE_ACCELEROMETER, accelerometer);
		}
		boolean heading = registeredHeadingListeners > 0;
		if (heading != headingOn) {
			headingOn = toggle(Sensor.TYPE_ORIENTATION, heading);
		}
	}

	/**
	 * Returns the new state: registerListener's result when turning on, so a failed registration
	 * leaves the flag false and the next update tries again; false when turning off or when the
	 * device has no such sensor.
	 */
	private boolean toggle(int type, boolean on) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		if (sensor == null) {
			return false;
		}
		if (on) {
			return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		sensorManager.unregisterListener(this, sensor);
		return false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Orientation readings carry the azimuth in values[0], passed on as the heading.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			adView.onHeadingChange(x);
			return;
		}
		if (registeredTiltListeners > 0) adView.onTilt(x, y, z);
		if (registeredRotationListeners > 0) adView.onRotate(x, y, z);
		// Shake uses the length of the acceleration vector: (0, 0, 30) has length 30 and fires
		// onShake, while (0, 0, 20) does not. One reading can reach all three callbacks.
		if (registeredShakeListeners > 0 && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) adView.onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
