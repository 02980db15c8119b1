/*
 * Settles the enable step of an EnableBle subscription from whichever callback arrives first, and
 * records that in the finished flag on EnableBle.
 */
package com.velvatec.ble;

import h.i.a.callback.ResultCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.ErrorCode;

import io.reactivex.SingleEmitter;

class EnableListener implements ResultCallback<BleEvent> {
    final EnableBle enableBle;
    final SingleEmitter emitter;

    EnableListener(EnableBle connectBle, SingleEmitter emitter) {
        this.enableBle = connectBle;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(BleEvent bleData) {
        if (enableBle.finished) {
            return;
        }
        // Only the AWAKE_LOCK event counts as enabled; any other event fails with code 80001.
        if (bleData == BleEvent.AWAKE_LOCK) {
            emitter.onSuccess(enableBle.address);
        } else {
            emitter.onError(enableBle.module.BleUnlockException(80001, "Ble service init error!"));
        }
        enableBle.finished = true;
    }

    @Override
    public void onError(ErrorCode errorCode) {
        if (enableBle.finished) {
            return;
        }
        // A command timeout counts as success, so the chain goes on with the address instead of
        // failing.
        if (errorCode == ErrorCode.CMD_TIME_OUT_MSG) {
            emitter.onSuccess(enableBle.address);
        } else {
            emitter.onError(enableBle.module.BleUnlockException(errorCode.getCode(), "Ble service init error!"));
        }
        enableBle.finished = true;
    }
}
