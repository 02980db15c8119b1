/*
 * Stand-in for the BLE lock (an outside device, not part of this project). start(port) installs it in
 * the current Robolectric environment (the port is not used): through Robolectric's Bluetooth shadows
 * (ShadowBluetoothAdapter, ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt) it
 * advertises under MAC, accepts a GATT connection and answers the protocol the app's SDK
 * (app.ble.handler) speaks:
 *  - services: UART A000FAA0 (A000FEE0 app -> lock, written with response; A000FEE1 lock -> app,
 *    notify) and Info A000FAA5 (A000A5E3 ROM info: major, minor, patch = 1.0.3);
 *  - wake: subscribing to FEE1 (writing its client configuration) makes the lock notify one byte;
 *  - framing, both ways: packets "<count><index><up to 18 characters>" of one text message;
 *  - a command (any message not starting with "AC") is answered with a report
 *    <MAC, 12 hex><report counter, 4 hex><state: 01 opening, 00 closed><CRC-16 of what it answers, 4 hex>;
 *  - an ack (LockBackendStandIn.ackFor of the last report) of an "opening" report opens the lock;
 *    REPORT_DELAY_MS later it locks again and reports "closed"; the ack of that report ends the dialogue.
 *    Other acks are taken (the write is confirmed) and ignored.
 */
package com.velvatec.ble.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import h.i.a.common.CrcUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class LockStandIn {

    public static final String MAC = "C8:47:5A:52:00:01";
    public static final long REPORT_DELAY_MS = 3000;

    private static final UUID UART    = uuid("A000FAA0");
    private static final UUID UART_RX = uuid("A000FEE0");
    private static final UUID UART_TX = uuid("A000FEE1");
    private static final UUID INFO    = uuid("A000FAA5");
    private static final UUID ROM     = uuid("A000A5E3");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private static Application installedIn;
    private static LockStandIn lock;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private Link link;
    private final StringBuilder incoming = new StringBuilder();
    private int counter;
    private String expectedAck;
    private boolean opening;
    private boolean open;
    private int acceptedAcks;

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0047-005A-0052-6D6F62696B65");
    }

    /** Installs the lock in the current Robolectric environment; again in the same one does nothing. */
    public static synchronized void start(int port) {
        Application app = RuntimeEnvironment.getApplication();
        if (installedIn == app) {
            return;
        }
        installedIn = app;
        lock = new LockStandIn();
        ShadowApplication shadowApp = Shadow.extract(app);
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("lock");
        shadowDevice.setGattConnectionInterceptor(gatt -> lock.link = lock.new Link(gatt));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // A single scan result is added once, with no advertising record (null) and a fixed RSSI
        // of -60; a real advertising lock is seen again and again while the scan runs, its results
        // carry its advertised data, and their signal strength varies.
        scanner.addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
    }

    public static boolean isOpen() {
        return lock != null && lock.open;
    }

    public static boolean isConnected() {
        return lock != null && lock.link != null;
    }

    /** How many of its reports the lock has seen acknowledged by a valid ack. */
    public static int acceptedAcks() {
        return lock == null ? 0 : lock.acceptedAcks;
    }

    private void onPacket(byte[] value) {
        String packet = new String(value, StandardCharsets.US_ASCII);
        int count = packet.charAt(0) - '0';
        int index = packet.charAt(1) - '0';
        if (index == 0) {
            incoming.setLength(0);
        }
        incoming.append(packet.substring(2));
        if (index == count - 1) {
            onMessage(incoming.toString());
            incoming.setLength(0);
        }
    }

    private void onMessage(String message) {
        if (!message.startsWith("AC")) {
            opening = true;
            report("01", message);
        } else if (message.equals(expectedAck)) {
            expectedAck = null;
            acceptedAcks++;
            if (opening) {
                opening = false;
                open = true;
                radio.postDelayed(() -> {
                    open = false;
                    report("00", message);
                }, REPORT_DELAY_MS);
            }
        }
    }

    private void report(String state, String answered) {
        byte[] bytes = answered.getBytes(StandardCharsets.US_ASCII);
        String report = MAC.replace(":", "") + String.format("%04X", ++counter) + state
                + String.format("%04X", (int) CrcUtil.crc16(bytes, bytes.length));
        expectedAck = LockBackendStandIn.ackFor(report);
        int count = (report.length() + 17) / 18;
        for (int i = 0; i < count; i++) {
            String chunk = "" + count + i + report.substring(18 * i, Math.min(18 * i + 18, report.length()));
            radio.post(() -> {
                if (link != null) link.notifyApp(chunk.getBytes(StandardCharsets.US_ASCII));
            });
        }
    }

    /** One GATT connection: the lock's side of it, between Robolectric's shadow and the app's callback. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic tx;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            app = shadowGatt.getGattCallback();

            BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            uart.addCharacteristic(new BluetoothGattCharacteristic(UART_RX,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            tx = new BluetoothGattCharacteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            uart.addCharacteristic(tx);
            BluetoothGattService info = new BluetoothGattService(INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rom = new BluetoothGattCharacteristic(ROM,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            rom.setValue(new byte[] {1, 0, 3});
            info.addCharacteristic(rom);

            shadowGatt.addDiscoverableService(uart);
            shadowGatt.addDiscoverableService(info);
            shadowGatt.allowCharacteristicNotification(tx);
            shadowGatt.setGattCallback(this);
            radio.post(() -> shadowGatt.notifyConnection(MAC));
        }

        void notifyApp(byte[] value) {
            app.onCharacteristicChanged(gatt, tx, value);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
                incoming.setLength(0);
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (UART_RX.equals(c.getUuid())) {
                onPacket(value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (d.getCharacteristic() == tx && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                radio.post(() -> notifyApp(new byte[] {0x01}));
            }
        }
    }
}
