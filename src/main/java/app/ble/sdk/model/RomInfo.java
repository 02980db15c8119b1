/*
 * Keeps the ROM bytes private and exposes only the dotted version.
 */
package app.ble.sdk.model;

/**
 * The lock's firmware (ROM) information, as read from A000A5E3: major, minor and patch bytes.
 */
public class RomInfo {

    private final byte[] value;

    public RomInfo(byte[] value) {
        this.value = value;
    }

    /** The version as "major.minor.patch", the form an OTA request carries, e.g. "1.1.2". */
    public String getVersion() {
        // Null, or fewer than three bytes, returns "" instead of throwing.
        if (value == null || value.length < 3) {
            return "";
        }
        // & 0xFF reads each byte as 0 to 255, so {1, 10, 0xFF} gives "1.10.255".
        return (value[0] & 0xFF) + "." + (value[1] & 0xFF) + "." + (value[2] & 0xFF);
    }
}
