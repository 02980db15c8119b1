/*
 * Sends the unlock command to the lock when subscribed. UnlockDataListener reads module and
 * address from this object, emits the lock's UPLOAD_DATA event, and then sets the finished flag.
 */
package com.velvatec.ble;

import com.bikelock.sdk.OtaApi;
import h.i.a.common.BleEvent;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class SendUnlockData implements SingleOnSubscribe<BleEvent> {

    final RNZallerexBleSdkModule module;
    final String address;
    final String unlockData;
    // set once a result has been emitted, so later callbacks are ignored
    boolean finished = false;

    SendUnlockData(RNZallerexBleSdkModule module, String address, String unlockData) {
        this.module = module;
        this.address = address;
        this.unlockData = unlockData;
    }

    @Override
    public void subscribe(SingleEmitter<BleEvent> singleEmitter) {
        OtaApi.sendUnlock(address, unlockData, new UnlockDataListener(this, singleEmitter));
    }
}
