/*
 * Holds the information record's raw bytes, stored as given without parsing.
 */
package app.ble.sdk.model;

/**
 * The lock's information record, as read from A000A5E0.
 */
public class ConnectionEvent {

    public final byte[] value;

    public ConnectionEvent(byte[] value) {
        this.value = value;
    }
}
