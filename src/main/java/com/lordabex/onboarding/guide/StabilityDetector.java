/*
 * Registers a listener for the default sensor of type 1 at construction and keeps one flag, read
 * through isStable. A single reading whose second value exceeds 7.5 sets the flag. Low readings
 * are counted, and the flag is cleared on the fourth low reading since the last reset.
 */
package com.lordabex.onboarding.guide;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class StabilityDetector extends Activity {
    /**
     * Starts false, so isStable is false until the first qualifying reading arrives.
     */
    private boolean stable = false;
    private int stableCount = 0;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            Log.d("AccuracyChanged", sensor.toString() + " - " + i);
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[1] / 10 > 0.75 means values[1] > 7.5. Worked trace of low readings:
            // stableCount goes 0, 1, 2, 3, and the next low reading clears stable and resets the
            // count to 0. High readings do not reset the count, so the low readings need not be
            // consecutive.
            if (sensorEvent.values[1] / 10.0F > 0.75F) {
                StabilityDetector.this.stable = true;
            } else if (StabilityDetector.this.stableCount > 2) {
                StabilityDetector.this.stable = false;
                StabilityDetector.this.stableCount = 0;
            } else {
                ++StabilityDetector.this.stableCount;
            }

        }
    };
    private final SensorManager sensorManager;

    public StabilityDetector(Context context) {
        this.sensorManager = (SensorManager)context.getSystemService("sensor");
        // Readings start as soon as the object is built. The rate constant is 3.
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(1), 3);
    }

    public boolean isStable() {
        return this.stable;
    }
}
