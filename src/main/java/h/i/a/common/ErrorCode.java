/*
 * Failure reasons delivered through ErrorCallback, each pairing a readable message with a numeric
 * code. BleUtil.checkMacAndReady sends INVALID_MAC_ADDR_MSG and NOT_READY_FOR_CMD_MSG. Each
 * constant also carries a commandType, which the public setter can change.
 */
package h.i.a.common;

public enum ErrorCode {
    /**
     * Codes are not unique. 60001, 70001, 90001 and -1 are each shared by several constants, so
     * callers must compare constants rather than codes to tell them apart.
     */
    INVALID_MAC_ADDR_MSG("Mac address is NOT valid!", 60001),
    INVALID_BIKE_ID_MSG("Bike Id is NOT valid!", 60001),
    NOT_READY_FOR_CONN_MSG("BLE is NOT enabled!", 40001),
    SERVICE_SCAN_BIKE_FAILED("BLE scan bike failed!", 50001),
    GATT_NO_SERVICE_MSG("Found Gatt BUT NO service available!", 70001),
    SERVICE_NOT_READY_MSG("BLE service to be bind is NOT ready!", 70001),
    GATT_NOT_AVAILABLE_MSG("Gatt is NOT available!", 70001),
    NOT_READY_FOR_CMD_MSG("Service is not discovered, command is NOT ready!", 70001),
    TX_ENABLED_MSG("Enalbed tx service failed!", 80001),
    NOT_READY_FOR_AUTH_MSG("Not connected, authentication is NOT ready!", 90001),
    AUTH_FAIL_MSG("Connected but authentication failed or timeout before authorized!", 90001),
    DISCONNECT_MSG("disconnected or authentication failed!", 90001),
    OTA_INVALID_FILEPATH_MSG("OTA receive invalid filepath!", -1),
    OTA_INVALID_OTA_VERSION_MSG("OTA receive invalid latest version!", -1),
    OTA_LOAD_FILE_FAIL_MSG("OTA load file failed from filepath!", -1),
    OTA_OTA_INVALID_ROM_MSG("OTA received invalid rom info!", -1),
    OTA_LOW_BATTERY_MSG("OTA first step, but low battery!", -1),
    OTA_UNLOCKED_MSG("OTA first step, but is unlocked!", -1),
    OTA_CONFLICT_MSG("OTA first step, but lock is already in ota version!", -1),
    OTA_UNKOWN_REJECT_MSG("OTA first step, but reject!", -1),
    OTA_FAIL_MSG("OTA complete but failed!", -1),
    CONN_FAIL_MSG("already connecting or connected, no need to scan or connectWithMac.", 60001),
    CMD_TIME_OUT_MSG("failed due to time out fired!", -1),
    AUTH_REQ_RAND_NUM_FAIL_MSG("request random number for authentication failed!", 90001),
    CMD_SEND_RX_DATA("send acme unlock data failed", 100001),
    DATA_UPLOAD_ALL_TIME_OUT("response to all upload data time out", 120001),
    DATA_UPLOAD_TIME_OUT("response to upload data time out", 110001);
    String message;
    int code = -1;
    /**
     * Enum constants are singletons, so a command type set on one is visible to every later user
     * of that constant until it is set again.
     */
    CommandType commandType;

    private ErrorCode(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCommandType(CommandType commandType) {
        this.commandType = commandType;
    }

}
