package app.ble.sdk.model;

/**
 * The lock accepted the authentication challenge.
 */
public class AuthEvent {
}
