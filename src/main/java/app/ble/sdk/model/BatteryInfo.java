/*
 * Holds the battery bytes as given, with no parsing or check.
 */
package app.ble.sdk.model;

/**
 * The lock's battery information, as read from A000A5E1.
 */
public class BatteryInfo {

    public final byte[] value;

    public BatteryInfo(byte[] value) {
        this.value = value;
    }
}
