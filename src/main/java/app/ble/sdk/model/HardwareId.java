/*
 * Holds the hardware id bytes as given, stored without a copy.
 */
package app.ble.sdk.model;

/**
 * The lock's hardware id, as read from A000A5E4.
 */
public class HardwareId {

    public final byte[] value;

    public HardwareId(byte[] value) {
        this.value = value;
    }
}
