/*
 * start registers for both sensors only when the device has both. Each reading replaces the latest
 * gravity or field vector, and once both exist onSensorChanged turns them into an azimuth. The
 * azimuth goes into a ring of the last ten sines and cosines, whose average becomes the bearing.
 * The listener hears only when that bearing moves at least MIN_BEARING_DIFF from the last one
 * reported, and stop drops both registrations at once.
 */
package com.norrezo.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's bearing to north in degrees [0, 360), from the accelerometer and the magnetometer,
 * smoothed over the last readings.
 */
public class BearingToNorthProvider implements SensorEventListener {

    public interface ChangeEventListener {
        void onBearingChanged(double bearing);
    }

    private static final int SMOOTHING_SAMPLES = 10;
    /** Changes below this many degrees are not reported. */
    private static final double MIN_BEARING_DIFF = 1;

    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private final Sensor mMagnetometer;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;
    private final double[] mSines = new double[SMOOTHING_SAMPLES];
    private final double[] mCosines = new double[SMOOTHING_SAMPLES];
    /**
     * Count of all azimuths taken; modulo SMOOTHING_SAMPLES it gives the slot the next one
     * overwrites, so the eleventh replaces the first.
     */
    private int mSamples;
    /**
     * NaN until the first report, so the first bearing is always sent.
     */
    private double mBearing = Double.NaN;
    private ChangeEventListener mChangeEventListener;

    public BearingToNorthProvider(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setChangeEventListener(ChangeEventListener changeEventListener) {
        mChangeEventListener = changeEventListener;
    }

    public void start() {
        // With either sensor missing, nothing is registered and no bearing ever comes.
        if (mAccelerometer != null && mMagnetometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
            mHasGeomagnetic = true;
        }
        if (!mHasGravity || !mHasGeomagnetic) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the two vectors give no usable orientation, such as
        // in free fall, and that reading is skipped.
        if (!SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        // orientation[0] is the azimuth in radians, from -π to π.
        SensorManager.getOrientation(rotation, orientation);

        // average the angle as a unit vector, so that 359 and 1 average to 0
        mSines[mSamples % SMOOTHING_SAMPLES] = Math.sin(orientation[0]);
        mCosines[mSamples % SMOOTHING_SAMPLES] = Math.cos(orientation[0]);
        mSamples++;
        double sin = 0;
        double cos = 0;
        // Until ten readings exist, only the filled slots count: slots 0 to 2 after three
        // readings.
        for (int i = 0; i < Math.min(mSamples, SMOOTHING_SAMPLES); i++) {
            sin += mSines[i];
            cos += mCosines[i];
        }
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps -90 to 270.
        double bearing = (Math.toDegrees(Math.atan2(sin, cos)) + 360) % 360;

        // The plain difference ignores wrap-around, so a move from 359.6 to 0.2 counts as 359.4
        // and is reported. Comparing with the last reported bearing lets slow drift add up: steps
        // of 0.6 report on every second reading.
        if (Double.isNaN(mBearing) || Math.abs(bearing - mBearing) >= MIN_BEARING_DIFF) {
            mBearing = bearing;
            if (mChangeEventListener != null) {
                mChangeEventListener.onBearingChanged(mBearing);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
