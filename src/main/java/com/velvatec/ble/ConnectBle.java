package com.velvatec.ble;

import com.bikelock.sdk.OtaApi;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Subscribe action that connects to the lock and emits its address. A retry resubscribes and so
 * builds a new instance with its finished flag reset.
 */
class ConnectBle implements SingleOnSubscribe<String> {

    final RNZallerexBleSdkModule module;
    final String address;
    // set once a result has been emitted, so later callbacks are ignored
    boolean finished = false;

    ConnectBle(RNZallerexBleSdkModule module, String address) {
        this.module = module;
        this.address = address;
    }

    @Override
    public void subscribe(SingleEmitter<String> singleEmitter) {
        // The listener reads finished from here, so duplicate SDK callbacks emit at most once.
        OtaApi.connect(address, new ConnectListener(this, singleEmitter));
    }
}
