/*
 * Gives static methods that each fetch the BleManager singleton and pass their arguments on
 * unchanged. Results therefore arrive only through the callbacks given. disconnect is the one
 * method with logic of its own: it finds the address to drop instead of taking one.
 */
package com.bikelock.sdk;

import android.content.Context;

import app.ble.handler.BleManager;
import app.ble.sdk.model.RomInfo;
import h.i.a.callback.ResultCallback;
import h.i.a.callback.SuccessCallback;
import h.i.a.callback.ble.BleSuccessCallback;
import h.i.a.common.BleEvent;

/**
 * Static entry to the BLE lock SDK; each call goes to the BleManager singleton.
 */
public class OtaApi
{
    public static void init(Context context, boolean openBle, SuccessCallback callback)
    {
        // openBle is passed on unchanged as install's boolean; the outcome comes back through the
        // callback.
        BleManager.getInstance().install(context, openBle, callback);
    }

    public static void scan(String macAddress, int timeoutInMs, SuccessCallback callback)
    {
        // The MAC and timeout are passed through unchecked; the callback reports whether the scan
        // succeeded.
        BleManager.getInstance().scanWithMac(macAddress, timeoutInMs, callback);
    }

    public static void connect(String macAddress, BleSuccessCallback callback)
    {
        BleManager.getInstance().connect(macAddress, callback);
    }

    /** Subscribes to the lock's notifications; the lock answers with AWAKE_LOCK. */
    public static void enable(String macAddress, ResultCallback<BleEvent> callback)
    {
        BleManager.getInstance().enableTx(macAddress, callback);
    }

    /** Writes a command and waits for the lock's answer (UPLOAD_DATA). */
    public static void sendUnlock(String macAddress, String command, ResultCallback<BleEvent> callback)
    {
        BleManager.getInstance().sendData(macAddress, command, callback);
    }

    /** Writes an ack; DATA_DELIVERED once the lock has taken every packet. */
    public static void sendAck(String macAddress, String ack, ResultCallback<BleEvent> callback)
    {
        BleManager.getInstance().sendPassthrough(macAddress, ack, callback);
    }

    /** Waits for the lock's next upload, e.g. the report that it was closed. */
    public static void waitLockData(ResultCallback<BleEvent> callback)
    {
        BleManager.getInstance().waitForLock(callback);
    }

    public static void getRomInfo(String macAddress, ResultCallback<RomInfo> callback)
    {
        // The version is read asynchronously and delivered as a RomInfo through the callback.
        BleManager.getInstance().requestRomInfo(macAddress, callback);
    }

    /** Drops the link to the lock in use, if there is one. */
    public static void disconnect()
    {
        BleManager manager = BleManager.getInstance();
        // Both the driver and its stored address must be present; otherwise the call does nothing,
        // and there is no callback to report that.
        if (manager.getBleDriver() != null && manager.getBleDriver().getDeviceAddress() != null)
        {
            // Uses the address the driver last stored, so the caller needs no MAC.
            manager.disconnect(manager.getBleDriver().getDeviceAddress());
        }
    }
}
