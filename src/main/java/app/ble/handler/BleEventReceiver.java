/*
 * Turns the SDK's Bluetooth broadcasts into state changes and callback calls on the shared
 * BleManager singleton. onReceive dispatches by action: adapter on/off sets the pending flag, a
 * found device is matched by address or by an id cut from the scan record, a disconnect resets
 * flags and reports an error or resumes an OTA reconnect, and service discovery marks the link
 * connected. Characteristic reads, notifications and write confirmations are routed by UUID to
 * handlers that cancel a request timer, then pass a model object to a callback. Chunked Tx text is
 * buffered until the announced count arrives, then delivered joined.
 */
package app.ble.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import h.i.a.common.BleEvent;
import h.i.a.common.BleUtil;
import h.i.a.common.CommandType;
import h.i.a.common.ErrorCode;
import h.i.a.common.Logger;
import h.i.a.common.OtaStage;
import app.ble.sdk.model.AuthChallenge;
import app.ble.sdk.model.AuthEvent;
import app.ble.sdk.model.BatteryInfo;
import app.ble.sdk.model.BleInfo;
import app.ble.sdk.model.BondStateEvent;
import app.ble.sdk.model.CalibrateResponse;
import app.ble.sdk.model.ConnectParams;
import app.ble.sdk.model.ConnectionEvent;
import app.ble.sdk.model.DeviceId;
import app.ble.sdk.model.HardwareId;
import app.ble.sdk.model.MtuEvent;
import app.ble.sdk.model.OpResponse;
import app.ble.sdk.model.RomInfo;
import com.zallerex.blesdk.log.BleEventLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one BleConnection for its lifetime; otaHandler is created on the first OTA notification
 * and chunks on the first Tx packet, so both can still be null.
 */
public class BleEventReceiver extends BroadcastReceiver {
    /**
     * The disconnect branches for the two OTA restart stages use this object, so they rely on an
     * OTA notification having created it earlier.
     */
    private OtaSender otaHandler;
    /**
     * Pieces of the current Tx message, each a string whose first character is the total count and
     * second its index; emptied after joining, on a stale chunk, or by clearChunks.
     */
    private List<String> chunks;
    private BleConnection connection;

    public BleEventReceiver(BleConnection connection) {
        this.connection = connection;
    }

    /**
     * Needs at least two characters, or charAt(1) throws. Example: "30ab", "31cd", "32ef" are
     * stored in order; if "32ef" follows "30ab" directly, the index 2 differs from size 1, so the
     * list is emptied and the message must restart at chunk 0.
     */
    private void appendChunk(String btData) {
        if (chunks == null) {
            chunks = new ArrayList<>();
        }
        // Second character is the chunk index; a later chunk arriving first is stale data
        int rank = btData.charAt(1) - '0';
        // Chunk 0 starts a new message; any other chunk must follow the ones already stored,
        // otherwise the partial message is discarded along with this chunk.
        if (rank == 0) {
            chunks.clear();
        } else if (rank != chunks.size()) {
            Logger.logInfo("接收锁反馈数据 btData = " + btData + " 数据为脏数据，丢弃");
            chunks.clear();
            return;
        }
        chunks.add(btData);
    }

    /**
     * Chunks of one message share the first character, so sorting whole strings orders them by the
     * index digit; each loses its two header characters and the payloads are joined. Strings
     * shorter than 2 add nothing. Example: ["31cd","30ab"] gives "abcd". The list is emptied so
     * the next message starts fresh.
     */
    private String joinString() {
        Collections.sort(chunks);
        StringBuilder sb = new StringBuilder();
        for (final String cc : chunks) {
            if (cc.length() >= 2) {
                sb.append(cc.substring(2));
            }
        }
        chunks.clear();
        return sb.toString();
    }

    /**
     * In always-allowed mode success goes straight to the pending callback; otherwise a
     * ConnectParams with the current address is handed to the timer object's onCommand instead of
     * reporting success here. Either target may be absent, in which case nothing is told.
     */
    private void notifyConnectState() {
        if (connection.isAlwaysAllowed()) {
            if (BleManager.getInstance().getPendingCallback() != null) {
                BleManager.getInstance().getPendingCallback().onSuccess();
            }
        } else {
            ConnectParams params = new ConnectParams(connection.getDeviceAddress());
            if (BleManager.getInstance().getTimer() != null) {
                BleManager.getInstance().getTimer().onCommand(params);
            }
        }
    }

    /**
     * Hex-encodes the scan record and compares its id slice with the connection's bike id,
     * ignoring case; on a match it stores the address cut from the same record and connects. A
     * record shorter than 56 hex characters (28 bytes) makes the substring calls throw.
     */
    private void connectByBikeId(Bundle b) {
        byte[] scanRecord = b.getByteArray("SCAN_RECORD");
        String scanRecordStr = BleUtil.bytesToHex(scanRecord);
        String bikeId = extractBikeId(scanRecordStr);
        Logger.logDebug("connectWithId bikeId = " + bikeId);
        if (bikeId.equalsIgnoreCase(connection.getBikeId())) {
            String deviceAddr = extractDeviceAddress(scanRecordStr);
            Logger.logDebug("connectWithId deviceAddr = " + deviceAddr);
            connection.setDeviceAddress(deviceAddr);
            connectDevice(deviceAddr);
        }
    }

    /**
     * On an address match it stops scanning, cancels the scan request's timer and reports scan
     * success; unlike connectByBikeId it does not connect by itself.
     */
    private void connectByDeviceAddress(Bundle b) {
        BluetoothDevice device = b.getParcelable("DEVICE");
        String deviceAddr = device.getAddress();
        if (deviceAddr.equalsIgnoreCase(connection.getDeviceAddress())) {
            connection.stopScan();
            if (BleManager.getInstance().getScanRequest() != null) {
                BleManager.getInstance().getScanRequest().cancelTimer();
            }
            if (BleManager.getInstance().getScanCallback() != null) {
                BleManager.getInstance().getScanCallback().onSuccess();
            }
        }
    }

    /**
     * Scanning stops before the GATT connection starts, with a 200 ms pause between; the sleep
     * blocks the thread running onReceive for that time.
     */
    private void connectDevice(String deviceAddr) {
        connection.stopScan();
        BleUtil.sleepMs(200);
        connection.connect(deviceAddr);
    }

    // Hex characters 34..46 of the scan record hold the MAC address
    private String extractDeviceAddress(String scanRecord) {
        // Example: characters 34 to 45 "AABBCCDDEEFF" become "AA:BB:CC:DD:EE:FF"; digit case
        // follows bytesToHex, which is why address comparisons use equalsIgnoreCase.
        String name = scanRecord.substring(34, 46);
        return name.substring(0, 2) +
                ":" +
                name.substring(2, 4) +
                ":" +
                name.substring(4, 6) +
                ":" +
                name.substring(6, 8) +
                ":" +
                name.substring(8, 10) +
                ":" +
                name.substring(10, 12);
    }

    /**
     * The bike id is the ten hex characters (five bytes) right after the address, indices 46 to
     * 55.
     */
    private String extractBikeId(String scanRecord) {
        return scanRecord.substring(46, 56);
    }

    /**
     * The first byte picks the message: 0x02 carries a challenge key, sent to the device-info
     * callback after the unbind request's timer is cancelled; 0x04 is the result, where a second
     * byte of 0x01 sets the authenticated flag and reports AuthEvent, and anything else reports
     * AUTH_FAIL_MSG without cancelling the auth timer. Other first bytes are ignored. Nothing is
     * null-checked, so these requests and callbacks must be registered before authentication
     * starts.
     */
    private void handleAuthResponse(byte[] value) {
        if (value[0] == 0x02) {
            Logger.logInfo("---> Authentication 收到随机数!");
            byte[] key = BleUtil.extractKey(value);
            Logger.logDebug("---> Authentication 随机数 = " + BleUtil.bytesToHex(key));
            BleManager.getInstance().getUnbindRequest().cancelTimer();
            BleManager.getInstance().getDeviceInfoCallback().onSuccess(new AuthChallenge(key));
        } else if (value[0] == 0x04) {
            if (value[1] == 0x01) {
                Logger.logInfo("---> Authentication 挑战成功!");
                BleUtil.setAuthenticated(true);
                BleManager.getInstance().getAuthRequest().cancelTimer();
                BleManager.getInstance().getAuthCallback().onSuccess(new AuthEvent());
            } else {
                Logger.logInfo("---> Authentication 挑战失败!");
                BleManager.getInstance().getAuthCallback().onError(ErrorCode.AUTH_FAIL_MSG);
            }
        }
    }

    /**
     * Only when a scan-result callback exists is the timer of the object from getBatteryCallback
     * cancelled and a CalibrateResponse delivered; otherwise it only logs.
     */
    private void handleCalibrateResponse(byte[] value) {
        Logger.logInfo("---> 收到CalibrateResponse!");
        if (BleManager.getInstance().getScanResultCallback() != null) {
            BleManager.getInstance().getBatteryCallback().cancelTimer();
            BleManager.getInstance().getScanResultCallback().onSuccess(new CalibrateResponse(value));
        } else {
            Logger.logError("ZallerexBle.calibrateListener == null!");
        }
    }

    /**
     * UUIDs are compared ignoring case and unknown ones are dropped silently; a null or empty
     * value is only logged. The OTA branch creates the OtaSender on first use and keeps it for the
     * reconnects started from onReceive.
     */
    private void handleCharacteristicChanged(String uuid, byte[] value) {
        if (value != null && value.length != 0) {
            Logger.logInfo("handleCharacteristicChanged! value = " + BleUtil.bytesToSpacedHex(value));
            if (uuid.equalsIgnoreCase("A000A1E1-0047-005A-0052-6D6F62696B65")) {
                Logger.logDebug("Authentication response!");
                handleAuthResponse(value);
            } else if (uuid.equalsIgnoreCase("A000A3E1-0047-005A-0052-6D6F62696B65")) {
                Logger.logDebug("Log response!");
                handleLogResponse(value);
            } else if (uuid.equalsIgnoreCase("A000FEE1-0047-005A-0052-6D6F62696B65")) {
                Logger.logDebug("Uart response!");
                handleUartResponse(value);
            } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
                Logger.logDebug("Time response!");
                handleTimeResponse(value);
            } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
                Logger.logDebug("Operation response!");
                handleOpResponse(value);
            } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
                // Same UUID as the operation response above, so this branch is never reached
                Logger.logDebug("Calibrate response!");
                handleCalibrateResponse(value);
            } else if (uuid.equalsIgnoreCase("A000A2E1-0047-005A-0052-6D6F62696B65")) {
                Logger.logDebug("OTA response!");
                if (otaHandler == null) {
                    otaHandler = new OtaSender(connection);
                }
                otaHandler.onOtaResponse(value);
            }
            return;
        }
        Logger.logError("value == null || value.length == 0 in handleCharacteristicChanged");
    }

    /**
     * Each UUID pairs one request's timer with one callback, for example battery data with the
     * write-no-response request and getCharacteristicCallback; the timer is cancelled first so it
     * cannot report a timeout for an answered read, then the raw bytes are wrapped in a model
     * object. Unknown UUIDs are ignored, and no request or callback is null-checked.
     */
    private void handleCharacteristicRead(String uuid, byte[] value) {
        Logger.logInfo("handleCharacteristicRead! value = " + BleUtil.bytesToSpacedHex(value));
        if (uuid.equalsIgnoreCase("A000A5E0-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得锁信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getWriteRequest().cancelTimer();
            BleManager.getInstance().getConnectionCallback().onSuccess(new ConnectionEvent(value));
        } else if (uuid.equalsIgnoreCase("A000A5E1-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得电池信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getWriteNoResponseRequest().cancelTimer();
            BleManager.getInstance().getCharacteristicCallback().onSuccess(new BatteryInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E2-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得Ble信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getDescriptorRequest().cancelTimer();
            BleManager.getInstance().getDescriptorCallback().onSuccess(new BleInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E3-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得Rom信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getCommandRequest().cancelTimer();
            BleManager.getInstance().getRomCallback().onSuccess(new RomInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E4-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得HardwareId信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getRssiRequest().cancelTimer();
            BleManager.getInstance().getOtaCallback().onSuccess(new HardwareId(value));
        } else if (uuid.equalsIgnoreCase("A000A5E5-0047-005A-0052-6D6F62696B65")) {
            Logger.logInfo("获得DeviceId信息 ---> " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getBondRequest().cancelTimer();
            BleManager.getInstance().getRssiCallback().onSuccess(new DeviceId(value));
        } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
            Logger.logInfo("获得锁时间 ---> Time = " + BleUtil.bytesToHex(value));
            BleManager.getInstance().getReadRequest().cancelTimer();
            BleManager.getInstance().getMtuCallback().onSuccess(new MtuEvent(value));
        }
    }

    /**
     * Only confirmations for the Rx characteristic are acted on; other UUIDs are ignored.
     */
    private void handleCharacteristicWrite(String uuid, int status) {
        if (uuid.equalsIgnoreCase("A000FEE0-0047-005A-0052-6D6F62696B65")) {
            Logger.logDebug("Rx response!");
            // Writing to the Rx characteristic drives the packet queue: each write confirmation
            // sends the next packet until the index reaches the queue size. A refused write ends
            // the transfer, so the next one starts afresh and the Rx timer reports the failure.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                BleManager.getInstance().dropRxPackets();
            } else if (BleManager.getInstance().getPacketIndex() < BleManager.getInstance().getDataQueue().size()) {
                BleManager.getInstance().sendNextRxPacket(connection.getDeviceAddress());
            } else {
                Logger.logInfo("---> Rx 包发送完毕!");
                // The Rx request is assumed present here, while the Tx callback is optional.
                BleManager.getInstance().getRxRequest().cancelTimer();
                if (BleManager.getInstance().getTxCallback() != null) {
                    BleManager.getInstance().getTxCallback().onSuccess(BleEvent.DATA_DELIVERED);
                }
            }
        }
    }

    /**
     * As in the other notification handlers, the timer is cancelled only when the callback exists,
     * so without one the log request's timer runs on to its timeout.
     */
    private void handleLogResponse(byte[] value) {
        Logger.logInfo("---> 收到LogResponse!");
        if (BleManager.getInstance().getBondStateCallback() != null) {
            BleManager.getInstance().getLogRequest().cancelTimer();
            BleManager.getInstance().getBondStateCallback().onSuccess(new BondStateEvent(value));
        } else {
            Logger.logError("ZallerexBle.getLogListener == null!");
        }
    }

    private void handleOpResponse(byte[] value) {
        Logger.logInfo("---> 收到OpResponse!");
        if (BleManager.getInstance().getUpdateCallback() != null) {
            BleManager.getInstance().getLockRequest().cancelTimer();
            BleManager.getInstance().getUpdateCallback().onSuccess(new OpResponse(value));
        } else {
            Logger.logError("ZallerexBle.opListener == null!");
        }
    }

    private void handleTimeResponse(byte[] value) {
        Logger.logInfo("---> 收到TimeResponse!");
        if (BleManager.getInstance().getMtuCallback() != null) {
            BleManager.getInstance().getReadRequest().cancelTimer();
            BleManager.getInstance().getMtuCallback().onSuccess(new MtuEvent(value));
        } else {
            Logger.logError("ZallerexBle.timeListener == null!");
        }
    }

    /**
     * Decodes the bytes as UTF-8, stores them as a chunk and switches the Tx request's type to
     * TX_PART_RECEIVE, so a timeout from then on reports DATA_UPLOAD_ALL_TIME_OUT. Example: after
     * "20ab" one of two chunks is held; after "21cd" two are held and "abcd" is delivered. After a
     * stale chunk the list is empty, so the count check fails unless the announced total is 0.
     */
    private void handleTxPacket(byte[] value) {
        String btData;
        Logger.logInfo("ZallerexBleSdk handleTxUploadNotify");
        try {
            btData = new String(value, "UTF-8");
            Logger.logInfo("接收锁反馈数据 btData = " + btData);
            appendChunk(btData);
            if (BleManager.getInstance().getTxRequest() != null)
                BleManager.getInstance().getTxRequest().withCommandType(CommandType.TX_PART_RECEIVE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // First character is the total number of chunks
        int itemLength = btData.charAt(0) - '0';
        if (isChunkCountReached(itemLength)) {
            sendAllToApp(joinString());
        }
    }

    private void handleTxReceiveNotify() {
        if (BleManager.getInstance().getTxCallback() != null) {
            BleManager.getInstance().getTxCallback().onSuccess(BleEvent.AWAKE_LOCK);
        } else {
            Logger.logError("ZallerexBle.TxRecListener == null!");
        }
    }

    /**
     * Splits Uart notifications by length: a single byte is the lock's wake signal, reported as
     * AWAKE_LOCK, and anything longer is one chunk of uploaded text.
     */
    private void handleUartResponse(byte[] value) {
        Logger.logInfo("---> 收到UartResponse!");
        if (value == null) {
            Logger.logError("value == null in handleUartResponse!");
            return;
        }
        if (value.length == 1) {
            Logger.logInfo("---> 锁唤醒 Tx 通知!");
            handleTxReceiveNotify();
        } else {
            Logger.logInfo("---> 透传 Tx ACK 给后台 通知!");
            handleTxPacket(value);
        }
    }

    /**
     * chunks is non-null here because appendChunk always runs before this check.
     */
    private boolean isChunkCountReached(int total) {
        return chunks.size() == total;
    }

    /**
     * Clears the global connected and authenticated flags and every readiness flag of the GATT
     * profile, so no state from the dropped link carries into the next one.
     */
    private void resetConnectionState() {
        BleUtil.setConnectionState(BleUtil.ConnectionState.NOT_CONNECTED);
        BleUtil.setAuthenticated(false);
        if (BleManager.getInstance().getGattProfile() != null) {
            BleManager.getInstance().getGattProfile().setAuthEnabled(false);
            BleManager.getInstance().getGattProfile().setReady(false);
            BleManager.getInstance().getGattProfile().setInfoReady(false);
            BleManager.getInstance().getGattProfile().setAuthDone(false);
            BleManager.getInstance().getGattProfile().setNotifyEnabled(false);
            BleManager.getInstance().getGattProfile().setOtaActive(false);
        }
    }

    /**
     * The shared UPLOAD_DATA instance is tagged with the payload and passed to both Tx and Rx
     * callbacks after both request timers are cancelled; its tag keeps the last message until the
     * next one overwrites it. Without a Tx callback no timer is cancelled and the data is only
     * logged.
     */
    private void sendAllToApp(String chunkData) {
        if (BleManager.getInstance().getTxCallback() != null) {
            Logger.logInfo("所有 Tx UPLOAD_DATA 包均已收到! sendAll2App data = " + chunkData);
            BleEvent bleEvent = BleEvent.UPLOAD_DATA;
            bleEvent.setTag(chunkData);
            if (BleManager.getInstance().getRxRequest() != null) {
                BleManager.getInstance().getRxRequest().cancelTimer();
            }
            if (BleManager.getInstance().getTxRequest() != null) {
                BleManager.getInstance().getTxRequest().cancelTimer();
            }
            BleManager.getInstance().getTxCallback().onSuccess(bleEvent);
            if (BleManager.getInstance().getRxCallback() != null) {
                BleManager.getInstance().getRxCallback().onSuccess(bleEvent);
            }
        } else {
            Logger.logError("ZallerexBle.TxRecListener == null!");
        }
    }

    /**
     * Runs after service discovery; it performs no check of its own and goes straight to
     * notifyConnectState.
     */
    private void onConnectAlwaysAllowed() {
        Logger.logInfo("对于 Ridewell App Always 不鉴权，连接成功...");
        notifyConnectState();
    }

    /**
     * Package-private so other handler classes can drop a half-received Tx message; does nothing
     * before the first chunk has arrived.
     */
    void clearChunks() {
        if (chunks != null) {
            chunks.clear();
        }
    }

    /**
     * Intents without an action are ignored. For adapter state changes the default
     * Integer.MIN_VALUE matches no state and falls to the default branch, so a missing extra does
     * nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Logger.logDebug("onReceive action=" + action + ", UUID = " + intent.getStringExtra("UUID"));
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            int btState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0x80000000);
            switch (btState) {
                case BluetoothAdapter.STATE_OFF:
                    Logger.logInfo("STATE_OFF 手机蓝牙关闭");
                    // The pending flag follows the adapter, false when off and true when on; on
                    // turning on, a registered connect callback is told success.
                    BleUtil.setPending(false);
                    return;
                case BluetoothAdapter.STATE_ON:
                    Logger.logInfo("STATE_ON 手机蓝牙开启");
                    BleUtil.setPending(true);
                    if (BleManager.getInstance().getConnectCallback() != null) {
                        BleManager.getInstance().getConnectCallback().onSuccess();
                        return;
                    }
                    return;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.logInfo("STATE_TURNING_OFF 手机蓝牙正在关闭");
                    return;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.logInfo("STATE_TURNING_ON 手机蓝牙正在开启");
                    return;
                default:
                    return;
            }
        } else if ("com.zallerex.sdk.ble.not_supported".equals(action)) {
            Logger.logInfo("BleBroadcaster.BLE_NOT_SUPPORTED");
        } else if ("com.zallerex.sdk.ble.no_bt_adapter".equals(action)) {
            Logger.logInfo("BleBroadcaster.BLE_NO_BT_ADAPTER");
        } else if ("com.zallerex.sdk.ble.device_found".equals(action)) {
            Logger.logInfo("BleBroadcaster.BLE_DEVICE_FOUND");
            Bundle b = intent.getExtras();
            // Always-allowed connections match the MAC address in the DEVICE parcel; others match
            // the bike id in the SCAN_RECORD bytes and connect on a hit.
            if (connection.isAlwaysAllowed()) {
                connectByDeviceAddress(b);
            } else {
                connectByBikeId(b);
            }
        } else if ("com.zallerex.sdk.ble.gatt_connected".equals(action)) {
            Logger.logInfo("已连接!");
            connection.onGattConnected(connection.getDeviceAddress());
        } else if ("com.zallerex.sdk.ble.gatt_disconnected".equals(action)) {
            Logger.logInfo("断开连接!");
            // Flags are reset before deciding who hears of the drop. In the NORMAL stage the
            // pending callback wins in always-allowed mode, else the timer object; in the two OTA
            // restart stages the drop starts a reconnect through otaHandler; any other stage is
            // reset to NORMAL and the connection manager gets DISCONNECT_MSG.
            resetConnectionState();
            if (connection.getOtaStage() == OtaStage.NORMAL) {
                if (connection.isAlwaysAllowed() &&
                        BleManager.getInstance().getPendingCallback() != null) {
                    BleManager.getInstance().getPendingCallback().onError(ErrorCode.DISCONNECT_MSG);
                } else if (BleManager.getInstance().getTimer() != null) {
                    BleManager.getInstance().getTimer().onError(ErrorCode.DISCONNECT_MSG);
                }
            } else if (connection.getOtaStage() == OtaStage.OTA_PRE_SEND_RESTART) {
                Logger.logInfo("OTA OTA_PRE_SEND_RESTART 阶段断开，开始重连!");
                otaHandler.reconnectAfterRestart();
            } else if (connection.getOtaStage() == OtaStage.OTA_POST_SEND_RESTART) {
                Logger.logInfo("OTA OTA_POST_SEND_RESTART 阶段断开，由于锁端固件copy需要时间，等待15s之后再开始重连!");
                // new Handler() binds to the current thread's looper, so this needs onReceive on a
                // looper thread; the reconnect after the post-send restart is delayed by 15 s.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otaHandler.reconnectAfterRestart();
                    }
                }, 15000);
            } else {
                connection.setStage(OtaStage.NORMAL);
                BleManager.getInstance().getConnectionManager().onError(ErrorCode.DISCONNECT_MSG);
            }
        } else if ("com.zallerex.sdk.ble.service_discovered".equals(action)) {
            // The auth service and service cache are set up before the state becomes CONNECTED and
            // before onConnectAlwaysAllowed reports the connection.
            BleManager.getInstance().getGattProfile().discoverAuthService();
            Logger.logInfo("发现服务, initOtherGattProfile, initializing...");
            BleManager.getInstance().getGattProfile().cacheServices();
            Logger.logInfo("发现服务, all complete!");
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_DISCOVER_SERVICE);
            BleUtil.setConnectionState(BleUtil.ConnectionState.CONNECTED);
            Logger.logInfo("开始鉴权 ...");
            onConnectAlwaysAllowed();
        } else {
            if ("com.zallerex.sdk.ble.characteristic_read".equals(action)) {
                String uuid = intent.getStringExtra("UUID");
                byte[] value = intent.getByteArrayExtra("VALUE");
                Logger.logDebug("BLE_CHARACTERISTIC_READ! UUID = " + uuid);
                handleCharacteristicRead(uuid, value);
            } else if ("com.zallerex.sdk.ble.characteristic_changed".equals(action)) {
                String uuid = intent.getStringExtra("UUID");
                byte[] value = intent.getByteArrayExtra("VALUE");
                Logger.logDebug("BLE_CHARACTERISTIC_CHANGED! UUID = " + uuid);
                handleCharacteristicChanged(uuid, value);
            } else if ("com.zallerex.sdk.ble.characteristic_write".equals(action)) {
                String uuid = intent.getStringExtra("UUID");
                // A write event without a STATUS extra is treated as GATT_SUCCESS.
                int status = intent.getIntExtra("STATUS", BluetoothGatt.GATT_SUCCESS);
                Logger.logDebug("BLE_CHARACTERISTIC_WRITE! UUID = " + uuid + ", status = " + status);
                handleCharacteristicWrite(uuid, status);
            }
        }
    }
}
