/*
 * Wraps the Android Bluetooth LE stack as one shared object that installs the radio layer, scans
 * and connects to a lock, and sends commands to it. install builds an AndroidBle that reports
 * through a BleBroadcaster, a BleReceiver registered with LocalBroadcastManager, and a
 * GattProfile. install must run before the other methods, because several of them use mBle and
 * gattProfile without a null check. Each command runs the same way: check readiness with BleUtil,
 * store the caller's listener in a field, read or write a GattProfile characteristic through mBle,
 * and start a CmdTimer. No command method here passes the device's reply to its BleCmdListener;
 * the listeners and timers are only stored and exposed through public getters. uninstall undoes
 * install, resets the shared BleUtil flags and drops the instance, so the next getInstance starts
 * from empty fields.
 */
package com.zallerex.blesdk.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zallerex.blesdk.api.ZallerexBleService;
import com.zallerex.blesdk.callback.BleCmdListener;
import com.zallerex.blesdk.callback.BleCommonListener;
import com.zallerex.blesdk.callback.BleOTAListener;
import com.zallerex.blesdk.callback.conn.BleConnIdListener;
import com.zallerex.blesdk.callback.conn.BleConnMacListener;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;
import com.zallerex.blesdk.common.FailResponse;
import com.zallerex.blesdk.common.LogType;
import com.zallerex.blesdk.common.OpType;
import com.zallerex.blesdk.common.OtaInfo;
import com.zallerex.blesdk.common.TimerType;
import com.zallerex.blesdk.common.TxRecType;
import com.zallerex.blesdk.entity.AuthChallengeResp;
import com.zallerex.blesdk.entity.AuthRandResp;
import com.zallerex.blesdk.entity.BatteryInfo;
import com.zallerex.blesdk.entity.BleInfo;
import com.zallerex.blesdk.entity.CalibrateResponse;
import com.zallerex.blesdk.entity.DeviceIdInfo;
import com.zallerex.blesdk.entity.HwIdInfo;
import com.zallerex.blesdk.entity.LockInfo;
import com.zallerex.blesdk.entity.LockTime;
import com.zallerex.blesdk.entity.OpResponse;
import com.zallerex.blesdk.entity.RomInfo;
import com.zallerex.blesdk.entity.RuntimeLog;
import com.zallerex.blesdk.entity.ScanForBikeInfo;
import com.zallerex.blesdk.log.BleEventLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ZallerexBle implements ZallerexBleService {
    /**
     * Set by getInstance and nulled by clear() during uninstall, after which getInstance builds a
     * fresh object with all fields empty.
     */
    private static ZallerexBle instance;

    private BleConnMacListener bleConnMacListener;

    /**
     * Copy of the connect-by-MAC listener that setBleConnMacListener updates only while mBle is in
     * the NORMAL state, so it keeps the earlier listener through the OTA restart states.
     */
    private BleConnMacListener bleConnMacListener4Ota;
    /**
     * Created in install. Some characteristics are only usable after the matching init*Service
     * call, which is why getLog, the time methods, opLock, reqCalibrate and startOTA call one
     * before writing.
     */
    private GattProfile gattProfile;
    /**
     * Queue of outgoing packets from BleUtil.getBTDataList. The queue counts as drained when
     * sendRxDataIndex equals its size; only then does sendRxData start a new queue instead of
     * appending.
     */
    private List<byte[]> rxData3Parts;
    /**
     * Index of the next packet in rxData3Parts for sendSingleRxData to send; reset to 0 only when
     * a new queue starts.
     */
    private int sendRxDataIndex;
    private BleCmdListener<AuthRandResp> reqAuthRandListener;
    private BleCmdListener<AuthChallengeResp> authChallengeListener;//Authentication 请求挑战的回调监听器
    private BleCmdListener<TxRecType> TxRecListener;
    private BleCmdListener<RuntimeLog> getLogListener;
    private BleCmdListener<LockTime> timeListener;
    private BleCmdListener<TxRecType> LockRecListener;
    private BleCmdListener<LockInfo> readLockInfoListener;
    private BleCmdListener<BatteryInfo> readBatteryInfoListener;
    private BleCmdListener<BleInfo> readBleInfoListener;
    private BleCmdListener<RomInfo> readRomInfoListener;
    private BleCmdListener<HwIdInfo> readHwIdListener;
    private BleCmdListener<DeviceIdInfo> readDeviceIdListener;
    private BleCmdListener<OpResponse> opListener;
    private BleCmdListener<CalibrateResponse> calibrateListener;
    private BleOTAListener otaListener;
    /**
     * OTA image bytes, taken either from the file loaded by loadOTAFile or from the rom array in
     * OtaInfo; null until startOTA accepts a source.
     */
    private byte[] mFileBuffer;
    /**
     * Packet count for mFileBuffer, computed as a ceiling division by OTAConfig.PAYLOAD_SIZE;
     * getTotalSeqNum rounds it up again to a multiple of 4.
     */
    private int totalSeqNum;
    /**
     * 最新的OTA版本（eg.“1.1.2”）
     */
    private String latestOtaVersion;
    /**
     * Null before install and after uninstall. isBleEnabled and the getScan* methods check for
     * null, but openBLE, connectWithMac, disconnect and the command methods do not.
     */
    private AndroidBle mBle;
    private Context context;
    /**
     * Registered in install with BleBroadcaster's intent filter and unregistered in uninstall;
     * sendRxDataForResponse also uses it to clear its upload list.
     */
    private BleReceiver bleReceiver;

    //监听蓝牙开启
    private BleCommonListener bleOpenBleListener;
    //监听扫描结果
    private BleCommonListener bleScanListener;

    //监听ID连接锁
    private BleConnIdListener bleConnIdListener;

    /**
     * Each command assigns a freshly built CmdTimer to its own field and starts it, so each field
     * only holds the most recent timer for that command.
     */
    private CmdTimer txTimer;
    private CmdTimer rxTimer;
    private CmdTimer connTimer;
    private CmdTimer scanTimer;

    private CmdTimer getLogTimer;
    private CmdTimer timeTimer;
    private CmdTimer readLockInfoTimer;
    private CmdTimer readBatteryInfoTimer;
    private CmdTimer readBleInfoTimer;
    private CmdTimer readRomInfoTimer;
    private CmdTimer readHwIdTimer;
    private CmdTimer readDeviceIdTimer;
    private CmdTimer opTimer;
    private CmdTimer calibrateTimer;
    private CmdTimer authRandTimer;
    private CmdTimer authChallengeTimer;
    private CmdTimer otaTimer;

    /**
     * Private, so instances are only created through getInstance.
     */
    private ZallerexBle() {

    }

    /**
     * Lazily creates the instance and returns the same one until uninstall nulls it.
     */
    public static ZallerexBle getInstance() {
        if (instance == null) {
            synchronized (ZallerexBle.class) {
                if (instance == null) {
                    instance = new ZallerexBle();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean needAuth() {
        // Fixed answer; no state is consulted.
        return false;
    }

    /**
     * Listeners are cleared before the early return, so a repeat call while installed drops the
     * scan, connect and Tx/lock-data listeners. In that case the new open listener is only told
     * of success when Bluetooth is enabled.
     */
    @Override
    public void install(Context context, boolean openBle, BleCommonListener bleOpenBleListener) {
        clearListener();
        // A non-null mBle means install already ran, so the context, receiver and GattProfile are
        // kept and not registered a second time.
        if (mBle != null) {
            if (bleOpenBleListener != null && mBle.adapterEnabled()) {
                bleOpenBleListener.onSuccess();
            }
            return;
        }
        BleLog.i("BLE installing...");

        this.setBleOpenBleListener(bleOpenBleListener);
        // Keeps the application context rather than the caller's, so this long-lived object holds
        // no Activity; uninstall needs it to unregister the receiver.
        this.context = context.getApplicationContext();
        BleBroadcaster bleBroadcaster = new BleBroadcaster(this.context);
        // The same mBle is given to the BleReceiver below, so the receiver acts on the adapter
        // wrapper built here.
        mBle = new AndroidBle(bleBroadcaster);
        bleReceiver = new BleReceiver(mBle);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(bleReceiver, BleBroadcaster.getIntentFilter());
        gattProfile = new GattProfile();
        // Recording "not already opened" is what makes uninstall later call disableBLE, which
        // turns Bluetooth back off only when install found it off.
        if (!mBle.adapterEnabled()) {
            BleUtil.setBleAlreadyOpened(false);
            if (openBle) {
                mBle.enableBLE();
                BleLog.i("bluetooth enabling!");
            } else {
                BleLog.i("bluetooth is not enabled and is not enabling either!");
            }
        } else {
            // Both flags set to true, so uninstall will leave the adapter on; the open listener,
            // if any, is called synchronously before install returns.
            BleLog.i("bluetooth already enabled!");
            BleUtil.setBleEnabled(true);
            BleUtil.setBleAlreadyOpened(true);
            if (this.getBleOpenBleListener() != null) {
                this.getBleOpenBleListener().onSuccess();
            }
        }
    }

    /**
     * Clears only the open, scan, connect-by-MAC, Tx and lock-data listeners. The command, OTA and
     * connect-by-ID listeners survive a repeated install.
     */
    private void clearListener() {
        this.bleOpenBleListener = null;
        this.bleScanListener = null;
        this.bleConnMacListener = null;
        this.TxRecListener = null;
        this.LockRecListener = null;
    }

    @Override
    public boolean isBleEnabled() {
        // Returns false instead of throwing when install has not run.
        return mBle != null && mBle.adapterEnabled();
    }

    @Override
    public void openBLE(Activity activity, boolean withDialog, BleCommonListener bleOpenBleListener) {
        this.setBleOpenBleListener(bleOpenBleListener);
        // mBle is used without a null check, and on this path bleOpenBleListener.onSuccess is
        // called without one too, so install must have run and the listener must be non-null.
        if (mBle.adapterEnabled()) {
            BleLog.i("bluetooth already enabled!");
            bleOpenBleListener.onSuccess();
            return;
        }
        if (withDialog) {
            // The user's choice is delivered to the activity's onActivityResult with request code
            // 1416; this method does not handle it.
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBluetoothIntent, 1416);
        } else {
            // Asks the adapter to turn on without user interaction; nothing here waits for the
            // result.
            mBle.enableBLE();
        }
    }

    @Override
    public void scan(String macAddress, BleCommonListener bleScanListener) {
        // A null listener or an empty MAC returns without any callback, because there is nothing
        // to report to.
        if (bleScanListener == null || TextUtils.isEmpty(macAddress)) {
            return;
        }
        // A BleEventLog entry is recorded in both cases. When Bluetooth is off, the scan fails at
        // once with NOT_READY_FOR_CONN_MSG and nothing else happens.
        if (isBleEnabled()) {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS);
        } else {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS_FAILED);
            bleScanListener.onFail(FailResponse.NOT_READY_FOR_CONN_MSG);
            return;
        }
        // Already connected to this same MAC: reports success at once, with no scan and no timer.
        if (isConnected()) {
            if (macAddress.equals(mBle.getGivenMacAddr())) {
                bleScanListener.onSuccess();
                return;
            }
        }
        // Connected to a different device: disconnects it and marks the shared state NOT_CONNECTED
        // directly, so isConnected() reads false from here on.
        if (isConnected()) {
            disconnect(mBle.getGivenMacAddr());
            BleUtil.setConnectState(BleUtil.connState.NOT_CONNECTED);
        }
        setBleScanListener(bleScanListener);
        BleLog.d("scanWithMac， address = " + macAddress);
        // The target MAC and the connect-with-MAC flag are put on mBle before startScan, so they
        // are in place when the scan starts.
        mBle.setGivenMacAddr(macAddress);
        mBle.setConnWithMac(true);
        mBle.startScan();
        // The timer gets getConnTimeOut(): 3 in the OTA restart states, 0 otherwise. It is typed
        // SCAN and started with its default duration.
        setScanTimer(new CmdTimer(getConnTimeOut(), bleScanListener).setTimerType(TimerType.SCAN));
        getScanTimer().startTimer();
    }

    @Override
    public void scan(String macAddress, int timeOut, BleCommonListener bleScanListener) {
        if (bleScanListener == null || TextUtils.isEmpty(macAddress)) {
            return;
        }
        if (isBleEnabled()) {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS);
        } else {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS_FAILED);
            bleScanListener.onFail(FailResponse.NOT_READY_FOR_CONN_MSG);
            return;
        }
        if (isConnected()) {
            if (macAddress.equals(mBle.getGivenMacAddr())) {
                // Logged only on this path, where the wanted device is already connected.
                BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.SCAN_FOUND_FIRST_DEVICE);
                bleScanListener.onSuccess();
                return;
            }
        }
        if (isConnected()) {
            disconnect(mBle.getGivenMacAddr());
            BleUtil.setConnectState(BleUtil.connState.NOT_CONNECTED);
        }
        setBleScanListener(bleScanListener);
        BleLog.d("scanWithMac， address = " + macAddress);
        mBle.setGivenMacAddr(macAddress);
        mBle.setConnWithMac(true);
        mBle.startScan();
        setScanTimer(new CmdTimer(getConnTimeOut(), bleScanListener).setTimerType(TimerType.SCAN));
        // The caller's timeOut is given to startTimer, while the constructor still receives
        // getConnTimeOut().
        getScanTimer().startTimer(timeOut);
    }

    @Override
    public void connectWithMac(String macAddress, BleConnMacListener bleConnMacListener) {
        // Also updates bleConnMacListener4Ota when mBle is in the NORMAL state.
        setBleConnMacListener(bleConnMacListener);
        if (!isConnected()) {
            mBle.connect(macAddress);
        } else {
            if (bleConnMacListener != null) {
                bleConnMacListener.onSuccess();
            }
        }
    }

    @Override
    public void connectWithId(String shortId, BleConnIdListener bleConnIdListener) {
        // BleUtil.readyForConnectId receives both the ID and the listener; a false result ends the
        // call here.
        if (!BleUtil.readyForConnectId(shortId, bleConnIdListener)) {
            return;
        }
        setBleConnIdListener(bleConnIdListener);
        if (!isConnected()) {
            mBle.connectWithId(shortId);
            setConnTimer(new CmdTimer(getConnTimeOut(), bleConnIdListener));
            getConnTimer().startTimer();
        }
    }

    /**
     * Example: in state OTA_PRE_SEND_RESTART or OTA_POST_SEND_RESTART this returns 3; in any other
     * state it returns 0. How CmdTimer treats 0 is decided inside CmdTimer.
     */
    private int getConnTimeOut() {
        if (mBle.getBleState() == BleState.OTA_PRE_SEND_RESTART || mBle.getBleState() == BleState.OTA_POST_SEND_RESTART) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void disconnect(String macAddress) {
        mBle.disconnect(macAddress);
    }

    @Override
    public boolean isConnected() {
        // Reads the connect state that BleUtil keeps, which scan and clear set through
        // BleUtil.setConnectState.
        return BleUtil.isConnected();
    }

    @Override
    public void reqAuthRandomNum(String macAddress, BleCmdListener<AuthRandResp> reqAuthRandListener) {
        if(!BleUtil.readyForAuth(macAddress)){
            return;
        }
        this.setReqAuthRandListener(reqAuthRandListener);
        // One-byte request 0x01 written to the auth command characteristic.
        byte[] value = new byte[]{0x01};
        BleLog.i("Authentication 请求随机数 --->");
        BleLog.d("Authentication 请求随机数, 发出 byte[] value = " + BleUtil.parseByte2HexStr(value));
        if (gattProfile.getAuthCmdCharacteristic() != null) {
            gattProfile.getAuthCmdCharacteristic().setValue(value);
            mBle.requestWriteCharacteristic(macAddress, gattProfile.getAuthCmdCharacteristic());
            setAuthRandTimer(new CmdTimer(2, reqAuthRandListener));
            getAuthRandTimer().startTimer();
        } else {
            BleLog.e("authCmdCharacteristic not initialized yet!");
        }
    }

    @Override
    public void sendAuthChallenge(String macAddress, String cd, BleCmdListener<AuthChallengeResp> authChallengeListener) {
        if(!BleUtil.readyForAuth(macAddress)){
            return;
        }
        this.setAuthChallengeListener(authChallengeListener);
        BleLog.i("Authentication 请求挑战 --->");
        if (gattProfile.getAuthCmdCharacteristic() != null) {
            byte[] cdByte = BleUtil.parseHexStr2Byte(cd);
            byte[] value = new byte[17];
            value[0] = 0x03;
            if (cdByte != null) {
                // Copies exactly 16 bytes, so cd must decode to at least 16 bytes (32 hex
                // characters). Fewer makes arraycopy throw IndexOutOfBoundsException, and extra
                // bytes are left out.
                System.arraycopy(cdByte, 0, value, 1, 16);
            }
            BleLog.d("Authentication 挑战数据 = " + BleUtil.parseByte2HexStr(value));
            gattProfile.getAuthCmdCharacteristic().setValue(value);
            mBle.requestWriteCharacteristic(macAddress, gattProfile.getAuthCmdCharacteristic());
            setAuthChallengeTimer(new CmdTimer(2, authChallengeListener));
            getAuthChallengeTimer().startTimer();
        } else {
            BleLog.e("authCmdCharacteristic not initialized yet!");
        }
    }

    @Override
    public void enableTx(String macAddress, BleCmdListener<TxRecType> txRecListener) {
        if(!BleUtil.readyForCmd(macAddress, txRecListener)){
            return;
        }
        this.setTxRecListener(txRecListener);
        BleLog.i("enableTx, 开始唤醒锁!");

        gattProfile.initUartService();
    }

    @Override
    public void sendRxData(String macAddress, String rxData, BleCmdListener<TxRecType> txRecListener) {
        if(!BleUtil.readyForCmd(macAddress, txRecListener)){
            return;
        }
        this.setTxRecListener(txRecListener);
        BleLog.i("发出透传数据 --->  value = " + rxData);
        // Example: a first call yields 3 packets and sends index 0, leaving the index at 1. A
        // second call arriving while 1 < 3 appends its packets, making 6, and sends nothing
        // itself.
        if (rxData3Parts == null || rxData3Parts.size() == sendRxDataIndex) {
            BleLog.i("发出透传数据 --->  之前的数据全发送完毕了！");
            rxData3Parts = BleUtil.getBTDataList(rxData);
            sendRxDataIndex = 0;
            sendSingleRxData(macAddress);
            // The RX timer starts only when a new queue begins, not when packets are appended to a
            // pending one.
            CmdTimer timer = new CmdTimer(2, txRecListener);
            timer.setTimerType(TimerType.RX);
            setRxTimer(timer);
            getRxTimer().startTimer();
        } else {
            BleLog.i("发出透传数据 --->  之前的数据未全部发送，数据包进入队列");
            // Appended packets start no timer, but setTxRecListener above has already replaced the
            // listener with this caller's.
            rxData3Parts.addAll(BleUtil.getBTDataList(rxData));
        }
    }

    @Override
    public void sendRxDataForResponse(String macAddress, String rxData, BleCmdListener<TxRecType> txRecListener){
        if(!BleUtil.readyForCmd(macAddress, txRecListener)){
            return;
        }
        sendRxData(macAddress, rxData, txRecListener);
        CmdTimer timer = new CmdTimer(2, txRecListener);
        timer.setTimerType(TimerType.TX);
        // The callback given to the timer clears the receiver's collected upload list, so data
        // gathered for this exchange is discarded when the timer calls it.
        timer.setCommonListener(() -> {
            if(bleReceiver != null) {
                bleReceiver.clearUploadBTDataList();
            }
        });
        setTxTimer(timer);
        getTxTimer().startTimer();
    }

    @Override
    public void waitForLockData(BleCmdListener<TxRecType> txRecListener) {
        this.setLockRecListener(txRecListener);
        BleLog.i("等待关锁指令");
    }

    /**
     * Package-private. Precondition: sendRxDataIndex < rxData3Parts.size(), otherwise get throws
     * IndexOutOfBoundsException. Within this class only sendRxData calls it.
     */
    void sendSingleRxData(String macAddress) {
        // Post-increment takes the current packet and advances the index before the characteristic
        // check, so the packet counts as sent even when no write happens.
        byte[] rxData = rxData3Parts.get(sendRxDataIndex++);
        if (gattProfile != null && gattProfile.getRxCharacteristic() != null) {
            gattProfile.getRxCharacteristic().setValue(rxData);
            mBle.requestWriteCharacteristic(macAddress, gattProfile.getRxCharacteristic());
            // The packet number in the log is 1-based because the index has already advanced.
            // Example: the first of 3 packets logs as packet 1.
            BleLog.i("Rx 一共 " + rxData3Parts.size() + "包 ---> 发送 Rx 第 " + sendRxDataIndex + " 包! rxData = " + BleUtil.parseByte2HexStr(rxData));
        }
    }

    @Override
    public void getLog(LogType logType, String macAddress, BleCmdListener<RuntimeLog> getLogListener) {
        if(!BleUtil.readyForCmd(macAddress, getLogListener)){
            return;
        }
        this.setGetLogListener(getLogListener);
        // The log service must be set up before getLogSourceCharacteristic is used.
        gattProfile.initLogService();
        // The (byte) cast keeps only the low 8 bits of the log type value.
        byte[] value = new byte[]{(byte) logType.getLogType()};
        BleLog.i("请求Log --->  value = " + BleUtil.parseByte2HexStr(value));
        gattProfile.getLogSourceCharacteristic().setValue(value);
        mBle.requestWriteCharacteristic(macAddress, gattProfile.getLogSourceCharacteristic());
        setGetLogTimer(new CmdTimer(2, getLogListener));
        getGetLogTimer().startTimer();
    }

    @Override
    public void getLockCurTime(String macAddress, BleCmdListener<LockTime> timeListener) {
        if(!BleUtil.readyForCmd(macAddress, timeListener)){
            return;
        }
        this.setTimeListener(timeListener);
        // false sets up the time service for reading; syncLockCurTime passes true before writing.
        gattProfile.initTimeService(false);
        BleLog.i("请求锁时间 --->");
        mBle.requestReadCharacteristic(macAddress, gattProfile.getCurTimeCharacteristic());
        // Read requests use a timer of 1; write requests in this class use 2.
        setTimeTimer(new CmdTimer(1, timeListener));
        getTimeTimer().startTimer();
    }

    @Override
    public void syncLockCurTime(String macAddress, BleCmdListener<LockTime> timeListener) {
        // Takes the current time from BleUtil.getCurTimeByte() at the moment of the call.
        this.syncLockCurTime(macAddress, BleUtil.getCurTimeByte(), timeListener);
    }

    @Override
    public void syncLockCurTime(String macAddress, byte[] curTime, BleCmdListener<LockTime> timeListener) {
        if(!BleUtil.readyForCmd(macAddress, timeListener)){
            return;
        }
        this.setTimeListener(timeListener);
        gattProfile.initTimeService(true);
        // The caller's bytes are written as given, with no length or content check.
        gattProfile.getCurTimeCharacteristic().setValue(curTime);
        BleLog.i("请求设置锁时间 ---> " + BleUtil.parseByte2HexStr(curTime));
        mBle.requestWriteCharacteristic(macAddress, gattProfile.getCurTimeCharacteristic());
        setTimeTimer(new CmdTimer(2, timeListener));
        getTimeTimer().startTimer();
    }

    @Override
    public void readLockInfo(String macAddress, BleCmdListener<LockInfo> readLockInfoListener) {
        if(!BleUtil.readyForCmd(macAddress, readLockInfoListener)){
            return;
        }
        BleLog.i("请求锁信息 --->");
        this.setReadLockInfoListener(readLockInfoListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getLockInfoCharacteristic());
        setReadLockInfoTimer(new CmdTimer(1, readLockInfoListener));
        getReadLockInfoTimer().startTimer();
    }

    @Override
    public void readBatteryInfo(String macAddress, BleCmdListener<BatteryInfo> readBatteryInfoListener) {
        if(!BleUtil.readyForCmd(macAddress, readBatteryInfoListener)){
            return;
        }
        BleLog.i("请求电池信息 --->");
        this.setReadBatteryInfoListener(readBatteryInfoListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getBatteryInfoCharacteristic());
        setReadBatteryInfoTimer(new CmdTimer(1, readBatteryInfoListener));
        getReadBatteryInfoTimer().startTimer();
    }

    @Override
    public void readBleInfo(String macAddress, BleCmdListener<BleInfo> readBleInfoListener) {
        if(!BleUtil.readyForCmd(macAddress, readBleInfoListener)){
            return;
        }
        BleLog.i("请求BLE信息 --->");
        this.setReadBleInfoListener(readBleInfoListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getBleInfoCharacteristic());
        setReadBleInfoTimer(new CmdTimer(1, readBleInfoListener));
        getReadBleInfoTimer().startTimer();
    }

    @Override
    public void readRomInfo(String macAddress, BleCmdListener<RomInfo> readRomInfoListener) {
        if(!BleUtil.readyForCmd(macAddress, readRomInfoListener)){
            return;
        }
        BleLog.i("请求Rom信息 --->");
        this.setReadRomInfoListener(readRomInfoListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getRomInfoCharacteristic());
        setReadRomInfoTimer(new CmdTimer(1, readRomInfoListener));
        getReadRomInfoTimer().startTimer();
    }

    @Override
    public void readHwIdInfo(String macAddress, BleCmdListener<HwIdInfo> readHwIdListener) {
        if(!BleUtil.readyForCmd(macAddress, readHwIdListener)){
            return;
        }
        BleLog.i("请求Hardware Id信息 --->");
        this.setReadHwIdListener(readHwIdListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getHwIdCharacteristic());
        setReadHwIdTimer(new CmdTimer(1, readHwIdListener));
        getReadHwIdTimer().startTimer();
    }

    @Override
    public void readDeviceIdInfo(String macAddress, BleCmdListener<DeviceIdInfo> readDeviceIdListener) {
        if(!BleUtil.readyForCmd(macAddress, readDeviceIdListener)){
            return;
        }
        BleLog.i("请求Device Id信息 --->");
        this.setReadDeviceIdListener(readDeviceIdListener);
        mBle.requestReadCharacteristic(macAddress, gattProfile.getDeviceIdCharacteristic());
        setReadDeviceIdTimer(new CmdTimer(1, readDeviceIdListener));
        getReadDeviceIdTimer().startTimer();
    }

    @Override
    public void opLock(OpType opType, String macAddress, BleCmdListener<OpResponse> opListener) {
        if(!BleUtil.readyForCmd(macAddress, opListener)){
            return;
        }
        this.setOpListener(opListener);
        gattProfile.initOpService();
        // Three-byte frame: 0x40, 0x02, then the op type plus one. Example: an op type of 0 gives
        // a third byte of 0x01, and 1 gives 0x02.
        byte[] value = new byte[]{(byte) 0x40, (byte) 0x02, (byte) (opType.getOpType() + 1)};
        BleLog.i("请求操作锁 --->  value = " + BleUtil.parseByte2HexStr(value));
        gattProfile.getOpCmdCharacteristic().setValue(value);
        mBle.requestWriteCharacteristic(macAddress, gattProfile.getOpCmdCharacteristic());
        setOpTimer(new CmdTimer(2, opListener));
        getOpTimer().startTimer();
    }

    @Override
    public void reqCalibrate(String macAddress, BleCmdListener<CalibrateResponse> calibrateListener) {
        if(!BleUtil.readyForCmd(macAddress, calibrateListener)){
            return;
        }
        this.setCalibrateListener(calibrateListener);
        gattProfile.initCalibrateService();
        // Fixed two-byte request; nothing from the caller goes into it.
        byte[] value = new byte[]{(byte) 0x01, (byte) 0x10};
        BleLog.i("请求锁Calibrate --->  value = " + BleUtil.parseByte2HexStr(value));
        gattProfile.getCalibrateCmdCharacteristic().setValue(value);
        mBle.requestWriteCharacteristic(macAddress, gattProfile.getCalibrateCmdCharacteristic());
        setCalibrateTimer(new CmdTimer(2, calibrateListener));
        getCalibrateTimer().startTimer();
    }

    @Override
    public List<ScanForBikeInfo> getScanList() {
        return mBle == null ? null : mBle.getScanList();
    }

    @Override
    public Map<String, ScanForBikeInfo> getScanMap() {
        return mBle == null ? null : mBle.getScanMap();
    }

    @Override
    public Map<String, String> getScanStrList() {
        return mBle == null ? null : mBle.getScanStrList();
    }

    @Override
    public void startOTA(String macAddress, OtaInfo otaInfo, BleOTAListener otaListener) {
        if(!BleUtil.readyForCmd(macAddress, otaListener)){
            return;
        }
        this.setOtaListener(otaListener);
        // Stored before validation, so an invalid version stays in latestOtaVersion after the
        // failure.
        latestOtaVersion = otaInfo.getLatestVersion();
        if (!BleUtil.isValidVersion(latestOtaVersion)) {
            BleLog.e("startOTA! But receive invalid latestOtaVersion! latestOtaVersion = " + latestOtaVersion);
            this.otaListener.onFail(FailResponse.OTA_INVALID_OTA_VERSION_MSG);
            return;
        }
        // On the PATH branch, loadOTAFile fills mFileBuffer and totalSeqNum; on the rom branch
        // they are set right here.
        if (otaInfo.getRomType() == OtaInfo.RomType.PATH) {
            if (!isValidPath(otaInfo.getOtaFilePath()))
                return;
        } else {
            if (!isValidRom(otaInfo.getOtaRom()))
                return;
            mFileBuffer = otaInfo.getOtaRom();
            setTotalSeqNum(mFileBuffer);
            BleLog.i("OTA 总包数 totalSeqNum = " + totalSeqNum);
        }
        gattProfile.initOTAService();
        startOTA(macAddress, latestOtaVersion);
    }

    /**
     * Uses two failure messages, one for a path that fails BleUtil.isValidPath and one for a file
     * that will not load. Both are reported through otaListener.
     */
    private boolean isValidPath(String otaFilePath) {
        if (!BleUtil.isValidPath(otaFilePath)) {
            BleLog.e("startOTA! But receive invalid otaFilePath! otaFilePath = " + otaFilePath);
            otaListener.onFail(FailResponse.OTA_INVALID_FILEPATH_MSG);
            return false;
        } else {
            boolean loadOTAFileSuc = loadOTAFile(otaFilePath);
            if (!loadOTAFileSuc) {
                BleLog.e("startOTA! But failed to load file from = " + otaFilePath);
                otaListener.onFail(FailResponse.OTA_LOAD_FILE_FAIL_MSG);
                return false;
            }
        }
        return true;
    }

    /**
     * A null or zero-length rom fails with OTA_OTA_INVALID_ROM_MSG.
     */
    private boolean isValidRom(byte[] rom) {
        if (rom == null || rom.length == 0) {
            BleLog.e("startOTA! But received invalid rom info!");
            otaListener.onFail(FailResponse.OTA_OTA_INVALID_ROM_MSG);
            return false;
        }
        return true;
    }

    private boolean loadOTAFile(String fileName) {
        InputStream in;
        try {
            File file = new File(fileName);
            in = new FileInputStream(file);

            // The buffer is sized from available() and filled by a single read.
            mFileBuffer = new byte[in.available()];
            int readLen = in.read(mFileBuffer, 0, mFileBuffer.length);
            // totalSeqNum is computed from the buffer length before the read result is checked.
            setTotalSeqNum(mFileBuffer);
            BleLog.i("OTA 总包数 totalSeqNum = " + totalSeqNum);
            in.close();
            // Success means read did not return -1. Example: an empty file gives a zero-length
            // buffer, read returns 0, the method returns true and totalSeqNum is 0.
            return readLen != -1;
        } catch (IOException e) {
            BleLog.e("File open failed: " + fileName + ". IOException e = " + e.getMessage());
        }

        return false;
    }

    /**
     * Ceiling division. Example: a length of 2×PAYLOAD_SIZE+1 gives 2 with remainder 1, so 3. A
     * length of exactly 2×PAYLOAD_SIZE gives 2 with remainder 0, so 2.
     */
    private void setTotalSeqNum(byte[] mFileBuffer) {
        int yu = mFileBuffer.length % OTAConfig.PAYLOAD_SIZE;
        this.totalSeqNum = mFileBuffer.length / OTAConfig.PAYLOAD_SIZE;
        this.totalSeqNum = yu == 0 ? totalSeqNum : totalSeqNum + 1;
    }

    /**
     * Precondition: initOTAService has run, as the public startOTA makes sure. Clearing pauseOTA
     * first stops an earlier pauseOTA call from carrying into this run.
     */
    private void startOTA(String macAddress, String latestOtaVersion) {
        OTAConfig.pauseOTA = false;
        byte[] otaVer = getOtaVerBytes(latestOtaVersion);
        // Eight-byte OTA request: 0x01, the three version bytes, then fixed bytes. Example:
        // "1.1.2" puts the bytes from 1, 1 and 2 in positions 1 to 3.
        byte[] ota_req = new byte[]{(byte) 0x01, otaVer[0], otaVer[1], otaVer[2], (byte) 0xFF, (byte) 0xFF, (byte) 0x01, (byte) 0xFD};
        BleLog.i("OTA第一步：OTA REQ --->  ota_req = " + BleUtil.parseByte2HexStr(ota_req));
        gattProfile.getOtaCmdCharacteristic().setValue(ota_req);
        mBle.requestWriteCharacteristic(macAddress, gattProfile.getOtaCmdCharacteristic());
        setOtaTimer(new CmdTimer(2, getOtaListener()));
        getOtaTimer().startTimer();
    }

    /**
     * Needs at least three dot-separated parts, or split[2] throws; the public startOTA checks
     * isValidVersion first. Example: "1.1.2" splits to ["1","1","2"], and any parts after the
     * third are left out.
     */
    private byte[] getOtaVerBytes(String latestOtaVersion) {
        byte[] otaVerBytes = new byte[3];
        String[] split = latestOtaVersion.split("\\.");
        otaVerBytes[0] = BleUtil.intTo1ByteArray(split[0]);
        otaVerBytes[1] = BleUtil.intTo1ByteArray(split[1]);
        otaVerBytes[2] = BleUtil.intTo1ByteArray(split[2]);
        return otaVerBytes;
    }

    @Override
    public void pauseOTA() {
        BleLog.i("pause OTA ...");
        OTAConfig.pauseOTA = true;
    }

    @Override
    public void uninstall() {
        BleLog.i("BLE unInstalling...");
        // context is null if install never ran, so the unregister step is skipped then.
        if (context != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(bleReceiver);
        }
        if (mBle != null && mBle.adapterEnabled()) {
            mBle.disconnect(mBle.getGivenMacAddr());
            // BleUtil.isBleAlreadyOpened is true when install found Bluetooth already on, in which
            // case the adapter is left on.
            if (!BleUtil.isBleAlreadyOpened()) {
                mBle.disableBLE();
            }
        }
        clear();
        BleEventLog.getLogEvent().onComplete();
        BleEventLog.clear();
    }

    /**
     * Resets the shared BleUtil flags and drops mBle and instance. The next getInstance builds a
     * new object, while any old reference keeps its stale listeners and timers.
     */
    private void clear() {
        BleUtil.setBleEnabled(false);
        BleUtil.setConnectState(BleUtil.connState.NOT_CONNECTED);
        BleUtil.setAuthed(false);
        this.mBle = null;
        instance = null;
    }

    /**
     * Null before install and after uninstall.
     */
    public AndroidBle getmBle() {
        return mBle;
    }

    public void setmBle(AndroidBle mBle) {
        this.mBle = mBle;
    }

    public GattProfile getGattProfile() {
        return gattProfile;
    }

    public void setGattProfile(GattProfile gattProfile) {
        this.gattProfile = gattProfile;
    }

    public List<byte[]> getRxData3Parts() {
        return rxData3Parts;
    }

    public void setRxData3Parts(List<byte[]> rxData3Parts) {
        this.rxData3Parts = rxData3Parts;
    }

    public int getSendRxDataIndex() {
        return sendRxDataIndex;
    }

    public void setSendRxDataIndex(int sendRxDataIndex) {
        this.sendRxDataIndex = sendRxDataIndex;
    }

    public BleCommonListener getBleOpenBleListener() {
        return bleOpenBleListener;
    }

    public void setBleOpenBleListener(BleCommonListener bleCommonListener) {
        this.bleOpenBleListener = bleCommonListener;
    }

    public BleConnMacListener getBleConnMacListener() {
        return bleConnMacListener;
    }

    /**
     * Uses mBle without a null check, so install must have run. Outside the NORMAL state only the
     * main listener changes, and the OTA copy keeps the earlier one.
     */
    public void setBleConnMacListener(BleConnMacListener bleConnMacListener) {
        this.bleConnMacListener = bleConnMacListener;
        if (mBle.getBleState() == BleState.NORMAL) {
            setBleConnMacListener4Ota(bleConnMacListener);
        }
    }

    public BleConnMacListener getBleConnMacListener4Ota() {
        return bleConnMacListener4Ota;
    }

    public void setBleConnMacListener4Ota(BleConnMacListener bleConnMacListener4Ota) {
        this.bleConnMacListener4Ota = bleConnMacListener4Ota;
    }

    public BleConnIdListener getBleConnIdListener() {
        return bleConnIdListener;
    }

    public void setBleConnIdListener(BleConnIdListener bleConnIdListener) {
        this.bleConnIdListener = bleConnIdListener;
    }

    public BleCmdListener<AuthRandResp> getReqAuthRandListener() {
        return reqAuthRandListener;
    }

    public void setReqAuthRandListener(BleCmdListener<AuthRandResp> reqAuthRandListener) {
        this.reqAuthRandListener = reqAuthRandListener;
    }

    public BleCmdListener<AuthChallengeResp> getAuthChallengeListener() {
        return authChallengeListener;
    }

    public void setAuthChallengeListener(BleCmdListener<AuthChallengeResp> authChallengeListener) {
        this.authChallengeListener = authChallengeListener;
    }

    /**
     * Shared by enableTx, sendRxData and sendRxDataForResponse; the most recent call's listener
     * replaces any earlier one.
     */
    public BleCmdListener<TxRecType> getTxRecListener() {
        return TxRecListener;
    }

    public void setTxRecListener(BleCmdListener<TxRecType> txRecListener) {
        TxRecListener = txRecListener;
    }

    public BleCmdListener<RuntimeLog> getGetLogListener() {
        return getLogListener;
    }

    public void setGetLogListener(BleCmdListener<RuntimeLog> getLogListener) {
        this.getLogListener = getLogListener;
    }

    public BleCmdListener<LockTime> getTimeListener() {
        return timeListener;
    }

    public void setTimeListener(BleCmdListener<LockTime> timeListener) {
        this.timeListener = timeListener;
    }

    public void setReadLockInfoListener(BleCmdListener<LockInfo> readLockInfoListener) {
        this.readLockInfoListener = readLockInfoListener;
    }

    /**
     * Set only by waitForLockData and cleared by clearListener.
     */
    public BleCmdListener<TxRecType> getLockRecListener() {
        return LockRecListener;
    }

    public void setLockRecListener(BleCmdListener<TxRecType> lockRecListener) {
        LockRecListener = lockRecListener;
    }

    public BleCmdListener<LockInfo> getReadLockInfoListener() {
        return readLockInfoListener;
    }

    public BleCmdListener<BatteryInfo> getReadBatteryInfoListener() {
        return readBatteryInfoListener;
    }

    public void setReadBatteryInfoListener(BleCmdListener<BatteryInfo> readBatteryInfoListener) {
        this.readBatteryInfoListener = readBatteryInfoListener;
    }

    public BleCmdListener<BleInfo> getReadBleInfoListener() {
        return readBleInfoListener;
    }

    public void setReadBleInfoListener(BleCmdListener<BleInfo> readBleInfoListener) {
        this.readBleInfoListener = readBleInfoListener;
    }

    public BleCmdListener<RomInfo> getReadRomInfoListener() {
        return readRomInfoListener;
    }

    public void setReadRomInfoListener(BleCmdListener<RomInfo> readRomInfoListener) {
        this.readRomInfoListener = readRomInfoListener;
    }

    public BleCmdListener<HwIdInfo> getReadHwIdListener() {
        return readHwIdListener;
    }

    public void setReadHwIdListener(BleCmdListener<HwIdInfo> readHwIdListener) {
        this.readHwIdListener = readHwIdListener;
    }

    public BleCmdListener<DeviceIdInfo> getReadDeviceIdListener() {
        return readDeviceIdListener;
    }

    public void setReadDeviceIdListener(BleCmdListener<DeviceIdInfo> readDeviceIdListener) {
        this.readDeviceIdListener = readDeviceIdListener;
    }

    public BleCmdListener<OpResponse> getOpListener() {
        return opListener;
    }

    public void setOpListener(BleCmdListener<OpResponse> opListener) {
        this.opListener = opListener;
    }

    public BleCmdListener<CalibrateResponse> getCalibrateListener() {
        return calibrateListener;
    }

    public void setCalibrateListener(BleCmdListener<CalibrateResponse> calibrateListener) {
        this.calibrateListener = calibrateListener;
    }

    public BleOTAListener getOtaListener() {
        return otaListener;
    }

    public void setOtaListener(BleOTAListener otaListener) {
        this.otaListener = otaListener;
    }

    /**
     * Null until startOTA loads a file or takes a rom array.
     */
    public byte[] getmFileBuffer() {
        return mFileBuffer;
    }

    public int getTotalSeqNum() {
        // Rounds up to a multiple of 4 without changing the field. Example: 5 becomes 8, 8 stays
        // 8, and 0 stays 0.
        return totalSeqNum % 4 == 0 ? totalSeqNum : totalSeqNum + (4 - totalSeqNum % 4);
    }

    /**
     * Set only by connectWithId when it starts a connection.
     */
    public CmdTimer getConnTimer() {
        return connTimer;
    }

    public void setConnTimer(CmdTimer connTimer) {
        this.connTimer = connTimer;
    }

    /**
     * Set only by sendRxDataForResponse.
     */
    public CmdTimer getTxTimer() {
        return txTimer;
    }

    public void setTxTimer(CmdTimer txTimer) {
        this.txTimer = txTimer;
    }

    /**
     * Replaced only when sendRxData starts a new queue.
     */
    public CmdTimer getRxTimer() {
        return rxTimer;
    }

    public void setRxTimer(CmdTimer rxTimer) {
        this.rxTimer = rxTimer;
    }

    public CmdTimer getGetLogTimer() {
        return getLogTimer;
    }

    public void setGetLogTimer(CmdTimer getLogTimer) {
        this.getLogTimer = getLogTimer;
    }

    public CmdTimer getTimeTimer() {
        return timeTimer;
    }

    public void setTimeTimer(CmdTimer timeTimer) {
        this.timeTimer = timeTimer;
    }

    public CmdTimer getReadLockInfoTimer() {
        return readLockInfoTimer;
    }

    public void setReadLockInfoTimer(CmdTimer readLockInfoTimer) {
        this.readLockInfoTimer = readLockInfoTimer;
    }

    public CmdTimer getReadBatteryInfoTimer() {
        return readBatteryInfoTimer;
    }

    public void setReadBatteryInfoTimer(CmdTimer readBatteryInfoTimer) {
        this.readBatteryInfoTimer = readBatteryInfoTimer;
    }

    public CmdTimer getReadBleInfoTimer() {
        return readBleInfoTimer;
    }

    public void setReadBleInfoTimer(CmdTimer readBleInfoTimer) {
        this.readBleInfoTimer = readBleInfoTimer;
    }

    public CmdTimer getReadRomInfoTimer() {
        return readRomInfoTimer;
    }

    public void setReadRomInfoTimer(CmdTimer readRomInfoTimer) {
        this.readRomInfoTimer = readRomInfoTimer;
    }

    public CmdTimer getReadHwIdTimer() {
        return readHwIdTimer;
    }

    public void setReadHwIdTimer(CmdTimer readHwIdTimer) {
        this.readHwIdTimer = readHwIdTimer;
    }

    public CmdTimer getReadDeviceIdTimer() {
        return readDeviceIdTimer;
    }

    public void setReadDeviceIdTimer(CmdTimer readDeviceIdTimer) {
        this.readDeviceIdTimer = readDeviceIdTimer;
    }

    public CmdTimer getOpTimer() {
        return opTimer;
    }

    public void setOpTimer(CmdTimer opTimer) {
        this.opTimer = opTimer;
    }

    public CmdTimer getCalibrateTimer() {
        return calibrateTimer;
    }

    public void setCalibrateTimer(CmdTimer calibrateTimer) {
        this.calibrateTimer = calibrateTimer;
    }

    public CmdTimer getAuthRandTimer() {
        return authRandTimer;
    }

    public void setAuthRandTimer(CmdTimer authRandTimer) {
        this.authRandTimer = authRandTimer;
    }

    public CmdTimer getAuthChallengeTimer() {
        return authChallengeTimer;
    }

    public void setAuthChallengeTimer(CmdTimer authChallengeTimer) {
        this.authChallengeTimer = authChallengeTimer;
    }

    /**
     * Replaced on each private startOTA call, with the OTA listener as its target.
     */
    public CmdTimer getOtaTimer() {
        return otaTimer;
    }

    public void setOtaTimer(CmdTimer otaTimer) {
        this.otaTimer = otaTimer;
    }

    /**
     * Holds the version from the last public startOTA call, even one that failed validation.
     */
    public String getLatestOtaVersion() {
        return latestOtaVersion;
    }

    public void setLatestOtaVersion(String latestOtaVersion) {
        this.latestOtaVersion = latestOtaVersion;
    }

    public BleCommonListener getBleScanListener() {
        return bleScanListener;
    }

    /**
     * scan replaces this listener, and clearListener nulls it on a repeated install.
     */
    public void setBleScanListener(BleCommonListener bleScanListener) {
        this.bleScanListener = bleScanListener;
    }

    public CmdTimer getScanTimer() {
        return scanTimer;
    }

    /**
     * Each scan call replaces this timer with a new SCAN-typed one.
     */
    public void setScanTimer(CmdTimer scanTimer) {
        this.scanTimer = scanTimer;
    }

}
