/*
 * Turns the result of a connect request into one outcome for a ConnectBle subscription. Success
 * emits the lock address, and failure emits an error that the module builds from the SDK error
 * code. The finished flag on ConnectBle lets only the first callback produce a result.
 */
package com.velvatec.ble;

import h.i.a.callback.ble.BleSuccessCallback;
import h.i.a.common.ErrorCode;

import io.reactivex.SingleEmitter;

class ConnectListener implements BleSuccessCallback {
    final ConnectBle connectBle;
    final SingleEmitter emitter;

    ConnectListener(ConnectBle connectBle, SingleEmitter emitter) {
        this.connectBle = connectBle;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess() {
        if (connectBle.finished) {
            return;
        }
        emitter.onSuccess(connectBle.address);
        connectBle.finished = true;
    }

    @Override
    public void onError(ErrorCode errorCode) {
        if (connectBle.finished) {
            return;
        }
        emitter.onError(connectBle.module.BleUnlockException(errorCode.getCode(), "Connect ble failed!"));
        connectBle.finished = true;
    }

}
