/*
 * Holds the device id's raw bytes as given; nothing decodes them.
 */
package app.ble.sdk.model;

/**
 * The lock's device id, as read from A000A5E5.
 */
public class DeviceId {

    public final byte[] value;

    public DeviceId(byte[] value) {
        this.value = value;
    }
}
