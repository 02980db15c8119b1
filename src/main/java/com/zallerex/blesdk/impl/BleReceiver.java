/*
 * Turns the SDK's Bluetooth broadcasts into callbacks on the listeners and timers held by the
 * shared getInstance() singleton. onReceive dispatches on the intent action: adapter on/off, scan
 * results that lead to a connect, GATT connect and disconnect, service discovery, and
 * characteristic read, notify and write events. Each reply cancels the matching timeout timer
 * before it calls the listener, so a reply that arrives in time never also produces a timeout.
 * Notifications from the Uart characteristic can arrive in numbered parts, which are kept in
 * uploadBTDataList until the whole message is in. Disconnects clear the connection flags and then
 * go either to the connect listeners or into the OTA reconnect path, depending on the BleState
 * held by AndroidBle.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zallerex.blesdk.callback.BleCmdListener;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;
import com.zallerex.blesdk.common.FailResponse;
import com.zallerex.blesdk.common.TimerType;
import com.zallerex.blesdk.common.TxRecType;
import com.zallerex.blesdk.entity.AuthChallengeResp;
import com.zallerex.blesdk.entity.AuthRandResp;
import com.zallerex.blesdk.entity.BatteryInfo;
import com.zallerex.blesdk.entity.BleInfo;
import com.zallerex.blesdk.entity.CalibrateResponse;
import com.zallerex.blesdk.entity.Device;
import com.zallerex.blesdk.entity.DeviceIdInfo;
import com.zallerex.blesdk.entity.HwIdInfo;
import com.zallerex.blesdk.entity.LockInfo;
import com.zallerex.blesdk.entity.LockTime;
import com.zallerex.blesdk.entity.OpResponse;
import com.zallerex.blesdk.entity.RomInfo;
import com.zallerex.blesdk.entity.RuntimeLog;
import com.zallerex.blesdk.log.BleEventLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleReceiver extends BroadcastReceiver {

    /**
     * Owns the scan, connect and BleState logic. Also holds the MAC address and bike id that scan
     * results are matched against.
     */
    private AndroidBle mAndroidBle;
    /**
     * Created lazily by the first OTA notification. The disconnect handler reuses it to reconnect
     * during the OTA restart phases.
     */
    private BleOTA bleOTA;

    public BleReceiver(AndroidBle androidBle) {
        mAndroidBle = androidBle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored, because every branch below compares the action
        // string.
        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        BleLog.d("onReceive action=" + action + ", " + "UUID = " + intent.getStringExtra("UUID"));

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra gives BluetoothAdapter.ERROR, which matches no case and falls to
            // default, so only the four real adapter states change anything.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    BleLog.i("STATE_OFF 手机蓝牙关闭");
                    BleUtil.setBleEnabled(false);
                    break;
                case BluetoothAdapter.STATE_ON:
                    BleLog.i("STATE_ON 手机蓝牙开启");
                    // The enabled flag is set before the open listener runs, so a listener that
                    // checks BleUtil already sees the adapter as enabled.
                    BleUtil.setBleEnabled(true);
                    if (ZallerexBle.getInstance().getBleOpenBleListener() != null) {
                        ZallerexBle.getInstance().getBleOpenBleListener().onSuccess();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    BleLog.i("STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    BleLog.i("STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                default:
                    break;
            }
        } else if ("com.zallerex.sdk.ble.not_supported".equals(action)) {
            BleLog.i("BleBroadcaster.BLE_NOT_SUPPORTED");
        } else if ("com.zallerex.sdk.ble.no_bt_adapter".equals(action)) {
            BleLog.i("BleBroadcaster.BLE_NO_BT_ADAPTER");
        } else if ("com.zallerex.sdk.ble.device_found".equals(action)) {
            BleLog.i("BleBroadcaster.BLE_DEVICE_FOUND");
            Bundle bundle = intent.getExtras();
            // The scan-matching mode is decided by AndroidBle. In MAC mode a device is matched by
            // its address; otherwise the bike id is read from the advertising record.
            if (mAndroidBle.isConnWithMac()) {
                connectWithMac(bundle);
            } else {
                connectWithId(bundle);
            }

        } else if ("com.zallerex.sdk.ble.gatt_connected".equals(action)) {
            BleLog.i("已连接!");
            // The MAC given here was set either by the caller in MAC mode or by connectWithId from
            // the scan record.
            mAndroidBle.discoverServices(mAndroidBle.getGivenMacAddr());
        } else if ("com.zallerex.sdk.ble.gatt_disconnected".equals(action)) {
            BleLog.i("断开连接!");

            // The connection state, the authed flag and the per-service init flags are cleared
            // first, so every branch below, including the OTA reconnects, starts from a
            // disconnected state.
            resetStatus();

            // In NORMAL state a disconnect is reported as a connect failure, to the MAC listener
            // when in MAC mode and otherwise to the id listener.
            if (mAndroidBle.getBleState() == BleState.NORMAL) {
                if (mAndroidBle.isConnWithMac() && ZallerexBle.getInstance().getBleConnMacListener() != null) {
                    ZallerexBle.getInstance().getBleConnMacListener().onFail(FailResponse.DISCONNECT_MSG);
                } else if (ZallerexBle.getInstance().getBleConnIdListener() != null) {
                    ZallerexBle.getInstance().getBleConnIdListener().onFail(FailResponse.DISCONNECT_MSG);
                }
            } else if (mAndroidBle.getBleState() == BleState.OTA_PRE_SEND_RESTART) {
                BleLog.i("OTA OTA_PRE_SEND_RESTART 阶段断开，开始重连!");
                bleOTA.reconnectInOta();
            } else if (mAndroidBle.getBleState() == BleState.OTA_POST_SEND_RESTART) {
                BleLog.i("OTA OTA_POST_SEND_RESTART 阶段断开，由于锁端固件copy需要时间，等待15s之后再开始重连!");
                // new Handler() is bound to the looper of the thread running onReceive, so the
                // reconnect runs on that thread after 15000 ms (15 seconds).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleOTA.reconnectInOta();
                    }
                }, 15000);

            } else {
                // Any other state is treated as a drop in the middle of OTA. The state goes back
                // to NORMAL before the OTA listener hears of the failure, so the next attempt
                // starts from NORMAL.
                mAndroidBle.setBleState(BleState.NORMAL);
                ZallerexBle.getInstance().getOtaListener().onFail(FailResponse.DISCONNECT_MSG);
            }
        } else if ("com.zallerex.sdk.ble.service_discovered".equals(action)) {
            // The auth profile is set up before the other services, and the connection is marked
            // CONNECTED before startAuthentication reports success to the connect listeners.
            ZallerexBle.getInstance().getGattProfile().initAuthGattProfile();
            BleLog.i("发现服务, initOtherGattProfile, initializing...");
            ZallerexBle.getInstance().getGattProfile().initOtherGattProfile();
            BleLog.i("发现服务, all complete!");
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_DISCOVER_SERVICE);
            BleUtil.setConnectState(BleUtil.connState.CONNECTED);

            BleLog.i("开始鉴权 ...");
            startAuthentication();

        } else if ("com.zallerex.sdk.ble.characteristic_read".equals(action)) {
            final String uuid = intent.getStringExtra("UUID");
            final byte[] value = intent.getByteArrayExtra("VALUE");
            BleLog.d("BLE_CHARACTERISTIC_READ! UUID = " + uuid);
            handleCharacteristicRead(uuid, value);
        } else if ("com.zallerex.sdk.ble.characteristic_changed".equals(action)) {
            final String uuid = intent.getStringExtra("UUID");
            final byte[] value = intent.getByteArrayExtra("VALUE");
            BleLog.d("BLE_CHARACTERISTIC_CHANGED! UUID = " + uuid);
            handleCharacteristicChanged(uuid, value);
        } else if ("com.zallerex.sdk.ble.characteristic_write".equals(action)) {
            final String uuid = intent.getStringExtra("UUID");
            BleLog.d("BLE_CHARACTERISTIC_WRITE! UUID = " + uuid);
            handleCharacteristicWrite(uuid);
        }
    }

    /**
     * Matches the scanned device's address case-insensitively with the given MAC. On a match it
     * stops the scan and its timer and reports to the scan listener. This overload does not
     * connect.
     */
    private void connectWithMac(Bundle bundle) {
        final BluetoothDevice device = bundle.getParcelable("DEVICE");
        final String deviceAddress = device.getAddress();
        if (deviceAddress.equalsIgnoreCase(mAndroidBle.getGivenMacAddr())) {
            mAndroidBle.stopScan();
            if (ZallerexBle.getInstance().getScanTimer() != null) {
                ZallerexBle.getInstance().getScanTimer().cancel();
            }
            if (ZallerexBle.getInstance().getBleScanListener() != null) {
                ZallerexBle.getInstance().getBleScanListener().onSuccess();
            }
        }
    }

    /**
     * Decodes the scan record to a hex string and compares the bike id found in it with the wanted
     * id. On a match it stores the MAC taken from the same record as the given address, then
     * connects through the String overload.
     */
    private void connectWithId(Bundle bundle) {
        final byte[] scanRecord = bundle.getByteArray("SCAN_RECORD");
        final String scanRecordStr = BleUtil.parseByte2HexStr(scanRecord);
        final String bikeId = getBikeId(scanRecordStr);
        BleLog.d("connectWithId bikeId = " + bikeId);
        if (bikeId.equalsIgnoreCase(mAndroidBle.getBikeId())) {
            final String deviceAddr = getAddr(scanRecordStr);
            BleLog.d("connectWithId deviceAddr = " + deviceAddr);
            mAndroidBle.setGivenMacAddr(deviceAddr);
            connectWithMac(deviceAddr);
        }
    }

    private String getBikeId(String scanRecord) {
        // Takes hex characters 46 to 55 of the scan-record string as the bike id. A shorter string
        // throws StringIndexOutOfBoundsException.
        return scanRecord.substring(46, 56);
    }

    private String getAddr(String scanRecord) {
        // Takes hex characters 34 to 45 and puts a colon after every two. For example,
        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
        String addr = scanRecord.substring(34, 46);
        return addr.substring(0, 2) + ":" + addr.substring(2, 4) + ":" + addr.substring(4, 6) + ":" +
                addr.substring(6, 8) + ":" + addr.substring(8, 10) + ":" + addr.substring(10, 12);
    }

    /**
     * Stops the scan, waits 200 ms through BleUtil.sleep, then connects, so the connect is issued
     * only after the scan has been stopped.
     */
    private void connectWithMac(String deviceAddress) {
        mAndroidBle.stopScan();
        BleUtil.sleep(200);
        mAndroidBle.connect(deviceAddress);
    }

    private void resetStatus() {
        BleUtil.setConnectState(BleUtil.connState.NOT_CONNECTED);
        BleUtil.setAuthed(false);
        // The per-service flags are cleared only when a GATT profile exists, so that services are
        // set up again on the next connection.
        if (ZallerexBle.getInstance().getGattProfile() != null) {
            ZallerexBle.getInstance().getGattProfile().setLogServiceInited(false);
            ZallerexBle.getInstance().getGattProfile().setUartServiceInited(false);
            ZallerexBle.getInstance().getGattProfile().setTimeServiceInited(false);
            ZallerexBle.getInstance().getGattProfile().setOpServiceInited(false);
            ZallerexBle.getInstance().getGattProfile().setCaliServiceInited(false);
            ZallerexBle.getInstance().getGattProfile().setOtaServiceInited(false);
        }
    }

    /**
     * Each UUID maps to one timer and one listener. The timer is cancelled, then the raw bytes are
     * wrapped in the matching entity and passed to onSuccess. A UUID that matches no branch is
     * only logged.
     */
    private void handleCharacteristicRead(final String uuid, final byte[] value) {
        BleLog.i("handleCharacteristicRead! value = " + BleUtil.printCharacteristicValue(value));
        if (uuid.equalsIgnoreCase("A000A5E0-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得锁信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadLockInfoTimer().cancel();
            ZallerexBle.getInstance().getReadLockInfoListener().onSuccess(new LockInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得电池信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadBatteryInfoTimer().cancel();
            ZallerexBle.getInstance().getReadBatteryInfoListener().onSuccess(new BatteryInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E2-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得Ble信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadBleInfoTimer().cancel();
            ZallerexBle.getInstance().getReadBleInfoListener().onSuccess(new BleInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E3-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得Rom信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadRomInfoTimer().cancel();
            ZallerexBle.getInstance().getReadRomInfoListener().onSuccess(new RomInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E4-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得HardwareId信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadHwIdTimer().cancel();
            ZallerexBle.getInstance().getReadHwIdListener().onSuccess(new HwIdInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E5-0047-005A-0052-6D6F62696B65")) {
            BleLog.i("获得DeviceId信息 ---> " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getReadDeviceIdTimer().cancel();
            ZallerexBle.getInstance().getReadDeviceIdListener().onSuccess(new DeviceIdInfo(value));
        } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
            BleLog.i("获得锁时间 ---> Time = " + BleUtil.parseByte2HexStr(value));
            ZallerexBle.getInstance().getTimeTimer().cancel();
            ZallerexBle.getInstance().getTimeListener().onSuccess(new LockTime(value));
        }

    }

    private void handleCharacteristicChanged(final String uuid, final byte[] value) {
        // Null or empty values stop here, so every handler below can read value[0] without a
        // length check.
        if (value == null || value.length == 0) {
            BleLog.e("value == null || value.length == 0 in handleCharacteristicChanged");
            return;
        }
        BleLog.i("handleCharacteristicChanged! value = " + BleUtil.printCharacteristicValue(value));
        if (uuid.equalsIgnoreCase("A000A1E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Authentication response!");
            handleAuthResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A3E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Log response!");
            handleLogResponse(value);
        } else if (uuid.equalsIgnoreCase("A000FEE1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Uart response!");
            handleUartResponse(value);
        } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
            BleLog.d("Time response!");
            handleTimeResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Operation response!");
            handleOpResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Calibrate response!");
            handleCalibrateResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A2E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("OTA response!");
            // The OTA helper is created on the first OTA notification and kept for later
            // notifications and for the reconnect on disconnect.
            if (bleOTA == null) {
                bleOTA = new BleOTA(mAndroidBle);
            }
            bleOTA.handleOTAResponse(value);
        }
    }

    /**
     * 两次认证的操作，随机数、挑战
     */
    private void handleAuthResponse(byte[] value) {
        // A first byte of 0x02 is handled as the random-number reply. A first byte of 0x04 is
        // handled as the challenge result, where a second byte of 0x01 means success and sets the
        // authed flag.
        if (value[0] == (byte) 0x02) {
            BleLog.i("---> Authentication 收到随机数!");
            byte[] randNum = BleUtil.getAuthRandomNum(value);
            BleLog.d("---> Authentication 随机数 = " + BleUtil.parseByte2HexStr(randNum));
            ZallerexBle.getInstance().getAuthRandTimer().cancel();
            ZallerexBle.getInstance().getReqAuthRandListener().onSuccess(new AuthRandResp(randNum));
        } else if (value[0] == (byte) 0x04) {
            if (value[1] == (byte) 0x01) {
                BleLog.i("---> Authentication 挑战成功!");
                BleUtil.setAuthed(true);
                ZallerexBle.getInstance().getAuthChallengeTimer().cancel();
                ZallerexBle.getInstance().getAuthChallengeListener().onSuccess(new AuthChallengeResp());
            } else {
                BleLog.i("---> Authentication 挑战失败!");
                ZallerexBle.getInstance().getAuthChallengeListener().onFail(FailResponse.AUTH_FAIL_MSG);
            }
        }
    }

    private void handleLogResponse(byte[] value) {
        BleLog.i("---> 收到LogResponse!");
        // The timer is cancelled only when a listener is set. Without a listener the value is
        // logged and dropped.
        if (ZallerexBle.getInstance().getGetLogListener() != null) {
            ZallerexBle.getInstance().getGetLogTimer().cancel();
            ZallerexBle.getInstance().getGetLogListener().onSuccess(new RuntimeLog(value));
        } else {
            BleLog.e("ZallerexBle.getLogListener == null!");
        }
    }

    private void handleUartResponse(final byte[] value) {
        BleLog.i("---> 收到UartResponse!");
        if (value == null) {
            BleLog.e("value == null in handleUartResponse!");
            return;
        }

        // A one-byte notification is treated as the wake-lock signal. Anything longer is one part
        // of a multi-part upload message.
        if (value.length == 1) {
            BleLog.i("---> 锁唤醒 Tx 通知!");
            handleTxWakeLockNotify();
        } else {
            BleLog.i("---> 透传 Tx ACK 给后台 通知!");
            handleTxUploadNotify(value);
        }
    }

    private void handleTxWakeLockNotify() {
        if (ZallerexBle.getInstance().getTxRecListener() != null) {
            ZallerexBle.getInstance().getTxRecListener().onSuccess(TxRecType.AWAKE_LOCK);
        } else {
            BleLog.e("ZallerexBle.TxRecListener == null!");
        }
    }

    /**
     * Holds the parts of the upload message received so far, in arrival order. It is created on
     * first use and emptied when a message is complete, when part 0 arrives, when a part comes out
     * of order, or through clearUploadBTDataList.
     */
    private List<String> uploadBTDataList;

    private void handleTxUploadNotify(byte[] value) {
        BleLog.i("ZallerexBleSdk handleTxUploadNotify");
        try {
            // Each part is text with two leading digit characters, the total part count and then
            // this part's index, followed by the payload.
            String btData = new String(value, "UTF-8");
            BleLog.i("接收锁反馈数据 btData = " + btData);

            addBTData(btData);
            if (ZallerexBle.getInstance().getTxTimer() != null) {
                // The Tx timer is marked as having received part of the data. It is not cancelled
                // until the whole message is in.
                ZallerexBle.getInstance().getTxTimer().setTimerType(TimerType.TX_PART_RECEIVE);
            }

            // first character holds the total number of parts
            if (isComposeComplete(Integer.valueOf(btData.charAt(0)) - '0')) {
                sendAll2App(buildUploadBTData());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void addBTData(String btData) {
        if (uploadBTDataList == null) {
            uploadBTDataList = new ArrayList<>();
        }
        // The index is the second character read as one digit. Part n is accepted only when
        // exactly n parts are stored, so parts must arrive strictly in order.
        final int partIdx = Integer.valueOf(btData.charAt(1)) - '0';
        // part 0 starts a new message; any other part must follow the ones already stored,
        // otherwise the partial message is discarded along with this part
        if (partIdx == 0) {
            uploadBTDataList.clear();
        } else if (partIdx != uploadBTDataList.size()) {
            BleLog.i("接收锁反馈数据 btData = " + btData + " 数据为脏数据，丢弃");
            uploadBTDataList.clear();
            return;
        }
        uploadBTDataList.add(btData);
    }

    private boolean isComposeComplete(int partNum) {
        // The check runs even after addBTData has thrown away a bad part. The list is then empty
        // and does not reach the count, so nothing is sent.
        return (uploadBTDataList.size() == partNum);
    }

    private String buildUploadBTData() {
        // String sort orders the parts by index here, because all parts of one message share the
        // same first digit and the index is a single digit.
        Collections.sort(uploadBTDataList);
        StringBuilder btData = new StringBuilder();
        for (String btDataPart : uploadBTDataList) {
            if (btDataPart.length() >= 2)
                btData.append(btDataPart.substring(2));
        }
        // The list is emptied before returning. Because buildUploadBTData runs as the argument to
        // sendAll2App, the parts are discarded even if no listener is set.
        uploadBTDataList.clear();
        return btData.toString();
    }

    /**
     * Package-private so other SDK classes can throw away a half-received message.
     */
    void clearUploadBTDataList() {
        if (uploadBTDataList != null)
            uploadBTDataList.clear();
    }

    private void sendAll2App(String uploadBTData) {
        if (ZallerexBle.getInstance().getTxRecListener() != null) {
            BleLog.i("所有 Tx UPLOAD_DATA 包均已收到! sendAll2App data = " + uploadBTData);
            // The text is stored on the shared UPLOAD_DATA enum constant, and that same constant
            // is then passed to both listeners. A later message overwrites it.
            TxRecType.UPLOAD_DATA.setBtData(uploadBTData);
            // Both the Rx and Tx timers are cancelled before the listeners run, so no timeout
            // fires after the data has been delivered.
            if (ZallerexBle.getInstance().getRxTimer() != null)
                ZallerexBle.getInstance().getRxTimer().cancel();
            if (ZallerexBle.getInstance().getTxTimer() != null)
                ZallerexBle.getInstance().getTxTimer().cancel();
            ZallerexBle.getInstance().getTxRecListener().onSuccess(TxRecType.UPLOAD_DATA);
            if (ZallerexBle.getInstance().getLockRecListener() != null)
                ZallerexBle.getInstance().getLockRecListener().onSuccess(TxRecType.UPLOAD_DATA);
        } else {
            BleLog.e("ZallerexBle.TxRecListener == null!");
        }
    }

    private void handleTimeResponse(byte[] value) {
        BleLog.i("---> 收到TimeResponse!");
        if (ZallerexBle.getInstance().getTimeListener() != null) {
            // Same pattern as the other notification handlers: the timer is cancelled only when a
            // listener is set, then the bytes are wrapped and passed on.
            ZallerexBle.getInstance().getTimeTimer().cancel();
            ZallerexBle.getInstance().getTimeListener().onSuccess(new LockTime(value));
        } else {
            BleLog.e("ZallerexBle.timeListener == null!");
        }
    }

    private void handleOpResponse(byte[] value) {
        BleLog.i("---> 收到OpResponse!");
        if (ZallerexBle.getInstance().getOpListener() != null) {
            ZallerexBle.getInstance().getOpTimer().cancel();
            ZallerexBle.getInstance().getOpListener().onSuccess(new OpResponse(value));
        } else {
            BleLog.e("ZallerexBle.opListener == null!");
        }
    }

    private void handleCalibrateResponse(byte[] value) {
        BleLog.i("---> 收到CalibrateResponse!");
        if (ZallerexBle.getInstance().getCalibrateListener() != null) {
            ZallerexBle.getInstance().getCalibrateTimer().cancel();
            ZallerexBle.getInstance().getCalibrateListener().onSuccess(new CalibrateResponse(value));
        } else {
            BleLog.e("ZallerexBle.calibrateListener == null!");
        }
    }

    private void handleCharacteristicWrite(final String uuid) {
        // Each confirmed write on this Rx characteristic sends the next part. Parts go out one at
        // a time until the send index reaches the number of parts, and then the Rx timer is
        // cancelled and DATA_DELIVERED is reported.
        if (uuid.equalsIgnoreCase("A000FEE0-0047-005A-0052-6D6F62696B65")) {
            BleLog.d("Rx response!");
            if (ZallerexBle.getInstance().getSendRxDataIndex() < ZallerexBle.getInstance().getRxData3Parts().size()) {
                ZallerexBle.getInstance().sendSingleRxData(mAndroidBle.getGivenMacAddr());
            } else {
                BleLog.i("---> Rx 包发送完毕!");
                ZallerexBle.getInstance().getRxTimer().cancel();
                if (ZallerexBle.getInstance().getTxRecListener() != null)
                    ZallerexBle.getInstance().getTxRecListener().onSuccess(TxRecType.DATA_DELIVERED);
            }
        }
    }

    private void startAuthentication() {
        // Reports the connection as successful straight away, without the random-number and
        // challenge exchange that reqAuthRandNum and doAuthentication carry out.
        BleLog.i("对于 Zallerex App Always 不鉴权，连接成功...");
        connSuccess();
    }

    /**
     * Asks the lock for a random number, turns it into a hex string and passes it to the active
     * connect listener's onAuth. The challenge that onAuth returns is then sent back through
     * doAuthentication.
     */
    private void reqAuthRandNum(final String macAddr) {
        ZallerexBle.getInstance().reqAuthRandomNum(macAddr, new BleCmdListener<AuthRandResp>() {
            @Override
            public void onSuccess(AuthRandResp bleResponse) {
                final String cipherText = BleUtil.parseByte2HexStr(bleResponse.getRandNum());
                BleLog.i("获得随机数 = " + cipherText + "\n 开始鉴权 --->\n");
                // onAuth returns the challenge synchronously and the log says it comes from the
                // backend, so the call runs on a new thread instead of the thread that delivered
                // the reply.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String challengeData;
                        if (mAndroidBle.isConnWithMac()) {
                            challengeData = ZallerexBle.getInstance().getBleConnMacListener().onAuth(cipherText);
                        } else {
                            challengeData = ZallerexBle.getInstance().getBleConnIdListener().onAuth(cipherText);
                        }
                        BleLog.i("从后台获得 challengeData = " + challengeData);
                        doAuthentication(macAddr, challengeData);
                    }
                }).start();
            }

            @Override
            public void onFail(FailResponse failResponse) {
                BleLog.i("reqCalibrate failResponse! msg = " + failResponse.getMessage());
                // A failure to get the random number is reported to whichever connect listener
                // matches the current scan mode, if one is set.
                if (mAndroidBle.isConnWithMac()) {
                    if (ZallerexBle.getInstance().getBleConnMacListener() != null) {
                        ZallerexBle.getInstance().getBleConnMacListener().onFail(FailResponse.AUTH_REQ_RAND_NUM_FAIL_MSG);
                    }
                } else {
                    if (ZallerexBle.getInstance().getBleConnIdListener() != null) {
                        ZallerexBle.getInstance().getBleConnIdListener().onFail(FailResponse.AUTH_REQ_RAND_NUM_FAIL_MSG);
                    }
                }
            }
        });
    }

    private void doAuthentication(String macAddr, String challengeData) {
        // Sends the challenge. On success the connection is reported through connSuccess, and on
        // failure AUTH_FAIL_MSG goes to the connect listener for the current mode.
        ZallerexBle.getInstance().sendAuthChallenge(macAddr, challengeData, new BleCmdListener<AuthChallengeResp>() {
            @Override
            public void onSuccess(AuthChallengeResp bleResponse) {
                BleLog.i("鉴权成功!\n");
                connSuccess();
            }

            @Override
            public void onFail(FailResponse failResponse) {
                BleLog.i("鉴权失败!");
                if (mAndroidBle.isConnWithMac()) {
                    if (ZallerexBle.getInstance().getBleConnMacListener() != null) {
                        ZallerexBle.getInstance().getBleConnMacListener().onFail(FailResponse.AUTH_FAIL_MSG);
                    }
                } else {
                    if (ZallerexBle.getInstance().getBleConnIdListener() != null) {
                        ZallerexBle.getInstance().getBleConnIdListener().onFail(FailResponse.AUTH_FAIL_MSG);
                    }
                }
            }
        });
    }

    private void connSuccess() {
        // In MAC mode the listener gets no arguments. In id mode it receives a Device built from
        // the MAC that connectWithId stored from the scan record.
        if (mAndroidBle.isConnWithMac()) {
            if (ZallerexBle.getInstance().getBleConnMacListener() != null) {
                ZallerexBle.getInstance().getBleConnMacListener().onSuccess();
            }
        } else {
            Device device = new Device(mAndroidBle.getGivenMacAddr());
            if (ZallerexBle.getInstance().getBleConnIdListener() != null) {
                ZallerexBle.getInstance().getBleConnIdListener().onSuccess(device);
            }
        }
    }
}
