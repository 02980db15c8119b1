/*
 * Exposes the BLE SDK as static methods that each pass their arguments to one shared
 * ZallerexBleService, so scanning, connecting, raw hex sends, record reads, lock operations,
 * calibration and OTA all go through that single instance. Results come back through the listener
 * passed in rather than as return values, apart from isBleEnabled, isConnected and the three scan
 * getters. Log events are the one exception to the forwarding: they come from BleEventLog's
 * stream, not from the service.
 */
package com.zallerex.blesdk;

import android.app.Activity;
import android.content.Context;

import com.zallerex.blesdk.api.ZallerexBleService;
import com.zallerex.blesdk.callback.BleCmdListener;
import com.zallerex.blesdk.callback.BleCommonListener;
import com.zallerex.blesdk.callback.BleOTAListener;
import com.zallerex.blesdk.callback.conn.BleConnIdListener;
import com.zallerex.blesdk.callback.conn.BleConnMacListener;
import com.zallerex.blesdk.common.LogType;
import com.zallerex.blesdk.common.OpType;
import com.zallerex.blesdk.common.OtaInfo;
import com.zallerex.blesdk.common.TxRecType;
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
import com.zallerex.blesdk.impl.ZallerexBle;
import com.zallerex.blesdk.log.BleEventLog;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

/**
 * Static facade over ZallerexBleService; install must run first, because every method except the
 * three scan getters dereferences the service without a null check.
 */
public class ZallerexBleManager {

    /**
     * Null until the first install call; every forwarding method reads it, and only the three scan
     * getters check it for null.
     */
    private static ZallerexBleService zallerexBLEService;

    /**
     * 初始化BLE SDK
     *
     * @param context        上下文
     * @param autoOpenBle    是否自动打开蓝牙
     * @param bleCommonListener    初始化状态监听
     */
    public static void install(Context context, boolean autoOpenBle, BleCommonListener bleCommonListener) {

        // The service instance is replaced on every install call, so later calls go to whatever
        // ZallerexBle.getInstance returns at that time.
        zallerexBLEService = ZallerexBle.getInstance();
        zallerexBLEService.install(context, autoOpenBle, bleCommonListener);
    }

    /**
     * 检测手机蓝牙是否开启
     */
    public static boolean isBleEnabled() {
        // The answer comes from the service; BleUtil keeps its own static bleEnabled flag, which
        // this facade does not read.
        return zallerexBLEService.isBleEnabled();
    }

    /**
     * 如果手机蓝牙未开启，可调用此方法打开BLE
     */
    public static void openBLE(Activity activity, boolean force, BleCommonListener bleCommonListener) {

        zallerexBLEService.openBLE(activity, force, bleCommonListener);
    }

    /**
     * 搜索指定MAC设备
     *
     * @param bleScanListener 扫描结果在Callback中返回
     */
    public static void scan(String macAddress, BleCommonListener bleScanListener) {

        // Leaves the timeout to the service; use the overload below to pass one.
        zallerexBLEService.scan(macAddress, bleScanListener);
    }

    /**
     * 搜索指定MAC设备
     *
     * @param bleScanTimeOut  搜索超时时间
     * @param bleScanListener 扫描结果在Callback中返回
     */
    public static void scan(String macAddress, int bleScanTimeOut, BleCommonListener bleScanListener) {

        // bleScanTimeOut is passed on unchanged; its unit and the handling of zero or negative
        // values are decided inside the service.
        zallerexBLEService.scan(macAddress, bleScanTimeOut, bleScanListener);
    }

    /**
     * 连接设备
     *
     * @param bleConnMacListener 连接状态在Callback中返回
     */
    public static void connectWithMac(String macAddress, BleConnMacListener bleConnMacListener) {

        // Takes a MAC address, while connectWithId below takes a bike id; the two report through
        // different listener types.
        zallerexBLEService.connectWithMac(macAddress, bleConnMacListener);
    }

    /**
     * 连接设备
     */
    public static void connectWithId(String bikeId, BleConnIdListener bleConnIdListener) {

        zallerexBLEService.connectWithId(bikeId, bleConnIdListener);
    }

    /**
     * Disconnect
     */
    public static void disconnect(String macAddress) {

        // isConnected below takes no address, so unlike this call it cannot name which device it
        // refers to.
        zallerexBLEService.disconnect(macAddress);
    }

    /**
     * 检测设备是否连接
     */
    public static boolean isConnected() {

        return zallerexBLEService.isConnected();
    }

    public static void enableTx(String macAddress, BleCmdListener<TxRecType> bleCmdListener) {

        // Reports through a BleCmdListener typed with TxRecType, the same listener type used by
        // the raw send methods and waitForLockData.
        zallerexBLEService.enableTx(macAddress, bleCmdListener);
    }

    /**
     * 向锁发送数据， 无反馈
     *
     * @param macAddress     硬件mac地址
     * @param value          数据Hex 字符串
     * @param bleCmdListener 结果在Callback中返回
     */
    public static void sendRxData(String macAddress, String value, BleCmdListener<TxRecType> bleCmdListener) {

        zallerexBLEService.sendRxData(macAddress, value, bleCmdListener);
    }

    /**
     * 向锁发送数据，等待锁回复
     *
     * @param macAddress     硬件mac地址
     * @param value          数据Hex 字符串
     * @param bleCmdListener 结果在Callback中返回
     */
    public static void sendRxDataForResponse(String macAddress, String value, BleCmdListener<TxRecType> bleCmdListener) {

        zallerexBLEService.sendRxDataForResponse(macAddress, value, bleCmdListener);
    }

    /**
     * 锁主动给手机发数据，手机需要注册回调callback回调接收到的数据。
     */
    public static void waitForLockData(BleCmdListener<TxRecType> bleCmdListener) {

        // Takes no address, so the listener is not bound to a particular device at this level.
        zallerexBLEService.waitForLockData(bleCmdListener);
    }

    public static void subscribeLogEvent(Observer observer) {

        // Goes straight to BleEventLog without touching the service field, so it works before
        // install; the raw Observer type means events arrive untyped.
        BleEventLog.getLogEvent().subscribe(observer);
    }

    /**
     * 获取运行时BLE的日志
     */
    public static void getLog(LogType logType, String macAddress, BleCmdListener<RuntimeLog> bleCmdListener) {
        // logType selects which runtime log to fetch; the result comes back as a RuntimeLog.
        zallerexBLEService.getLog(logType, macAddress, bleCmdListener);
    }

    public static void getLockCurTime(String macAddress, BleCmdListener<LockTime> bleCmdListener) {
        // Unlike the syncLockCurTime overloads, it takes no time value from the caller.
        zallerexBLEService.getLockCurTime(macAddress, bleCmdListener);
    }

    public static void syncLockCurTime(String macAddress, BleCmdListener<LockTime> bleCmdListener) {
        // Leaves the time value to the service, unlike the overload below that takes
        // caller-supplied bytes.
        zallerexBLEService.syncLockCurTime(macAddress, bleCmdListener);
    }

    public static void syncLockCurTime(String macAddress, byte[] curTime, BleCmdListener<LockTime> bleCmdListener) {
        // curTime is handed over as the same array reference; BleUtil.getTimeByte(long) and
        // getCurTimeByte build 10-byte time arrays of little-endian year, month, day, hour,
        // minute, second and three fixed bytes.
        zallerexBLEService.syncLockCurTime(macAddress, curTime, bleCmdListener);
    }

    /**
     * Each read method from here on forwards the address and a listener typed with the record
     * class it returns, such as LockInfo or BatteryInfo.
     */
    public static void readLockInfo(String macAddress, BleCmdListener<LockInfo> bleCmdListener) {
        zallerexBLEService.readLockInfo(macAddress, bleCmdListener);
    }

    public static void readBatteryInfo(String macAddress, BleCmdListener<BatteryInfo> bleCmdListener) {
        zallerexBLEService.readBatteryInfo(macAddress, bleCmdListener);
    }

    public static void readBleInfo(String macAddress, BleCmdListener<BleInfo> bleCmdListener) {
        zallerexBLEService.readBleInfo(macAddress, bleCmdListener);
    }

    public static void readRomInfo(String macAddress, BleCmdListener<RomInfo> bleCmdListener) {
        zallerexBLEService.readRomInfo(macAddress, bleCmdListener);
    }

    public static void readHwIdInfo(String macAddress, BleCmdListener<HwIdInfo> bleCmdListener) {
        zallerexBLEService.readHwIdInfo(macAddress, bleCmdListener);
    }

    public static void readDeviceIdInfo(String macAddress, BleCmdListener<DeviceIdInfo> bleCmdListener) {
        zallerexBLEService.readDeviceIdInfo(macAddress, bleCmdListener);
    }

    public static void opLock(OpType opType, String macAddress, BleCmdListener<OpResponse> bleCmdListener) {
        // opType picks the operation; the outcome arrives as an OpResponse.
        zallerexBLEService.opLock(opType, macAddress, bleCmdListener);
    }

    public static void reqCalibrate(String macAddress, BleCmdListener<CalibrateResponse> bleCmdListener) {
        // The calibration result arrives as a CalibrateResponse in the listener.
        zallerexBLEService.reqCalibrate(macAddress, bleCmdListener);
    }

    public static void startOTA(String macAddress, OtaInfo otaInfo, BleOTAListener bleOTAListener) {
        // Progress and result go to a BleOTAListener rather than a BleCmdListener.
        zallerexBLEService.startOTA(macAddress, otaInfo, bleOTAListener);
    }

    public static void pauseOTA() {
        // Takes no address or listener, so which transfer it affects and how the pause is reported
        // are decided inside the service.
        zallerexBLEService.pauseOTA();
    }

    public static List<ScanForBikeInfo> getScanList() {
        // Returns null rather than throwing when install has not run, so callers must null-check
        // the result.
        return zallerexBLEService == null ? null : zallerexBLEService.getScanList();
    }

    public static Map<String, ScanForBikeInfo> getScanMap() {
        // Same null rule as getScanList; the map is keyed by String.
        return zallerexBLEService == null ? null : zallerexBLEService.getScanMap();
    }

    public static Map<String, String> getScanStrList() {
        // Same null rule; despite the name it returns a String-to-String map.
        return zallerexBLEService == null ? null : zallerexBLEService.getScanStrList();
    }

    /**
     * 退出时调用,注销服务
     */
    public static void uninstall() {

        // The field keeps its reference after this call, so the scan getters keep delegating to
        // the uninstalled instance instead of returning null.
        zallerexBLEService.uninstall();
    }
}
