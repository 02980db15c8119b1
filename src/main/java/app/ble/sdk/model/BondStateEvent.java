/*
 * Holds the record's raw bytes as given; nothing here decodes them.
 */
package app.ble.sdk.model;

/**
 * A runtime log record of the lock, as notified on A000A3E1.
 */
public class BondStateEvent {

    public final byte[] value;

    public BondStateEvent(byte[] value) {
        this.value = value;
    }
}
