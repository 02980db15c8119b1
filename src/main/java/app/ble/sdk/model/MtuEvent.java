/*
 * Holds the clock bytes as given; no time fields are decoded here.
 */
package app.ble.sdk.model;

/**
 * The lock's clock (Current Time layout), as read or notified on 00002A2B.
 */
public class MtuEvent {

    public final byte[] value;

    public MtuEvent(byte[] value) {
        this.value = value;
    }
}
