/*
 * A plain mutable holder: every field is public and set one by one.
 */
package app.ble.sdk.model;

/**
 * What a lock's advertising record tells (see BleUtil.parseLockInfo).
 */
public class LockInfo {
    public boolean flag;
    public String name;
    public String code;
    public int value;
    public String id;
    public String serial;
}
