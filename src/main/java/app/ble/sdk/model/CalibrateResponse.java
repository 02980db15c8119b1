/*
 * Wraps the calibration answer's raw bytes; the array is stored, not copied.
 */
package app.ble.sdk.model;

/**
 * The lock's answer to a calibration request, as notified on A000A6E1.
 */
public class CalibrateResponse {

    public final byte[] value;

    public CalibrateResponse(byte[] value) {
        this.value = value;
    }
}
