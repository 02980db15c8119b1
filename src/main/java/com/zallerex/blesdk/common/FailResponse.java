/*
 * Lists the failure outcomes of the BLE layer, each pairing a readable message with a numeric
 * error code. The codes group failures by stage instead of naming them uniquely: 70001 covers four
 * service and GATT failures, and -1 covers every OTA failure and the command time-out. Each
 * constant also holds a CommandType slot that is empty until setType fills it.
 */
package com.zallerex.blesdk.common;

import h.i.a.common.CommandType;

/**
 * Bluetooth low energy communication fail responses.
 */
public enum FailResponse {
    /**
     * 60001 is shared with INVALID_BIKE_ID_MSG and CONN_FAIL_MSG, so callers can't tell these
     * apart by error code alone; they can compare the constant or its message.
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

    CMD_SEND_RX_DATA("send zallerex unlock data failed", 100001),

    DATA_UPLOAD_ALL_TIME_OUT("response to all upload data time out", 120001),
    DATA_UPLOAD_TIME_OUT("response to upload data time out", 110001);

    /**
     * The constructor always overwrites this -1; -1 survives only where a constant passes it
     * explicitly.
     */
    int errorCode = -1;
    String message;

    /**
     * Starts as null. An enum constant is a single shared instance, so setType changes the type
     * that every holder of that constant sees until it is set again.
     */
    CommandType type;

    FailResponse(String message, int errorCode){
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public CommandType getType() {
        return type;
    }

    public void setType(CommandType type) {
        this.type = type;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
