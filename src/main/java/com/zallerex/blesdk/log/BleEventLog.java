/*
 * Holds static BLE state shared across the process: two flags and one lazily created
 * BehaviorSubject on which LogEntry values are published, so a new subscriber first gets the
 * latest entry. clear() only drops the reference, so the next getLogEvent() call makes a fresh
 * subject with nothing to replay. Subscribers on the old subject then receive nothing more.
 * LogEntry lists the events, each with a request/reply flag, a name and an error code that is
 * empty for success entries.
 */
package com.zallerex.blesdk.log;

import io.reactivex.subjects.BehaviorSubject;

/**
 * 和Ble相关的log，这里就把这些写成统一常量
 */

public class BleEventLog {

    public static boolean canScan = false;

    // Set by the driver when the current scan has seen any device, so a scan timeout can tell
    // "no device at all" from "not the wanted one".
    public static boolean hasBluetoothDevice = false;

    private static BehaviorSubject<LogEntry> logEvent;

    /**
     * 懒加载创建日志事件的 BehaviorSubject
     *
     * @return BehaviorSubject
     */
    public static BehaviorSubject<LogEntry> getLogEvent() {
        if (logEvent == null) {
            logEvent = BehaviorSubject.create();
        }
        return logEvent;
    }

    /**
     * 清除。
     */
    public static void clear() {
        // The old subject is not completed, so anyone still subscribed to it just stops getting
        // events.
        logEvent = null;
    }


    /**
     * Ble相关的所有日志
     */
    public enum LogEntry {
        /**
         * Failure entries reuse the name of the matching step and differ only by code. For
         * example, BLUETOOTH_STATUS_FAILED shares "BLUETOOTH_STATUS" with BLUETOOTH_STATUS but
         * carries "40001".
         */
        START_BLUETOOTH_SCAN_START(true, "START_BLUETOOTH_SCAN", ""),
        FINISH_CONNECT_BLUETOOTH_DEVICE(false, "FINISH_CONNECT_BLUETOOTH_DEVICE", ""),
        FINISH_DISCOVER_SERVICE(true, "FINISH_DISCOVER_SERVICE", ""),
        FINISH_BLUETOOTH_DEVICE(false, "FINISH_BLUETOOTH_DEVICE", ""),

        BLUETOOTH_STATUS(true, "BLUETOOTH_STATUS", ""),
        FINISH_SEND_UNLOCK_REQUEST(true, "FINISH_SEND_UNLOCK_REQUEST", ""),
        //糟糕的情况
        BLUETOOTH_STATUS_FAILED(true, "BLUETOOTH_STATUS", "40001"),
        FINISH_BLUETOOTH_DEVICE_NONE(false, "FINISH_BLUETOOTH_DEVICE", "45001"),
        FINISH_BLUETOOTH_DEVICE_FAILED(false, "FINISH_BLUETOOTH_DEVICE", "50001"),
        FINISH_CONNECT_BLUETOOTH_DEVICE_FAILED(false, "FINISH_CONNECT_BLUETOOTH_DEVICE", "60001"),
        FINISH_DISCOVER_SERVICE_FAILED(true, "FINISH_DISCOVER_SERVICE", "70001"),
        FINISH_HAND_SHAKE_FAILED(false, "FINISH_HAND_SHAKE", "90001"),
        FINISH_SEND_UNLOCK_REQUEST_FAILED(true, "FINISH_SEND_UNLOCK_REQUEST", "100001"),
        /**
         * Both reply failures share the name "FINISH_RECEIVE_UNLOCK_REPLY" and are told apart only
         * by the codes "110001" and "120001".
         */
        FINISH_SEND_UNLOCK_REQUEST_ACK_FAILED(false, "FINISH_RECEIVE_UNLOCK_REPLY", "110001"),
        FINISH_SEND_UNLOCK_REQUEST_ACK_ALL_FAILED(false, "FINISH_RECEIVE_UNLOCK_REPLY", "120001"),

        //扫描相关的日志
        SCAN_FOUND_FIRST_DEVICE(false, "FIND_FIRST_DEVICE", ""),
        SCAN_FOUND_FIRST_ZALLEREX_DEVICE(false, "FIND_FIRST_ZALLEREX_DEVICE", ""),
        SCAN_FAILURE(false, "SCAN_FAILURE", ""),
        STOP_BLUETOOTH_SCAN(false, "STOP_SCAN", "");

        //表示这条log是一条请求，还是返回
        private boolean isRequest = true;
        //表示这条log对应的名称
        private String entryName;
        //表示这条log对应的错误码
        private String entryContent;

        /**
         * Each constant is a single shared instance, so the setters below change that entry for
         * every user in the process.
         */
        LogEntry(boolean isRequest, String name, String code) {
            this.isRequest = isRequest;
            this.entryName = name;
            this.entryContent = code;
        }

        public String getEntryName() {
            return entryName;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public String getEntryContent() {
            return entryContent;
        }

        public void setEntryContent(String entryContent) {
            this.entryContent = entryContent;
        }

        public boolean isRequest() {
            return isRequest;
        }

        public void setRequest(boolean request) {
            isRequest = request;
        }

        /**
         * @return 是否为扫描相关的日志
         */
        public boolean isNewScanEventLog() {
            // Matches by name, not identity, so an entry renamed through setEntryName to a scan
            // name also counts. STOP_BLUETOOTH_SCAN matches on "STOP_SCAN", while
            // START_BLUETOOTH_SCAN_START, named "START_BLUETOOTH_SCAN", returns false.
            return getEntryName().equals(SCAN_FAILURE.entryName) ||
                    getEntryName().equals((SCAN_FOUND_FIRST_DEVICE.entryName)) ||
                    getEntryName().equals(SCAN_FOUND_FIRST_ZALLEREX_DEVICE.entryName) ||
                    getEntryName().equals(STOP_BLUETOOTH_SCAN.entryName);
        }
    }
}
