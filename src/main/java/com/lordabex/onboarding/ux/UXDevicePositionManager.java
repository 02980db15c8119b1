/*
 * Tracks whether the device is held at the expected tilt by listening to the accelerometer from
 * construction until releaseUXDevicePositionManager unregisters it. Sensor callbacks write
 * mCorrectInclination, and isCorrectInclination reads it. A good reading sets the flag at once,
 * while bad readings clear it only after several have been counted.
 */
package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class UXDevicePositionManager extends Activity {
    private final SensorManager mSensorManager;
    private boolean mCorrectInclination;
    /**
     * Counts bad readings since the flag was last cleared. Good readings never reset it.
     */
    private int mCounterIncorrectInclination = 0;


    public UXDevicePositionManager(Context mContext) {
        mCorrectInclination = false;
        mSensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
        // The listener field is initialised before this constructor body runs, so it is non-null
        // here. The registration lasts until releaseUXDevicePositionManager is called.
        mSensorManager.registerListener(this.mLightSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public boolean isCorrectInclination() {
        return mCorrectInclination;
    }

    public void releaseUXDevicePositionManager() {
        mSensorManager.unregisterListener(this.mLightSensorListener);
    }

    private SensorEventListener mLightSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float gravity = 10.0F;
            // A y-axis acceleration above 7.5 m/s², with gravity taken as 10, counts as a correct
            // inclination.
            if (event.values[1] / gravity > 0.75F) {
                mCorrectInclination = true;
            } else {
                // Starting from 0, three bad readings raise the counter to 3 and the fourth clears
                // the flag and resets the counter. The flag therefore drops on every fourth
                // counted bad reading.
                if (mCounterIncorrectInclination > 2) {
                    mCorrectInclination = false;
                    mCounterIncorrectInclination = 0;
                } else {
                    mCounterIncorrectInclination++;
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            Log.d("AccuracyChanged", sensor.toString() + " - " + i);
        }
    };
}
