/*
 * Runs one shared Bluetooth LE scan for as long as filters are registered, and passes each scan
 * result to the registered filters whose scan type matches the device. Filter changes and scan
 * callbacks are all posted onto one handler thread. Adding a filter cancels any pending delayed
 * stop and starts scanning. Removing the last filter schedules a stop six seconds later. Whenever
 * the adapter is missing or disabled, each registered filter gets onWorkStop, the list is cleared
 * and the running flag is reset.
 */
package com.zallerex.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zallerex.blescanner.data.BleAdvertData;
import com.zallerex.blescanner.data.BleScanData;
import com.zallerex.blescanner.data.IBeacon;
import com.zallerex.blescanner.data.ScanType;
import com.zallerex.blescanner.filter.IBleScanFilter;
import com.zallerex.blescanner.utils.BleScanImportantLog;
import com.zallerex.blesdk.common.BleLog;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙扫描管理中心,注意：
 * 所有方法都在同一个handler中执行,不需要考虑并发
 */
public class BleScanCenter {

  private Handler bluetoothHandler = null;
  private List<IBleScanFilter> filters = new Vector<>();
  /**
   * Holds a count of registered filters for each scan type; handleScan drops results whose type
   * has no key here, and the presence of the ZALLEREX or SPIKE key decides which advert parsers
   * run.
   */
  private Map<ScanType,Integer> scanTypeNum = new ConcurrentHashMap<>();
  private AtomicBoolean isScannerRunner = new AtomicBoolean(false);

  /**
   * The Bluetooth stack calls this on its own thread, so the work is posted to bluetoothHandler,
   * where handleScan reads the same list that addFilter and removeFilter change.
   */
  private BluetoothAdapter.LeScanCallback leScanCallback = (bluetoothDevice, i, bytes) -> bluetoothHandler
      .post(() -> handleScan(bluetoothDevice, i,bytes));

  private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

  /**
   * 延时停止扫描的任务
   */
  private final Runnable stopScanTask = () -> {
    // Checked again when the delay fires, so the stop is skipped if a filter was added in the
    // meantime.
    if (filters.size() == 0) {
      stopScan();
    }
  };

  private BleScanCenter() {
    HandlerThread handlerThread = new HandlerThread("BleScanCenter_Thread");
    handlerThread.setDaemon(true);
    handlerThread.start();
    bluetoothHandler = new Handler(handlerThread.getLooper());
  }

  /**
   * 使用静态内部类初始化唯一对象
   */
  private static class SingletonInstance {

    private static final BleScanCenter INSTANCE = new BleScanCenter();
  }

  public static BleScanCenter instance() {
    return SingletonInstance.INSTANCE;
  }

  public void addFilter(IBleScanFilter filter) {
    bluetoothHandler.post(() -> {
      if (filter == null) {
        return;
      }
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
        doOnBleCLose();
        return;
      }
      // A filter that is already registered is not added or counted again, but startScan still
      // runs and returns at once if a scan is active.
      if(!filters.contains(filter)){
        BleLog.d("!!!--BleScanCenter--添加filter(" + filter + ")!!!");
        BleScanImportantLog.getLogEvent()
                .onNext("---添加filter( " + filter.getClass().getSimpleName() + ")");
        /**
         * 中断停止扫描的任务
         */
        bluetoothHandler.removeCallbacks(stopScanTask);
        recordScanType(filter.scanType(),true);
        filters.add(filter);
      }
      startScan();
    });
  }

  public void removeFilter(IBleScanFilter filter) {
    bluetoothHandler.post(() -> {
      if (filter == null) {
        return;
      }
      if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
        doOnBleCLose();
        return;
      }
      if (filters.size() == 0) {
        return;
      }
      BleLog.d("!!!--BleScanCenter--移除filter(" + filter + ")!!!");
      BleScanImportantLog.getLogEvent()
              .onNext("---移除filter( " + filter.getClass().getSimpleName() + ")");
      recordScanType(filter.scanType(),false);
      filters.remove(filter);
      /**
       * 如果没有filter,就让扫描停止6秒后结束
       */
      if (filters.size() == 0) {
        BleLog.d("!!!---6s后停止扫描---!!!");
        BleScanImportantLog.getLogEvent().onNext("---6s后停止扫描---");
        // A filter added within these 6000 ms removes this task in addFilter, so scanning carries
        // on without a stop and restart.
        bluetoothHandler.postDelayed(stopScanTask, 6000);
      }
    });
  }

  private void doOnBleCLose() {
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      // Filters are told to stop before the list is cleared, and resetting the flag makes the next
      // startScan call startLeScan again.
      for (IBleScanFilter filter : filters) {
        filter.onWorkStop();
      }
      isScannerRunner.set(false);
      filters.clear();
      BleLog.d("!!!---蓝牙未开启-或-蓝牙已关闭---!!!");
      BleScanImportantLog.getLogEvent().onNext("!!!---蓝牙未开启-或-蓝牙已关闭---!!!");
    }
  }

  private void handleScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
    if (!isScannerRunner.get()) {
      return;
    }
    if (bluetoothDevice == null) {
      return;
    }
    // RSSI is in dBm and normally negative, so positive readings are discarded.
    if (rssi > 0) {
      return;
    }
    if (bytes == null) {
      return;
    }
    String name = bluetoothDevice.getName();
    if(TextUtils.isEmpty(name)){
      return;
    }
    // Example: "xBeacon" gives SPIKE; "zallerex", any six-character name, or "mb_" with nine more
    // characters (twelve in all) gives ZALLEREX; anything else stays DEFAULT.
    ScanType type = ScanType.DEFAULT;
    if("xBeacon".equals(name)){
      type = ScanType.SPIKE;
    }else if("zallerex".equals(name)
        || name.length() == 6
        || name.startsWith("mb_")&&name.length()==12 ){
      type = ScanType.ZALLEREX;
    }
    if(!scanTypeNum.containsKey(type)){
      return;
    }
    BleScanData scanData = new BleScanData();
    scanData.name = name;
    scanData.address = bluetoothDevice.getAddress();
    scanData.rssi =  rssi;
    // Which parsers run depends on which types have filters, not on this device's type, so one
    // result can carry both parsed forms.
    if(scanTypeNum.containsKey(ScanType.ZALLEREX)){
      scanData.advertData = BleAdvertData.fromScanData(bytes,rssi);
    }
    if(scanTypeNum.containsKey(ScanType.SPIKE)){
      scanData.iBeacon = IBeacon.fromScanData(bytes,rssi,bluetoothDevice.getName(),bluetoothDevice.getAddress());
    }
    int filtersSize = filters.size();
    for (int i = 0; i < filtersSize; i++) {
      /**
       * 由于触发的回调可能导致onWorkStop()一次性执行,每个循环都要校验
       */
      if (!isScannerRunner.get()) {
        return;
      }
      IBleScanFilter filter = filters.get(i);
      // Only filters of the device's own type receive the result, and they are skipped when that
      // type's parser returned null.
      if(filter.scanType() == type){
        if(type == ScanType.ZALLEREX && scanData.advertData == null ||
            type == ScanType.SPIKE && scanData.iBeacon == null){
          continue;
        }
        filter.onLeScan(scanData);
      }
    }
  }

  private void startScan(){
    // Makes repeated calls harmless, so addFilter can call this every time.
    if (isScannerRunner.get()) {
      return;
    }
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      doOnBleCLose();
      return;
    }
    BleLog.d("!!!---开始扫描---!!!");
    BleScanImportantLog.getLogEvent().onNext("---开始扫描---");
    bluetoothAdapter.startLeScan(leScanCallback);
    isScannerRunner.set(true);
  }

  private void stopScan(){
    if (!isScannerRunner.get()) {
      return;
    }
    //标识停止扫描
    isScannerRunner.set(false);
    // The flag is cleared first, so callbacks still queued on the handler are dropped by
    // handleScan; with Bluetooth off, stopLeScan is not called and doOnBleCLose notifies the
    // filters instead.
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      doOnBleCLose();
      return;
    }
    BleLog.d("!!!---结束扫描---!!!");
    BleScanImportantLog.getLogEvent().onNext("---结束扫描--");
    bluetoothAdapter.stopLeScan(leScanCallback);
  }

  /**
   * Adding raises the count from 0 when absent. Removing lowers a positive count and keeps the
   * key, and deletes the key when the count is missing or zero. Example: two adds give 2; removals
   * then give 1, then 0 with the key kept, then delete it.
   */
  private void recordScanType(ScanType scanType,boolean add){
    int num = 0;
    if(scanTypeNum.containsKey(scanType)){
      num = scanTypeNum.get(scanType);
    }
    if(add){
      scanTypeNum.put(scanType,++num);
    }else{
      if(num>0){
        scanTypeNum.put(scanType,--num);
      }else{
        scanTypeNum.remove(scanType);
      }
    }
  }
}
