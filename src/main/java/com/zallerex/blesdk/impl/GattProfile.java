/*
 * Finds a connected device's GATT services and characteristics through the ZallerexBle singleton's
 * BLE handle and caches them for the rest of the SDK. Discovery runs in two stages.
 * initAuthGattProfile binds the auth service directly. initOtherGattProfile walks the discovered
 * services, binds the info service's characteristics at once, and only files the log, uart, time,
 * op/calibrate and ota services into a name-keyed map. The other init methods read that map, so
 * they find nothing until initOtherGattProfile has filled it. Each stores matching characteristics
 * into fields read through getters and requests notification on one of them (time only when
 * asked), and four of them record a flag so repeat calls return early.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleUtil;
import com.zallerex.blesdk.common.FailResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The characteristic fields and flags are changed only by the init methods and the setters; a new
 * discovery pass overwrites a field only when it meets that field's UUID again.
 */
class GattProfile {
    /**
     * One-time guards: initLogService, initTimeService, initOpService and initCalibrateService
     * return at once while their flag is true, and only the setters clear them.
     */
    private boolean logServiceInited = false;
    private boolean uartServiceInited = false;
    private boolean timeServiceInited = false;
    private boolean opServiceInited = false;
    private boolean caliServiceInited = false;
    private boolean otaServiceInited = false;

    /**
     * Services from discovery keyed by short names ("auth", "log", "uart", "time", "op",
     * "calibrate", "ota"); a lazy init method whose key is missing logs an error and returns
     * without touching its fields.
     */
    private Map<String, BluetoothGattService> mBluetoothServices = new HashMap();

    /**
     * Each field stays null until the matching init method meets its UUID, so getters return null
     * before setup or when the device lacks that characteristic.
     */
    private BluetoothGattCharacteristic authCmdCharacteristic;
    private BluetoothGattCharacteristic authAckCharacteristic;
    private BluetoothGattCharacteristic rxCharacteristic;
    private BluetoothGattCharacteristic txCharacteristic;
    private BluetoothGattCharacteristic logSourceCharacteristic;
    private BluetoothGattCharacteristic runtimeLogCharacteristic;
    private BluetoothGattCharacteristic curTimeCharacteristic;
    private BluetoothGattCharacteristic lockInfoCharacteristic;
    private BluetoothGattCharacteristic batteryInfoCharacteristic;
    private BluetoothGattCharacteristic bleInfoCharacteristic;
    private BluetoothGattCharacteristic romInfoCharacteristic;
    private BluetoothGattCharacteristic hwIdCharacteristic;
    private BluetoothGattCharacteristic deviceIdCharacteristic;
    private BluetoothGattCharacteristic opCmdCharacteristic;
    private BluetoothGattCharacteristic opAckCharacteristic;
    private BluetoothGattCharacteristic calibrateCmdCharacteristic;
    private BluetoothGattCharacteristic calibrateDataCharacteristic;
    private BluetoothGattCharacteristic otaCmdCharacteristic;
    private BluetoothGattCharacteristic otaAckCharacteristic;

    /**
     * Looks up the auth service by a fixed UUID on the device at getGivenMacAddr(). When found,
     * the service is stored under "auth" and its characteristics are bound immediately. Otherwise
     * only a log line is written and the auth fields keep their previous values, which are null on
     * a fresh instance.
     */
    void initAuthGattProfile() {
        // 发现认证服务
        UUID uuid = UUID.fromString("A000FAA1-0047-005A-0052-6D6F62696B65");
        BluetoothGattService bleGattService = ZallerexBle.getInstance().getmBle().getService(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), uuid);
        if (bleGattService != null) {

            BleLog.i("发现 Auth 服务, initAuthGattProfile, 准备 Authentication ...");
            mBluetoothServices.put("auth", bleGattService);
            initAuthService(bleGattService);

        } else {
            BleLog.i("没有发现 Auth 服务, 无需 Authentication!");
        }

    }

    /**
     * Sorts the device's discovered services by UUID. A null list is reported to the connection
     * listener as GATT_NO_SERVICE_MSG and ends the call. An empty list leaves the map unchanged
     * with no failure. Unrecognised services are skipped, and a repeated UUID overwrites the
     * earlier map entry.
     */
    void initOtherGattProfile() {

        List<BluetoothGattService> gattServices = ZallerexBle.getInstance().getmBle().getServices(ZallerexBle.getInstance().getmBle().getGivenMacAddr());

        if (gattServices == null) {
            BleLog.e(FailResponse.GATT_NO_SERVICE_MSG.getMessage());
            ZallerexBle.getInstance().getBleConnMacListener().onFail(FailResponse.GATT_NO_SERVICE_MSG);
            return;
        }

        BluetoothGattService bleGattService;

        String uuid;
        for (BluetoothGattService gattService : gattServices) {
            // UUID.toString() produces lowercase hex, so matching against the uppercase constants
            // must ignore case.
            uuid = gattService.getUuid().toString();
            if ("A000FAA5-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                // The info service is the only one bound on the spot; the others are just filed
                // and wait for their own init method.
                initInfoService(gattService);
            } else if ("A000FAA3-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                mBluetoothServices.put("log", bleGattService);

            } else if ("A000FAA0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                mBluetoothServices.put("uart", bleGattService);

            } else if ("A000FAA4-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                mBluetoothServices.put("time", bleGattService);

            } else if ("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                // One service is filed under both "op" and "calibrate", so initOpService and
                // initCalibrateService scan the same characteristics.
                mBluetoothServices.put("op", bleGattService);
                mBluetoothServices.put("calibrate", bleGattService);

            } else if ("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                mBluetoothServices.put("calibrate", bleGattService);
            } else if ("A000FAA2-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                bleGattService = gattService;
                mBluetoothServices.put("ota", bleGattService);

            }
        }

    }

    /**
     * Binds the auth command and ack characteristics and subscribes to ack notifications on the
     * device at getGivenMacAddr().
     */
    private void initAuthService(BluetoothGattService bleGattService) {
        BleLog.d("发现服务, initAuthService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A1E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setAuthCmdCharacteristic(gattCharcteristic);
            } else if ("A000A1E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setAuthAckCharacteristic(gattCharcteristic);
                ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
            }
        }

        // Runs after the loop even if the service had no matching characteristic, so every call
        // pays this pause.
        BleUtil.sleep(500);
        BleLog.d("发现服务, initAuthService, completed!");

    }

    /**
     * Records up to six info characteristics by UUID. No notification is requested and no flag or
     * pause follows, so calling it again just reassigns the same fields.
     */
    private void initInfoService(BluetoothGattService bleGattService) {
        BleLog.d("发现服务, initInfoService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A5E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setLockInfoCharacteristic(gattCharcteristic);

            } else if ("A000A5E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setBatteryInfoCharacteristic(gattCharcteristic);

            } else if ("A000A5E2-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setBleInfoCharacteristic(gattCharcteristic);

            } else if ("A000A5E3-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setRomInfoCharacteristic(gattCharcteristic);

            } else if ("A000A5E4-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setHwIdCharacteristic(gattCharcteristic);

            } else if ("A000A5E5-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setDeviceIdCharacteristic(gattCharcteristic);

            }
        }

        BleLog.d("发现服务, initInfoService, completed!");

    }

    /**
     * Binds the log service that initOtherGattProfile stored, on first use, and subscribes to the
     * runtime-log characteristic. The flag is set only after the map lookup succeeds. A call made
     * before discovery therefore returns without marking the service done, and a later call can
     * still succeed.
     */
    public void initLogService() {

        if (logServiceInited) {
            return;
        }

        BluetoothGattService bleGattService = getmBluetoothServices().get("log");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initLogService()");
            return;
        }

        BleLog.d("发现服务, initLogService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A3E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setLogSourceCharacteristic(gattCharcteristic);

            } else if ("A000A3E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setRuntimeLogCharacteristic(gattCharcteristic);

                ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
            }
        }

        // Set even when neither log UUID matched, so a service lacking them is not rescanned until
        // setLogServiceInited(false).
        setLogServiceInited(true);

        BleUtil.sleep(500);
        BleLog.d("发现服务, initLogService, completed!");
    }

    /**
     * Binds the rx/tx pair. It reads no guard flag, so each call rescans the service and requests
     * tx notification again. A failed request is reported to the TX receive listener as
     * TX_ENABLED_MSG, but only when that listener is registered.
     */
    void initUartService() {
        BluetoothGattService bleGattService = getmBluetoothServices().get("uart");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initUartService()");
            return;
        }

        BleLog.d("发现服务, initUartService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000FEE0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setRxCharacteristic(gattCharcteristic);
            } else if ("A000FEE1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setTxCharacteristic(gattCharcteristic);

                // The tx field is already set before this request, so getTxCharacteristic()
                // returns it whether or not notification was enabled.
                if (!ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic)) {
                    if(ZallerexBle.getInstance().getTxRecListener() != null) {
                        ZallerexBle.getInstance().getTxRecListener().onFail(FailResponse.TX_ENABLED_MSG);
                    }
                }

            }
        }

        BleUtil.sleep(500);
        BleLog.d("发现服务, initUartService, completed!");

    }

    /**
     * Binds the current-time characteristic and subscribes only when doEnableNotification is true.
     * Example: initTimeService(false) stores the field and leaves the flag false. A later
     * initTimeService(true) rescans, subscribes and sets the flag. A third call of either kind
     * then returns at the guard.
     */
    public void initTimeService(boolean doEnableNotification) {

        if (timeServiceInited) {
            return;
        }

        BluetoothGattService bleGattService = getmBluetoothServices().get("time");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initTimeService()");
            return;
        }

        BleLog.d("发现服务, initTimeService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("00002A2B-0000-1000-8000-00805F9B34FB".equalsIgnoreCase(uuid)) {
                setCurTimeCharacteristic(gattCharcteristic);

                if (doEnableNotification) {
                    ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
                }

            }
        }

        // The flag records the subscribed state, not just the binding, so a call that skips
        // notification leaves later subscribing calls free to run.
        if (doEnableNotification) {
            setTimeServiceInited(true);
        }

        BleUtil.sleep(500);
        BleLog.d("发现服务, initTimeService, completed!");

    }

    /**
     * Binds the op command and ack characteristics and subscribes to ack notifications, once per
     * flag. Because "calibrate" maps to the same service, initCalibrateService later meets the
     * same UUIDs and requests notification on that ack characteristic again.
     */
    public void initOpService() {

        if (opServiceInited) {
            return;
        }

        BluetoothGattService bleGattService = getmBluetoothServices().get("op");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initOpService()");
            return;
        }

        BleLog.d("发现服务, initOpService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A6E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setOpCmdCharacteristic(gattCharcteristic);
            } else if ("A000A6E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setOpAckCharacteristic(gattCharcteristic);
                ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
            }
        }

        // Set after the loop regardless of matches, so only setOpServiceInited(false) allows a
        // rescan.
        setOpServiceInited(true);

        BleUtil.sleep(500);
        BleLog.d("发现服务, initOpService, completed!");

    }

    /**
     * Follows the same steps as initOpService but fills the calibrate fields and uses its own
     * flag. The two flags are independent, so running one does not make the other skip.
     */
    public void initCalibrateService() {

        if (caliServiceInited) {
            return;
        }

        // "calibrate" holds the same service as "op"; if it was not discovered, this lookup is null
        // and the method returns before the flag is set.
        BluetoothGattService bleGattService = getmBluetoothServices().get("calibrate");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initCalibrateService()");
            return;
        }

        BleLog.d("发现服务, initCalibrateService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A6E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setCalibrateCmdCharacteristic(gattCharcteristic);
            } else if ("A000A6E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setCalibrateDataCharacteristic(gattCharcteristic);
                ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
            }
        }

        setCaliServiceInited(true);

        BleUtil.sleep(500);
        BleLog.d("发现服务, initCalibrateService, completed!");

    }

    /**
     * Binds the OTA command/ack pair and subscribes to ack notifications. No guard flag is read,
     * so every call rescans, requests notification again and pauses again.
     */
    public void initOTAService() {

        BluetoothGattService bleGattService = getmBluetoothServices().get("ota");

        if (bleGattService == null) {
            BleLog.e("bleGattService == null in initOTAService()");
            return;
        }

        BleLog.d("发现服务, initOTAService, initializing...");

        List<BluetoothGattCharacteristic> gattCharcteristics = bleGattService.getCharacteristics();

        String uuid;
        for (BluetoothGattCharacteristic gattCharcteristic : gattCharcteristics) {
            uuid = gattCharcteristic.getUuid().toString();
            if ("A000A2E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setOtaCmdCharacteristic(gattCharcteristic);
            } else if ("A000A2E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(uuid)) {
                setOtaAckCharacteristic(gattCharcteristic);
                ZallerexBle.getInstance().getmBle().requestCharacteristicNotification(ZallerexBle.getInstance().getmBle().getGivenMacAddr(), gattCharcteristic);
            }
        }

        BleUtil.sleep(500);
        BleLog.d("发现服务, initOTAService, completed!");

    }

    /**
     * Returns the map object itself, so entries a caller adds or removes change what the lazy init
     * methods find.
     */
    public Map<String, BluetoothGattService> getmBluetoothServices() {
        return mBluetoothServices;
    }


    /**
     * Clearing this flag lets the next initLogService call rescan and resubscribe; the time, op
     * and calibrate setters below work the same way for their methods.
     */
    public void setLogServiceInited(boolean logServiceInited) {
        this.logServiceInited = logServiceInited;
    }

    public void setUartServiceInited(boolean uartServiceInited) {
        this.uartServiceInited = uartServiceInited;
    }

    public void setTimeServiceInited(boolean timeServiceInited) {
        this.timeServiceInited = timeServiceInited;
    }

    public void setOpServiceInited(boolean opServiceInited) {
        this.opServiceInited = opServiceInited;
    }

    public void setCaliServiceInited(boolean caliServiceInited) {
        this.caliServiceInited = caliServiceInited;
    }

    public void setOtaServiceInited(boolean otaServiceInited) {
        this.otaServiceInited = otaServiceInited;
    }

    /**
     * Replaces the whole service map. Later init calls read the new map, and characteristic fields
     * that are already bound keep their values.
     */
    public void setmBluetoothServices(Map<String, BluetoothGattService> mBluetoothServices) {
        this.mBluetoothServices = mBluetoothServices;
    }

    public BluetoothGattCharacteristic getAuthCmdCharacteristic() {
        return authCmdCharacteristic;
    }

    public void setAuthCmdCharacteristic(BluetoothGattCharacteristic authCmdCharacteristic) {
        this.authCmdCharacteristic = authCmdCharacteristic;
    }

    public BluetoothGattCharacteristic getAuthAckCharacteristic() {
        return authAckCharacteristic;
    }

    public void setAuthAckCharacteristic(BluetoothGattCharacteristic authAckCharacteristic) {
        this.authAckCharacteristic = authAckCharacteristic;
    }

    public BluetoothGattCharacteristic getRxCharacteristic() {
        return rxCharacteristic;
    }

    public void setRxCharacteristic(BluetoothGattCharacteristic rxCharacteristic) {
        this.rxCharacteristic = rxCharacteristic;
    }

    /**
     * Holds whatever initUartService matched last, even if enabling its notification failed.
     */
    public BluetoothGattCharacteristic getTxCharacteristic() {
        return txCharacteristic;
    }

    public void setTxCharacteristic(BluetoothGattCharacteristic txCharacteristic) {
        this.txCharacteristic = txCharacteristic;
    }

    public BluetoothGattCharacteristic getLogSourceCharacteristic() {
        return logSourceCharacteristic;
    }

    public void setLogSourceCharacteristic(BluetoothGattCharacteristic logSourceCharacteristic) {
        this.logSourceCharacteristic = logSourceCharacteristic;
    }

    public BluetoothGattCharacteristic getRuntimeLogCharacteristic() {
        return runtimeLogCharacteristic;
    }

    public void setRuntimeLogCharacteristic(BluetoothGattCharacteristic runtimeLogCharacteristic) {
        this.runtimeLogCharacteristic = runtimeLogCharacteristic;
    }

    public BluetoothGattCharacteristic getCurTimeCharacteristic() {
        return curTimeCharacteristic;
    }

    public void setCurTimeCharacteristic(BluetoothGattCharacteristic curTimeCharacteristic) {
        this.curTimeCharacteristic = curTimeCharacteristic;
    }

    /**
     * The info getters can return non-null only after initOtherGattProfile met the info service,
     * because nothing else calls initInfoService here.
     */
    public BluetoothGattCharacteristic getLockInfoCharacteristic() {
        return lockInfoCharacteristic;
    }

    public void setLockInfoCharacteristic(BluetoothGattCharacteristic lockInfoCharacteristic) {
        this.lockInfoCharacteristic = lockInfoCharacteristic;
    }

    public BluetoothGattCharacteristic getBatteryInfoCharacteristic() {
        return batteryInfoCharacteristic;
    }

    public void setBatteryInfoCharacteristic(BluetoothGattCharacteristic batteryInfoCharacteristic) {
        this.batteryInfoCharacteristic = batteryInfoCharacteristic;
    }

    public BluetoothGattCharacteristic getBleInfoCharacteristic() {
        return bleInfoCharacteristic;
    }

    public void setBleInfoCharacteristic(BluetoothGattCharacteristic bleInfoCharacteristic) {
        this.bleInfoCharacteristic = bleInfoCharacteristic;
    }

    public BluetoothGattCharacteristic getRomInfoCharacteristic() {
        return romInfoCharacteristic;
    }

    public void setRomInfoCharacteristic(BluetoothGattCharacteristic romInfoCharacteristic) {
        this.romInfoCharacteristic = romInfoCharacteristic;
    }

    public BluetoothGattCharacteristic getHwIdCharacteristic() {
        return hwIdCharacteristic;
    }

    public void setHwIdCharacteristic(BluetoothGattCharacteristic hwIdCharacteristic) {
        this.hwIdCharacteristic = hwIdCharacteristic;
    }

    public BluetoothGattCharacteristic getDeviceIdCharacteristic() {
        return deviceIdCharacteristic;
    }

    public void setDeviceIdCharacteristic(BluetoothGattCharacteristic deviceIdCharacteristic) {
        this.deviceIdCharacteristic = deviceIdCharacteristic;
    }

    public BluetoothGattCharacteristic getOpCmdCharacteristic() {
        return opCmdCharacteristic;
    }

    public void setOpCmdCharacteristic(BluetoothGattCharacteristic opCmdCharacteristic) {
        this.opCmdCharacteristic = opCmdCharacteristic;
    }

    public BluetoothGattCharacteristic getOpAckCharacteristic() {
        return opAckCharacteristic;
    }

    public void setOpAckCharacteristic(BluetoothGattCharacteristic opAckCharacteristic) {
        this.opAckCharacteristic = opAckCharacteristic;
    }

    /**
     * Once both initOpService and initCalibrateService have run, this and getOpCmdCharacteristic
     * come from the same UUID in the same service.
     */
    public BluetoothGattCharacteristic getCalibrateCmdCharacteristic() {
        return calibrateCmdCharacteristic;
    }

    public void setCalibrateCmdCharacteristic(BluetoothGattCharacteristic calibrateCmdCharacteristic) {
        this.calibrateCmdCharacteristic = calibrateCmdCharacteristic;
    }

    public BluetoothGattCharacteristic getCalibrateDataCharacteristic() {
        return calibrateDataCharacteristic;
    }

    public void setCalibrateDataCharacteristic(BluetoothGattCharacteristic calibrateDataCharacteristic) {
        this.calibrateDataCharacteristic = calibrateDataCharacteristic;
    }

    public BluetoothGattCharacteristic getOtaCmdCharacteristic() {
        return otaCmdCharacteristic;
    }

    public void setOtaCmdCharacteristic(BluetoothGattCharacteristic otaCmdCharacteristic) {
        this.otaCmdCharacteristic = otaCmdCharacteristic;
    }

    /**
     * Null until initOTAService finds the ack UUID in the "ota" service; since that method has no
     * guard, each call reassigns it.
     */
    public BluetoothGattCharacteristic getOtaAckCharacteristic() {
        return otaAckCharacteristic;
    }

    public void setOtaAckCharacteristic(BluetoothGattCharacteristic otaAckCharacteristic) {
        this.otaAckCharacteristic = otaAckCharacteristic;
    }

}
