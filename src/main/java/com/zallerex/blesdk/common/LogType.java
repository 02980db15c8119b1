/*
 * Maps the log source numbers 0, 1 and 2 to EEPROM, MCU and BLE, and back.
 */
package com.zallerex.blesdk.common;

public enum LogType {
    EEPROM(0),
    MCU(1),
    BLE(2);

    private int typeNum = 0;

    LogType(int typeNum){
        this.typeNum = typeNum;
    }

    public int getLogType() {
        return typeNum;
    }

    /**
     * Any number other than 1 or 2 gives EEPROM, so unknown values such as 7 are not rejected.
     */
    public static LogType getLogType(int typeNum) {
        LogType logType = EEPROM;
        switch (typeNum) {
            case 0:
                logType = EEPROM;
                break;
            case 1:
                logType = MCU;
                break;
            case 2:
                logType = BLE;
                break;
            default:
                break;
        }
        return logType;
    }
}
