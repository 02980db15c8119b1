/*
 * Holds the connected lock's address string, unchanged and final.
 */
package app.ble.sdk.model;

/**
 * The lock a connection was made to.
 */
public class ConnectParams {

    public final String address;

    public ConnectParams(String address) {
        this.address = address;
    }
}
