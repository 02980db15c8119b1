/*
 * Turns the lock's replies to an unlock command into one result for a SendUnlockData subscription.
 */
package com.velvatec.ble;

import h.i.a.callback.ResultCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.ErrorCode;

import io.reactivex.SingleEmitter;

class UnlockDataListener implements  ResultCallback<BleEvent>{
    final SendUnlockData sendUnlockData;
    final SingleEmitter emitter;

    UnlockDataListener(SendUnlockData sendUnlockData, SingleEmitter emitter) {
        this.sendUnlockData = sendUnlockData;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(BleEvent bleData) {
        if (sendUnlockData.finished) {
            return;
        }
        // Only UPLOAD_DATA ends the wait with success. DATA_DELIVERED, AWAKE_LOCK and any other
        // event emit nothing and leave finished unset, so the Single keeps waiting.
        if (bleData == BleEvent.UPLOAD_DATA) {
            emitter.onSuccess(bleData);
            sendUnlockData.finished = true;
        } else if (bleData != BleEvent.DATA_DELIVERED) {
            if (bleData == BleEvent.AWAKE_LOCK) {
                // ignore
            }
        }
    }

    @Override
    public void onError(ErrorCode errorCode) {
        if (sendUnlockData.finished) {
            return;
        }
        // Any SDK error ends the wait, and the message carries the SDK's error code.
        emitter.onError(sendUnlockData.module.BleUnlockException(errorCode.getCode(), "No ble unlock response!"));
        sendUnlockData.finished = true;
    }
}
