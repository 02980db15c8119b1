/*
 * Holds the raw BLE information bytes as given, without any parsing.
 */
package app.ble.sdk.model;

/**
 * The lock's BLE information, as read from A000A5E2.
 */
public class BleInfo {

    public final byte[] value;

    public BleInfo(byte[] value) {
        this.value = value;
    }
}
