/*
 * Holds the action names the driver broadcasts and sends them through LocalBroadcastManager, so
 * they stay inside the app's process. BleConnection builds events with these actions. A receiver
 * registered with getIntentFilter gets every one of them, plus the adapter state changes that
 * BleConnection forwards.
 */
package app.ble.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The local broadcasts between the BLE driver (BleConnection) and BleEventReceiver: their actions,
 * the filter the receiver is registered with, and the sending side.
 */
class BleConfig
{
    /**
     * The action strings are the only link between sender and filter, so a new action must also be
     * added to getIntentFilter or it is never received.
     */
    static final String BLE_NOT_SUPPORTED        = "com.zallerex.sdk.ble.not_supported";
    static final String BLE_NO_BT_ADAPTER        = "com.zallerex.sdk.ble.no_bt_adapter";
    static final String BLE_DEVICE_FOUND         = "com.zallerex.sdk.ble.device_found";
    static final String BLE_GATT_CONNECTED       = "com.zallerex.sdk.ble.gatt_connected";
    static final String BLE_GATT_DISCONNECTED    = "com.zallerex.sdk.ble.gatt_disconnected";
    static final String BLE_SERVICE_DISCOVERED   = "com.zallerex.sdk.ble.service_discovered";
    static final String BLE_CHARACTERISTIC_READ    = "com.zallerex.sdk.ble.characteristic_read";
    static final String BLE_CHARACTERISTIC_CHANGED = "com.zallerex.sdk.ble.characteristic_changed";
    static final String BLE_CHARACTERISTIC_WRITE   = "com.zallerex.sdk.ble.characteristic_write";

    private final Context context;

    BleConfig(Context context)
    {
        this.context = context;
    }

    static IntentFilter getIntentFilter()
    {
        // ACTION_STATE_CHANGED is included because BleConnection re-sends the system broadcast
        // locally under the same action.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_READ);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        filter.addAction(BLE_CHARACTERISTIC_WRITE);
        return filter;
    }

    Context getContext()
    {
        return context;
    }

    void send(Intent intent)
    {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    void send(String action)
    {
        // Sends a bare intent with no extras; events that carry data build their own Intent and
        // use send(Intent).
        send(new Intent(action));
    }
}
