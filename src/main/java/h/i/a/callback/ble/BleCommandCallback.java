/*
 * Error callback that hands over ConnectParams when a BLE command arrives.
 */
package h.i.a.callback.ble;

import h.i.a.callback.ErrorCallback;
import app.ble.sdk.model.ConnectParams;

public interface BleCommandCallback extends ErrorCallback {
    void onCommand(ConnectParams params);
}
