/*
 * Three BLE event kinds, each carrying a tag string that callers can change at runtime.
 */
package h.i.a.common;

public enum BleEvent {
    DATA_DELIVERED,
    AWAKE_LOCK,
    UPLOAD_DATA;
    /**
     * Enum constants are single instances, so a tag set here is seen by every holder of that
     * constant.
     */
    String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
