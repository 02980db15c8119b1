/*
 * Maps bike operation numbers 0 to 7 to constants and back. The instance getOpType() gives a
 * constant's number, and the static getOpType(int) gives the constant for a number.
 */
package com.zallerex.blesdk.common;

/**
 * BikeOperation type.
 */
public enum OpType {
    ROTATE_MOTOR(0),
    RESTART_SOFT(1),
    UPLOAD_STATE(2),
    UPLOAD_LOCATION(3),
    RE_REG_NETWORK(4),
    RE_CHK_NETWORK(5),
    LOCK_LED(6),
    LOCK_BEEP(7);

    private int typeNum = 0;

    OpType(int typeNum){
        this.typeNum = typeNum;
    }

    public int getOpType() {
        return typeNum;
    }

    /**
     * Numbers outside 0..7 fall to the default branch and return ROTATE_MOTOR, so an input of -1
     * or 8 gives the same result as a real 0. A caller that needs to tell them apart must check
     * the range before calling.
     */
    public static OpType getOpType(int typeNum) {
        OpType opType = ROTATE_MOTOR;
        switch (typeNum) {
            case 0:
                opType = ROTATE_MOTOR;
                break;
            case 1:
                opType = RESTART_SOFT;
                break;
            case 2:
                opType = UPLOAD_STATE;
                break;
            case 3:
                opType = UPLOAD_LOCATION;
                break;
            case 4:
                opType = RE_REG_NETWORK;
                break;
            case 5:
                opType = RE_CHK_NETWORK;
                break;
            case 6:
                opType = LOCK_LED;
                break;
            case 7:
                opType = LOCK_BEEP;
                break;
            default:
                break;
        }
        return opType;
    }
}
