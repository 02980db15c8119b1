/*
 * Kinds of BLE commands, from scan and connect through authentication, data transfer, device
 * queries and OTA.
 */
package h.i.a.common;

public enum CommandType {
    SCAN,
    CONNECT,
    AUTH_RANDOM,
    AUTH_CHALLENGE,
    RX,
    TX,
    TX_ENABLED,
    TX_PART_RECEIVE,
    LOG,
    TIME,
    LOCK_INFO,
    BATTERY_INFO,
    BLE_INFO,
    ROM_INFO,
    HW_ID,
    DEVICE_ID,
    OPERATION,
    CALIBRATE,
    OTA;
}
