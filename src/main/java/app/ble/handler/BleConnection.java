/*
 * Wraps one BluetoothAdapter and at most one BluetoothGatt, and turns Android's scan and GATT
 * callbacks into local broadcasts through BleConfig instead of return values. Callers start each
 * step (startScan, connect, onGattConnected to discover services, read, write, enableNotification)
 * and learn its outcome only from the broadcast that follows. The receiver of those broadcasts
 * therefore drives the next step. The gatt field is the shared state: connect replaces it, the
 * disconnect callback clears it, and every GATT method does nothing while it is null.
 */
package app.ble.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.zallerex.blesdk.log.BleEventLog;

import h.i.a.common.Logger;
import h.i.a.common.OtaStage;

import java.util.List;
import java.util.UUID;

/**
 * The GATT driver: scans, connects and talks to one lock through Android's Bluetooth LE API, and
 * reports each result to BleEventReceiver as a local broadcast (see BleConfig).
 */
public class BleConnection
{
    /**
     * The descriptor enableNotification looks up; writing ENABLE_NOTIFICATION_VALUE to it is what
     * asks the lock to send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final BleConfig config;
    private final BluetoothAdapter adapter;
    /**
     * The current link; null before connect, after close and after its own disconnect callback.
     */
    private BluetoothGatt gatt;
    /**
     * Stored exactly as the caller passed it, not upper-cased.
     */
    private String deviceAddress;
    private String bikeId;
    private boolean alwaysAllowed;
    /**
     * Only stored and returned here; nothing in this class branches on it.
     */
    private OtaStage otaStage = OtaStage.NORMAL;

    /**
     * Kept as one field because stopScan must pass the same callback object that startScan
     * registered.
     */
    private final ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            // Set on any result from any device; startScan resets it, so it reads true once the
            // current scan has seen anything.
            BleEventLog.hasBluetoothDevice = true;
            Intent intent = new Intent(BleConfig.BLE_DEVICE_FOUND);
            intent.putExtra("DEVICE", result.getDevice());
            // An empty array when the result has no scan record, so the SCAN_RECORD extra is
            // always present.
            intent.putExtra("SCAN_RECORD", result.getScanRecord() != null ? result.getScanRecord().getBytes() : new byte[0]);
            config.send(intent);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                gatt = g;
                config.send(BleConfig.BLE_GATT_CONNECTED);
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Every disconnect closes its handle to release it; a closed handle cannot be
                // reused, so a new link needs connect().
                g.close();
                // The field is cleared only while it still holds this handle, so a late disconnect
                // of a handle already replaced by connect() keeps the new one.
                if (gatt == g) gatt = null;
                config.send(BleConfig.BLE_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            // A failed discovery broadcasts nothing, so service_discovered simply never arrives.
            if (status == BluetoothGatt.GATT_SUCCESS) config.send(BleConfig.BLE_SERVICE_DISCOVERED);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS) send(BleConfig.BLE_CHARACTERISTIC_READ, c, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            // Older Android versions call this form; it forwards the characteristic's own value,
            // so both paths send the same broadcast.
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value)
        {
            send(BleConfig.BLE_CHARACTERISTIC_CHANGED, c, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c)
        {
            // Same forwarding as the read case, for the older notification callback.
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            // Sent whatever the status is; the STATUS extra is the only way to tell success from
            // failure.
            Intent intent = new Intent(BleConfig.BLE_CHARACTERISTIC_WRITE);
            intent.putExtra("UUID", c.getUuid().toString());
            intent.putExtra("STATUS", status);
            config.send(intent);
        }
    };

    /**
     * Problems found here are reported as broadcasts, not exceptions: the object is still built
     * with a null adapter, and each Bluetooth call then returns early.
     */
    public BleConnection(BleConfig config)
    {
        this.config = config;
        Context context = config.getContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null)
        {
            config.send(BleConfig.BLE_NO_BT_ADAPTER);
        }
        else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            // Checked only when an adapter exists, so at most one of the two problem broadcasts is
            // sent.
            config.send(BleConfig.BLE_NOT_SUPPORTED);
        }
        // The receiver listens locally; the adapter's on/off changes come as system broadcasts.
        ContextCompat.registerReceiver(context, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c, Intent intent)
            {
                // Copies the system intent with its action and extras and re-sends it locally, so
                // the adapter's on/off state reaches listeners of BleConfig's filter.
                config.send(new Intent(intent));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * UUID is always put; VALUE only when non-null, so a receiver must allow a missing VALUE.
     */
    private void send(String action, BluetoothGattCharacteristic c, byte[] value)
    {
        Intent intent = new Intent(action);
        intent.putExtra("UUID", c.getUuid().toString());
        if (value != null) intent.putExtra("VALUE", value);
        config.send(intent);
    }

    public boolean isEnabled()
    {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth()
    {
        // Returns at once; the new state arrives later as the forwarded ACTION_STATE_CHANGED.
        if (adapter != null) adapter.enable();
    }

    /** Switches Bluetooth off again (it was off before the SDK was installed). */
    public void close()
    {
        // Closes the handle directly instead of calling disconnect(), and clears gatt here rather
        // than waiting for the disconnect callback.
        if (gatt != null) gatt.close();
        gatt = null;
        if (adapter != null) adapter.disable();
    }

    public void startScan()
    {
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        // No scanner (no adapter, or Bluetooth off) means no scan and no broadcast.
        if (scanner == null) return;
        BleEventLog.hasBluetoothDevice = false;
        Logger.logInfo("startScan");
        // An unfiltered scan: every advertising device produces device_found, and picking the lock
        // is left to whoever receives it.
        scanner.startScan(scanCallback);
    }

    public void stopScan()
    {
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) scanner.stopScan(scanCallback);
    }

    /** True: connect to the MAC given to setDeviceAddress; false: connect by the advertised bike id. */
    public void setAlwaysAllowed(boolean alwaysAllowed)
    {
        this.alwaysAllowed = alwaysAllowed;
    }

    public boolean isAlwaysAllowed()
    {
        return alwaysAllowed;
    }

    public String getBikeId()
    {
        return bikeId;
    }

    public void setDeviceAddress(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    public void connect(String mac)
    {
        // checkBluetoothAddress accepts only upper-case hex, so "aa:bb:cc:dd:ee:ff" is tested as
        // "AA:BB:CC:DD:EE:FF"; an invalid address returns silently with no broadcast.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) return;
        deviceAddress = mac;
        // Only one link is kept: any previous handle is closed before the new one opens.
        if (gatt != null) gatt.close();
        BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
        // autoConnect false asks for a direct connection and TRANSPORT_LE forces LE; the outcome
        // comes back in onConnectionStateChange.
        gatt = device.connectGatt(config.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /** The link is up: look for the lock's services. */
    public void onGattConnected(String mac)
    {
        // Discovery is asynchronous; onServicesDiscovered broadcasts service_discovered only when
        // it succeeds.
        if (gatt != null) gatt.discoverServices();
    }

    public void disconnect(String mac)
    {
        // Acts only when the current link's address matches, ignoring case; closing and clearing
        // gatt follow in onConnectionStateChange.
        if (gatt != null && gatt.getDevice().getAddress().equalsIgnoreCase(mac)) gatt.disconnect();
    }

    /**
     * Reads from the single current link whatever mac is given; null without a link, or before
     * services are discovered.
     */
    public BluetoothGattService getService(String mac, UUID uuid)
    {
        return gatt != null ? gatt.getService(uuid) : null;
    }

    public List<BluetoothGattService> getServices(String mac)
    {
        return gatt != null ? gatt.getServices() : null;
    }

    public void readCharacteristic(String mac, BluetoothGattCharacteristic c)
    {
        // On success the value arrives in characteristic_read; nothing is sent on failure.
        if (gatt != null && c != null) gatt.readCharacteristic(c);
    }

    /** Write with response: the lock confirms it (characteristic_write). */
    public void writeCharacteristic(String mac, BluetoothGattCharacteristic c)
    {
        writeData(mac, c, true);
    }

    public void writeData(String mac, BluetoothGattCharacteristic c, boolean withResponse)
    {
        if (gatt == null || c == null) return;
        // WRITE_TYPE_DEFAULT asks for a confirmation and NO_RESPONSE skips it; the bytes written
        // are whatever value was set on c before this call.
        c.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(c);
    }

    /** Subscribes to the characteristic's notifications (and writes its client configuration). */
    public boolean enableNotification(String mac, BluetoothGattCharacteristic c)
    {
        // setCharacteristicNotification only enables local delivery; false from it, no link or a
        // null c all return false.
        if (gatt == null || c == null || !gatt.setCharacteristicNotification(c, true)) return false;
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        // Without the descriptor, true is still returned and no write is made.
        if (descriptor != null)
        {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    public OtaStage getOtaStage()
    {
        return otaStage;
    }

    public void setStage(OtaStage otaStage)
    {
        this.otaStage = otaStage;
    }

    /** The lock restarts (OTA): drop the link; its disconnect leads to the reconnect. */
    public void waitForRestart(String mac)
    {
        disconnect(mac);
    }
}
