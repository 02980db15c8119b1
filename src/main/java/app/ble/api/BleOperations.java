/*
 * Declares the calls a BLE lock core offers to its facade. Every method returns void, so each
 * outcome arrives later through the callback passed in: a success callback, a BleEvent result, or
 * a RomInfo result.
 */
package app.ble.api;

import android.content.Context;

import app.ble.sdk.model.RomInfo;
import h.i.a.callback.ResultCallback;
import h.i.a.callback.SuccessCallback;
import h.i.a.callback.ble.BleSuccessCallback;
import h.i.a.common.BleEvent;

/**
 * What the BLE SDK core offers to its facade: switch on, find, connect, wake, send and read.
 */
public interface BleOperations
{
    void install(Context context, boolean disconnectOnUninstall, SuccessCallback successCallback);

    void uninstall();

    void scanWithMac(String macAddress, int timeoutInMs, SuccessCallback onSuccessCallback);

    void connect(String deviceMac, BleSuccessCallback callback);

    void enableTx(String macAddress, ResultCallback<BleEvent> callback);

    void sendData(String macAddress, String value, ResultCallback<BleEvent> callback);

    void sendPassthrough(String macAddress, String value, ResultCallback<BleEvent> onSuccessCallback);

    /**
     * The only call without a MAC: it listens for whatever the lock sends next.
     */
    void waitForLock(ResultCallback<BleEvent> rxCallback);

    void requestRomInfo(String macAddress, ResultCallback<RomInfo> romCallback);
}
