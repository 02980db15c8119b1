/*
 * Holds the operation answer's raw bytes, stored by reference.
 */
package app.ble.sdk.model;

/**
 * The lock's answer to an operation, as notified on A000A6E1.
 */
public class OpResponse {

    public final byte[] value;

    public OpResponse(byte[] value) {
        this.value = value;
    }
}
