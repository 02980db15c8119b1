/*
 * Settles a SendAckToBle subscription from the lock's reply to an ack write. DATA_DELIVERED emits
 * the lock address, any other event fails with code 140001, and an SDK error fails with the SDK's
 * own code. The finished flag on SendAckToBle lets only the first callback produce a result.
 */
package com.velvatec.ble;

import h.i.a.callback.ResultCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.ErrorCode;

import io.reactivex.SingleEmitter;

class SendAckListener implements ResultCallback<BleEvent> {
    final SendAckToBle sendAckToBle;
    final SingleEmitter emitter;

    SendAckListener(SendAckToBle sendAckToBle, SingleEmitter emitter) {
        this.sendAckToBle = sendAckToBle;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(BleEvent bleData) {
        if (sendAckToBle.finished) {
            return;
        }
        if (bleData == BleEvent.DATA_DELIVERED) {
            emitter.onSuccess(sendAckToBle.address);
        } else {
            emitter.onError(sendAckToBle.module.BleUnlockException(140001, "Ble send ack error!"));
        }
        sendAckToBle.finished = true;
    }

    @Override
    public void onError(ErrorCode errorCode) {
        if (sendAckToBle.finished) {
            return;
        }
        emitter.onError(sendAckToBle.module.BleUnlockException(errorCode.getCode(), "Ble send ack error!"));
        sendAckToBle.finished = true;
    }
}
