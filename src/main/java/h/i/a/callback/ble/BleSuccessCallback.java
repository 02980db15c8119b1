/*
 * BLE-side error callback with a no-argument success notification.
 */
package h.i.a.callback.ble;

import h.i.a.callback.ErrorCallback;

public interface BleSuccessCallback extends ErrorCallback{

    void onSuccess();
}
