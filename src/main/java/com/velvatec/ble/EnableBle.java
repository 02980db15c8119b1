package com.velvatec.ble;

import com.bikelock.sdk.OtaApi;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Subscribe action that wakes the lock's BLE service and emits the lock address when it is ready.
 */
class EnableBle implements SingleOnSubscribe<String> {

    final RNZallerexBleSdkModule module;
    final String address;
    // set once a result has been emitted, so later callbacks are ignored
    boolean finished = false;

    EnableBle(RNZallerexBleSdkModule module, String address) {
        this.module = module;
        this.address = address;
    }

    @Override
    public void subscribe(SingleEmitter<String> singleEmitter) {
        // The listener reads this instance's finished flag to keep the emission single.
        OtaApi.enable(address, new EnableListener(this, singleEmitter));
    }
}
