/*
 * Turns accelerometer and magnetometer readings into a compass heading. start registers this
 * object for both sensors and stop unregisters it from all of them with one call. Each event
 * replaces the newest vector of its own sensor. Once both vectors exist and a listener is set,
 * every further event recomputes the rotation and reports a heading.
 */
package com.yd.pdwrj.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass heading from the accelerometer and the magnetic field sensor. The listener gets the
 * azimuth in degrees, 0..360 clockwise from magnetic north, on the sensor thread.
 */
public class OrientationHelper implements SensorEventListener {

    public interface OrientationListener {
        void onDegree(float degree);
    }

    private SensorManager sensorManager;
    private OrientationListener listener;
    /**
     * Null until the first event from that sensor. stop does not clear them, so the first heading
     * after a restart can mix in a vector from before the pause.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Scratch buffers reused on every event. getRotationMatrix fills 9 floats for a 3x3 matrix,
     * and getOrientation fills 3 angles.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public OrientationHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    // Called from onResume
    public void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // A missing sensor is skipped. Without both sensors no heading is ever reported.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        if (magnetic != null) {
            sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Called from onPause
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The vector is copied because the framework may reuse the values array for later
            // events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // A heading needs one reading from each sensor.
        if (gravity == null || geomagnetic == null || listener == null) {
            return;
        }
        // getRotationMatrix returns false when the two vectors give no usable frame, for example
        // in free fall; then nothing is reported.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians in -π..π. Adding 360 and taking the
            // remainder folds it into 0..360, so -90 becomes 270.
            float degree = (float) Math.toDegrees(orientation[0]);
            listener.onDegree((degree + 360) % 360);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
