/*
 * Keeps the given challenge array itself, neither copied nor checked.
 */
package app.ble.sdk.model;

/**
 * The lock's authentication random (16 bytes, from A000A1E1).
 */
public class AuthChallenge {

    public final byte[] value;

    public AuthChallenge(byte[] value) {
        this.value = value;
    }
}
