/*
 * Looks up the device's GATT services by UUID, caches them in a map under short keys, and picks
 * out the characteristics the manager reads and writes. cacheServices runs first: it sets up the
 * info characteristics directly and stores the other known services in the map. initUartService2
 * and initOtaService later fetch their service from that map and only log an error if it is
 * absent. discoverAuthService asks the driver for the auth service on its own. Every driver call
 * goes through BleManager's singleton, so the manager must be installed and its driver must hold
 * the device address.
 */
package app.ble.handler;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import h.i.a.common.BleUtil;
import h.i.a.common.ErrorCode;
import h.i.a.common.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @Description 获得服务和设置相应的控制(auth/firmwareVersion等)
 */
class GattProfile
{
    private boolean authEnabled = false;
    private boolean ready       = false;
    private boolean infoReady = false;
    private boolean authDone = false;
    private boolean otaActive = false;
    private boolean notifyEnabled = false;

    private BluetoothGattCharacteristic authChallenge;
    private BluetoothGattCharacteristic authResponse;
    private BluetoothGattCharacteristic otaControl;
    private BluetoothGattCharacteristic otaData;
    private BluetoothGattCharacteristic txCharacteristic;
    private BluetoothGattCharacteristic rxCharacteristic;
    private BluetoothGattCharacteristic firmwareVersion;
    private BluetoothGattCharacteristic hardwareVersion;
    private BluetoothGattCharacteristic serialNumber;
    private BluetoothGattCharacteristic modelNumber;
    private BluetoothGattCharacteristic systemId;
    private BluetoothGattCharacteristic pnpId;

    /**
     * Services keyed by short names such as "auth", "uart" and "ota"; a later put under the same
     * key replaces the earlier service.
     */
    private Map<String, BluetoothGattService> services = new HashMap<>();

    /**
     * 初始化 Auth 服务
     *
     */
    private void initAuthService(BluetoothGattService service)
    {
        // UUIDs are compared with equalsIgnoreCase because UUID.toString yields lowercase hex
        // while these constants are uppercase.
        final String challengeUuid = "A000A1E0-0047-005A-0052-6D6F62696B65";
        final String responseUuid = "A000A1E1-0047-005A-0052-6D6F62696B65";

        Logger.logDebug("发现服务, initAuthService, initializing...");

        List<BluetoothGattCharacteristic> authCharacteristics = service.getCharacteristics();
        for(BluetoothGattCharacteristic characteristic : authCharacteristics)
        {
            String uuid = characteristic.getUuid().toString();
            if(challengeUuid.equalsIgnoreCase(uuid))
            {
                setAuthChallenge(characteristic);
                continue;
            }

            // Only the response characteristic gets notifications enabled; the challenge
            // characteristic is just stored.
            if(responseUuid.equalsIgnoreCase(uuid))
            {
                setAuthResponse(characteristic);

                BleManager.getInstance().getBleDriver().enableNotification(BleManager.getInstance().getBleDriver().getDeviceAddress(), characteristic);
                continue;
            }
        }

        // Fixed 500 ms pause after the loop that blocks the calling thread.
        BleUtil.sleepMs(500);
        Logger.logDebug("发现服务, initAuthService, completed!");
    }

    /**
     * 初始化 Info服务
     *
     */
    private void initInfoService(BluetoothGattService service)
    {
        final String firmwareVersionUuid = "A000A5E0-0047-005A-0052-6D6F62696B65";
        final String hardwareVersionUuid = "A000A5E1-0047-005A-0052-6D6F62696B65";
        final String serialNumberUuid = "A000A5E2-0047-005A-0052-6D6F62696B65";
        final String modelNumberUuid = "A000A5E3-0047-005A-0052-6D6F62696B65";
        final String systemIdUuid = "A000A5E4-0047-005A-0052-6D6F62696B65";
        final String pnpIdUuid = "A000A5E5-0047-005A-0052-6D6F62696B65";

        Logger.logDebug("发现服务, initInfoService, initializing...");

        // Stores each of the six characteristics it finds. Any that are missing keep their
        // previous value, null at first, so getModelNumber can be null when requestRomInfo reads
        // it. Unlike the auth, uart and ota setup, no notification is enabled and no pause
        // follows.
        List<BluetoothGattCharacteristic> infoCharacteristics = service.getCharacteristics();
        for(BluetoothGattCharacteristic characteristic : infoCharacteristics)
        {
            String uuid = characteristic.getUuid().toString();
            if(firmwareVersionUuid.equalsIgnoreCase(uuid))
            {
                setFirmwareVersion(characteristic);
                continue;
            }

            if(hardwareVersionUuid.equalsIgnoreCase(uuid))
            {
                setHardwareVersion(characteristic);
                continue;
            }

            if(serialNumberUuid.equalsIgnoreCase(uuid))
            {
                setSerialNumber(characteristic);
                continue;
            }

            if(modelNumberUuid.equalsIgnoreCase(uuid))
            {
                setModelNumber(characteristic);
                continue;
            }

            if(systemIdUuid.equalsIgnoreCase(uuid))
            {
                setSystemId(characteristic);
                continue;
            }

            if(pnpIdUuid.equalsIgnoreCase(uuid))
            {
                setPnpId(characteristic);
                continue;
            }
        }

        Logger.logDebug("发现服务, initInfoService, completed!");
    }

    public void setRxCharacteristic(BluetoothGattCharacteristic rxCharacteristic)
    {
        this.rxCharacteristic = rxCharacteristic;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public BluetoothGattCharacteristic getOtaControl()
    {
        return this.otaControl;
    }

    public BluetoothGattCharacteristic getModelNumber()
    {
        return modelNumber;
    }

    public BluetoothGattCharacteristic getTxCharacteristic()
    {
        return this.txCharacteristic;
    }

    public Map<String, BluetoothGattService> getServices()
    {
        return this.services;
    }

    /**
     * auth 服务
     * A000FAA1-0047-005A-0052-6D6F62696B65
     */
    void discoverAuthService()
    {
        // The auth service is fetched from the driver directly, not from the cached map. When
        // found, it is put under "auth" before its characteristics are set up.
        BleConnection driver = BleManager.getInstance().getBleDriver();

        BluetoothGattService authGattService = driver.getService(
                BleManager.getInstance().getBleDriver().getDeviceAddress(),
                UUID.fromString("A000FAA1-0047-005A-0052-6D6F62696B65"));

        if(authGattService != null)
        {
            Logger.logInfo("发现 Auth 服务, initAuthGattProfile, 准备 Authentication ...");
            services.put("auth", authGattService); // 准备 认证 操作.

            initAuthService(authGattService);
        }
        else
        {
            // No auth service: nothing is stored and no callback is told.
            Logger.logInfo("没有发现 Auth 服务, 无需 Authentication!");
        }
    }

    public void initOtaService()
    {
        // Depends on cacheServices having stored the "ota" service; otherwise it logs and returns
        // with no characteristic set.
        BluetoothGattService bleGattService = getServices().get("ota");
        if(bleGattService == null)
        {
            Logger.logError("bleGattService == null in initOTAService()");
            return;
        }

        final String otaControlUuid = "A000A2E0-0047-005A-0052-6D6F62696B65";
        final String otaDataUuid    = "A000A2E1-0047-005A-0052-6D6F62696B65";

        Logger.logDebug("发现服务, initOTAService, initializing...");

        BluetoothGattService otaService = bleGattService;
        List<BluetoothGattCharacteristic> otaCharacteristics = otaService.getCharacteristics();
        for(BluetoothGattCharacteristic c : otaCharacteristics)
        {
            String uuid = c.getUuid().toString();
            if(otaControlUuid.equalsIgnoreCase(uuid))
            {
                setOtaControl(c);  // set otaControl !!!!!
                continue;
            }

            if(otaDataUuid.equalsIgnoreCase(uuid))
            {
                // Notifications are enabled on the data characteristic, not on the control one.
                setOtaData(c);    // set otaData       !!!!!

                BleConnection bleDriver  = BleManager.getInstance().getBleDriver();
                bleDriver.enableNotification(bleDriver.getDeviceAddress(), c);
            }
        }

        // Same fixed, blocking 500 ms pause as the auth and uart setup.
        BleUtil.sleepMs(500);
        Logger.logDebug("发现服务, initOTAService, completed!");
    }

    /**
     * 缓存 已发现的 服务:
     *         A000FAA5-0047-005A-0052-6D6F62696B65  ---> Info 服务 (直接初始化)
     *         A000FAA3-0047-005A-0052-6D6F62696B65  ---> log
     *         A000FAA0-0047-005A-0052-6D6F62696B65  ---> uart
     *         A000FAA4-0047-005A-0052-6D6F62696B65  ---> time
     *         A000FAA6-0047-005A-0052-6D6F62696B65  ---> op
     *         A000FAA2-0047-005A-0052-6D6F62696B65  ---> ota
     */
    void cacheServices()
    {
        BleConnection driver = BleManager.getInstance().getBleDriver();
        // Uses the service list for whatever address the driver currently holds.
        List<BluetoothGattService> bleGattServices = driver.getServices(driver.getDeviceAddress());

        // 服务是否初始化 !
        if(bleGattServices == null)
        {
            // A null service list is reported as GATT_NO_SERVICE_MSG to the manager's pending
            // callback, which connect sets.
            ErrorCode errorCode = ErrorCode.GATT_NO_SERVICE_MSG;
            Logger.logError(errorCode.getMessage());
            BleManager.getInstance().getPendingCallback().onError(errorCode);
            return;
        }

        // Each service is checked against the known UUIDs in order. The first match ends its
        // checks through continue, and services that match none are ignored.
        for(BluetoothGattService service : bleGattServices)
        {
            String serviceUuid = service.getUuid().toString();

            if("A000FAA5-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Info 服务
            {
                // The info characteristics are set up immediately; the info service itself is not
                // put in the map.
                initInfoService(service);
                continue;
            }

            if("A000FAA3-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Log  服务
            {
                this.services.put("log", service);
                continue;
            }

            if("A000FAA0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Uart 服务
            {
                // The uart service is only stored here; its characteristics are picked later by
                // initUartService2 when enableTx runs.
                this.services.put("uart", service);
                continue;
            }

            if("A000FAA4-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Time 服务
            {
                this.services.put("time", service);
                continue;
            }

            if("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Op 服务
            {
                this.services.put("op", service);
                continue;
            }

            if("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // Cal 校准服务
            {
                this.services.put("calibrate", service);
                continue;
            }

            if("A000FAA2-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(serviceUuid))  // OTA  服务
            {
                // Stored for initOtaService, which picks its characteristics later.
                this.services.put("ota", service);
                continue;
            }
        }
    }

    public void setInfoReady(boolean infoReady)
    {
        this.infoReady = infoReady;
    }

    /**
     * 初始化 Uart 服务
     *
     */
    void initUartService2()
    {
        // Called from BleManager.enableTx and needs cacheServices to have stored "uart" first.
        BluetoothGattService bleGattService = getServices().get("uart");
        if(bleGattService == null)
        {
            Logger.logError("bleGattService == null in initUartService()");
            return;
        }

        final String txCharacteristicUUID = "A000FEE0-0047-005A-0052-6D6F62696B65";
        final String rxCharacteristicUUID = "A000FEE1-0047-005A-0052-6D6F62696B65";

        Logger.logDebug("发现服务, initUartService, initializing...");

        BluetoothGattService uartService = bleGattService;
        List<BluetoothGattCharacteristic> uartServiceCharacteristics = uartService.getCharacteristics();
        for(BluetoothGattCharacteristic c : uartServiceCharacteristics)
        {
            String uuid = c.getUuid().toString();
            if(txCharacteristicUUID.equalsIgnoreCase(uuid))
            {
                // This is the characteristic sendNextRxPacket writes each packet into.
                setTxCharacteristic(c);  // set txCharacteristic !!!!!
                continue;
            }

            if(rxCharacteristicUUID.equalsIgnoreCase(uuid))
            {
                setRxCharacteristic(c);    // set rxCharacteristic   !!!!!

                BleConnection bleDriver  = BleManager.getInstance().getBleDriver();
                // A failure to enable notification on rx is reported to the manager's tx callback
                // as TX_ENABLED_MSG; success reports nothing here.
                boolean result = bleDriver.enableNotification(bleDriver.getDeviceAddress(), c);
                if(!result)
                {
                    if(BleManager.getInstance().getTxCallback() != null)
                    {
                        BleManager.getInstance().getTxCallback().onError(ErrorCode.TX_ENABLED_MSG);
                    }
                }
            }
        }

        // Blocks the calling thread for 500 ms after the loop, whether or not any characteristic
        // matched.
        BleUtil.sleepMs(500);
        Logger.logDebug("发现服务, initUartService, completed!");
    }

    public void setAuthResponse(BluetoothGattCharacteristic authResponse)
    {
        this.authResponse = authResponse;
    }

    public void setAuthChallenge(BluetoothGattCharacteristic authChallenge)
    {
        this.authChallenge = authChallenge;
    }

    public void setHardwareVersion(BluetoothGattCharacteristic hardwareVersion)
    {
        this.hardwareVersion = hardwareVersion;
    }

    public void setSerialNumber(BluetoothGattCharacteristic serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public void setOtaActive(boolean otaActive)
    {
        this.otaActive = otaActive;
    }

    public void setPnpId(BluetoothGattCharacteristic pnpId)
    {
        this.pnpId = pnpId;
    }

    public void setSystemId(BluetoothGattCharacteristic systemId)
    {
        this.systemId = systemId;
    }

    public void setFirmwareVersion(BluetoothGattCharacteristic firmwareVersion)
    {
        this.firmwareVersion = firmwareVersion;
    }

    public void setAuthEnabled(boolean authEnabled)
    {
        this.authEnabled = authEnabled;
    }

    public void setAuthDone(boolean authDone)
    {
        this.authDone = authDone;
    }

    public void setOtaData(BluetoothGattCharacteristic otaData) { this.otaData = otaData; }

    public void setOtaControl(BluetoothGattCharacteristic otaControl) { this.otaControl = otaControl; }

    public void setNotifyEnabled(boolean notifyEnabled)
    {
        this.notifyEnabled = notifyEnabled;
    }

    public void setModelNumber(BluetoothGattCharacteristic modelNumber)
    {
        this.modelNumber = modelNumber;
    }

    public void setTxCharacteristic(BluetoothGattCharacteristic txCharacteristic)
    {
        this.txCharacteristic = txCharacteristic;
    }
}
