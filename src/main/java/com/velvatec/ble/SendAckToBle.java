/*
 * Writes the ack string to the lock at address when subscribed and passes the outcome to a
 * SendAckListener. That listener reads address and module from this object and sets its finished
 * flag.
 */
package com.velvatec.ble;

import com.bikelock.sdk.OtaApi;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class SendAckToBle implements SingleOnSubscribe<String> {

    final RNZallerexBleSdkModule module;
    final String address;
    final String ack;
    // set once a result has been emitted, so later callbacks are ignored
    boolean finished = false;

    SendAckToBle(RNZallerexBleSdkModule module, String address, String ack) {
        this.module = module;
        this.address = address;
        this.ack = ack;
    }

    @Override
    public void subscribe(SingleEmitter<String> singleEmitter) {
        OtaApi.sendAck(address, ack, new SendAckListener(this, singleEmitter));
    }
}
