/*
 * Single shared entry point for Bluetooth work. install builds the connection driver, registers a
 * local broadcast receiver and creates a GATT profile; uninstall disconnects, resets shared
 * BleUtil state and drops the singleton. Each request stores the caller's callback in a field,
 * issues a driver call, then arms a CommandTimeout kept in a matching field. GattProfile and other
 * classes reach those callbacks and timeouts through the getters. Passthrough data is split into
 * packets in dataQueue, and packetIndex counts how many have been handed to the driver. Every
 * method that touches bleDriver needs install to have run first.
 */
package app.ble.handler;

import android.content.Context;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ble.api.BleOperations;
import h.i.a.callback.ble.BleCommandCallback;
import h.i.a.callback.ResultCallback;
import h.i.a.callback.SuccessCallback;
import h.i.a.callback.ble.BleSuccessCallback;
import h.i.a.callback.ProgressCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.BleUtil;
import h.i.a.common.CommandType;
import h.i.a.common.ErrorCode;
import h.i.a.common.Logger;
import h.i.a.common.OtaStage;
import com.zallerex.blesdk.log.BleEventLog;
import app.ble.sdk.model.AuthChallenge;
import app.ble.sdk.model.AuthEvent;
import app.ble.sdk.model.BatteryInfo;
import app.ble.sdk.model.BleInfo;
import app.ble.sdk.model.BondStateEvent;
import app.ble.sdk.model.CalibrateResponse;
import app.ble.sdk.model.ConnectionEvent;
import app.ble.sdk.model.DeviceId;
import app.ble.sdk.model.HardwareId;
import app.ble.sdk.model.MtuEvent;
import app.ble.sdk.model.OpResponse;
import app.ble.sdk.model.RomInfo;

import java.util.List;

/**
 * @Description
 * <p>
 *     蓝牙 操作 入口 (单例)
 */

public class BleManager implements BleOperations
{
    /**
     * Lazily created singleton; resetState sets it back to null, so the next getInstance call
     * builds a brand new manager with empty fields.
     */
    private static BleManager  instance;

    private Context            context;
    private BleConnection      bleDriver;
    private GattProfile        gattProfile;
    private BleEventReceiver   broadcastReceiver;
    /**
     * Packets of the current passthrough transfer. The transfer counts as finished when
     * packetIndex equals the list size. While packets remain, new data is appended here instead of
     * replacing the list.
     */
    private List<byte []> dataQueue;

    private BleCommandCallback                    timer;             // 蓝牙命令回调
    private ProgressCallback                      connectionManager; // 连接管理
    private BleSuccessCallback                    normalCallback;
    private ResultCallback<BleEvent>              txCallback;
    private ResultCallback<BleEvent>              rxCallback;
    private ResultCallback<HardwareId>            otaCallback;
    private ResultCallback<BatteryInfo>           characteristicCallback;
    private ResultCallback<RomInfo>               romCallback;
    private ResultCallback<ConnectionEvent>       connectionCallback;
    private ResultCallback<OpResponse>            updateCallback;
    private ResultCallback<AuthChallenge>         deviceInfoCallback;
    private ResultCallback<BleInfo>               descriptorCallback;
    private ResultCallback<AuthEvent>             authCallback;
    private ResultCallback<MtuEvent>              mtuCallback;
    private ResultCallback<BondStateEvent>        bondStateCallback;
    private ResultCallback<DeviceId>              rssiCallback;
    private ResultCallback<CalibrateResponse>     scanResultCallback;
    private SuccessCallback                       connectCallback;
    private SuccessCallback                       scanCallback;
    private BleSuccessCallback pendingCallback;

    private CommandTimeout connectRequest;
    private CommandTimeout writeRequest;
    private CommandTimeout readRequest;
    private CommandTimeout writeNoResponseRequest;
    private CommandTimeout indicateRequest;
    private CommandTimeout descriptorRequest;
    private CommandTimeout rssiRequest;
    private CommandTimeout lockRequest;
    private CommandTimeout pendingRequest;
    private CommandTimeout unlockRequest;
    private CommandTimeout rxRequest;
    private CommandTimeout txRequest;
    private CommandTimeout commandRequest;
    private CommandTimeout unbindRequest;
    private CommandTimeout scanRequest;
    private CommandTimeout bondRequest;
    private CommandTimeout authRequest;
    private CommandTimeout logRequest;
    private CommandTimeout calibrateRequest;

    private String deviceMac;
    /**
     * Index of the next packet sendNextRxPacket takes from dataQueue, which is also the number of
     * packets already taken.
     */
    private int packetIndex  = 0;
    private byte[] lastPayload;
    /**
     * Length that getPaddedLength rounds up to a multiple of 4.
     */
    private int payloadLength;

    /**
     * 单例 获得 蓝牙通信实例...
     */
    public static BleManager getInstance()
    {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building a manager.
        if(instance == null)
        {
            synchronized (BleManager.class)
            {
                if(instance == null)
                {
                    instance = new BleManager();
                }
            }
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance; all real setup waits for install.
     */
    private BleManager()
    {

    }

    /**
     * 清空 蓝牙广播 接收者 缓存的数据
     */
    private void stopReceiver()
    {
        // Used as the tx timeout's runnable in sendData to discard chunks the receiver has
        // buffered. It does nothing before install creates the receiver.
        if(this.broadcastReceiver != null)
        {
            this.broadcastReceiver.clearChunks();
        }
    }

    /**
     * 卸载 蓝牙, 释放 蓝牙广播 接收者
     */
    @Override
	public void uninstall()
    {
		Logger.logInfo("BLE unInstalling...");

        // context is only set by install, so before install there is no receiver registration to
        // undo.
        if(context != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }

        // Disconnect happens only while the driver exists and Bluetooth is on. close is skipped
        // while BleUtil reports authenticated, a flag install sets true when Bluetooth was already
        // enabled.
        if(bleDriver != null && bleDriver.isEnabled())
        {
            bleDriver.disconnect(bleDriver.getDeviceAddress()); // 断开

            if(!BleUtil.isAuthenticated())         // 蓝牙的开 <<--->> Authentication 认证
            {
                bleDriver.close(); // 关闭
            }
        }

        // Runs even when no driver existed, so the shared flags and the singleton are reset on
        // every uninstall.
        resetState();

        // The current log event stream is completed before the hub is cleared, so listeners see
        // the end of the stream.
        BleEventLog.getLogEvent().onComplete();
        BleEventLog.clear(); // 重置 EventHub
	}

    /**
     * Marks the shared BleUtil state as not pending, not connected and not ready, then drops the
     * driver and the singleton reference.
     */
    private void resetState()
    {
        BleUtil.setPending(false);
        BleUtil.setConnectionState(BleUtil.ConnectionState.NOT_CONNECTED);
        BleUtil.setReady(false);

        // Reset object
        bleDriver = null;
        instance  = null;
    }

    @Override
    public void requestRomInfo(String macAddress, ResultCallback<RomInfo> romCallback)
    {
        // Returns at once when BleUtil.checkMacAndReady rejects the address or the ready state.
        if(!BleUtil.checkMacAndReady(macAddress, romCallback)) return;

        Logger.logInfo("请求Rom信息 --->");
        setRomCallback(romCallback);

        // Reads the model number characteristic that GattProfile.initInfoService picked out. The
        // value arrives asynchronously, so the callback is stored before the read and the timeout
        // is armed after it.
        bleDriver.readCharacteristic(macAddress, this.gattProfile.getModelNumber());
        // The timeout is built with 1 and the rom callback and kept in commandRequest, so other
        // code can reach it through getCommandRequest.
        setCommandRequest(new CommandTimeout(1, romCallback));
        getCommandRequest().start();
    }

    /**
     * 搜索指定蓝牙对象
     *
     * @param macAddress   蓝牙物理地址
     * @param timeoutInMs  超时时间(传参数ms)
     * @param onSuccessCallback
     */
    @Override
    public void scanWithMac(String macAddress, int timeoutInMs, SuccessCallback onSuccessCallback)
    {
        // With no callback to report to, or no address, the call returns silently.
        if(onSuccessCallback == null || TextUtils.isEmpty(macAddress))
        {
            return;
        }

        // A missing driver or Bluetooth switched off is logged as a failed Bluetooth status and
        // reported as NOT_READY_FOR_CONN_MSG.
        if(!this.isDriverReady())            // 蓝牙 是否可用.
        {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS_FAILED);  // (蓝牙开关状态)
            onSuccessCallback.onError(ErrorCode.NOT_READY_FOR_CONN_MSG);
            return;
        }

        BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.BLUETOOTH_STATUS);            // 发送当前蓝牙开关状态, 成功!

        // Already connected to this same address: succeeds immediately without scanning.
        if(this.isDeviceConnected() && macAddress.equals(bleDriver.getDeviceAddress()))
        {
            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.SCAN_FOUND_FIRST_DEVICE); // 搜索第一个设备状态(成功!)

            onSuccessCallback.onSuccess();
            return;
        }

        // 如果之前蓝牙已连接, 则让当前的状态下线 !!!
        if(this.isDeviceConnected())
        {
            // Connected to a different device: it is disconnected and the shared state set to not
            // connected before scanning for the new address.
            this.disconnect(bleDriver.getDeviceAddress());
            BleUtil.setConnectionState(BleUtil.ConnectionState.NOT_CONNECTED);
        }


        setScanCallback(onSuccessCallback);            // 保持住 当前的回调 !

        Logger.logDebug("scanWithMac， address = " + macAddress);

        // The driver keeps the target address for the scan; setAlwaysAllowed(true) is applied on
        // every scan.
        bleDriver.setDeviceAddress(macAddress);        // 保持住 设备的物理地址 (scanning)
        bleDriver.setAlwaysAllowed(true);
        bleDriver.startScan();                         // 开始 局部扫描!

        // The first argument is 3 during either OTA restart stage and 0 otherwise. The SCAN-typed
        // timeout runs for the caller's timeoutInMs through startTimer instead of start().
        setScanRequest(new CommandTimeout(otaRetryCount(), onSuccessCallback).withCommandType(CommandType.SCAN));
        getScanRequest().startTimer(timeoutInMs);                           // 开始 超时计时 !!!!!
    }

    @Override
    public void waitForLock(ResultCallback<BleEvent> rxCallback)
    {
        // Only stores the rx callback: nothing is written to the device and no timeout is armed.
        setRxCallback(rxCallback);
        Logger.logInfo("等待关锁指令");
    }

    @Override
    public void enableTx(String macAddress, ResultCallback<BleEvent> callback)
    {
        if(!BleUtil.checkMacAndReady(macAddress, callback)) return;

        // Stored before the uart setup because initUartService2 reports TX_ENABLED_MSG through
        // getTxCallback when enabling notification on the rx characteristic fails. If no uart
        // service was cached, setup only logs an error and this callback hears nothing.
        setTxCallback(callback);
        Logger.logInfo("enableTx, 开始唤醒锁!");

        // 初始化 uart 服务的 tx 服务(也叫锁的唤醒服务)
        gattProfile.initUartService2();
    }

    /**
     * Send Data
     */
    @Override
    public void sendData(String macAddress, String value, ResultCallback<BleEvent> callback)
    {
        if(!BleUtil.checkMacAndReady(macAddress, callback)) return;

        // sendPassthrough stores the same callback, writes the first packet or queues the data,
        // and arms its own RX timeout; sendData adds a TX timeout on top.
        sendPassthrough(macAddress, value, callback);

        CommandTimeout commandTimeout = new CommandTimeout(2, callback);
        commandTimeout.withCommandType(CommandType.TX);
        // The runnable attached here clears the chunks buffered by the broadcast receiver.
        commandTimeout.setCallback(() -> stopReceiver());
        setTxRequest(commandTimeout);
        getTxRequest().start();
    }

    /**
     * 锁发送数据
     * @param macAddress
     * @param value
     * @param onSuccessCallback
     */
    @Override
    public void sendPassthrough(String macAddress, String value, ResultCallback<BleEvent> onSuccessCallback)
    {
        if(!BleUtil.checkMacAndReady(macAddress, onSuccessCallback)) return;

        // Replaces the previous tx callback even when this data only ends up queued behind an
        // unfinished transfer.
        setTxCallback(onSuccessCallback);

        // 逻辑一层封装 ---> 发送数据
        Logger.logInfo("发出透传数据 --->  value = " + value);

        // 如果之前的数据没有发送完毕, 则先前的数据进入队列...
        if(this.dataQueue != null && this.dataQueue.size() != this.packetIndex)
        {
            Logger.logInfo("发出透传数据 --->  之前的数据未全部发送，数据包进入队列");
            // Unfinished transfer: packets are appended to the same list, and packetIndex keeps
            // its place. No write or timeout starts here. For example, 3 queued with 1 sent, plus
            // 2 new, gives size 5 with the index still at 1.
            this.dataQueue.addAll(BleUtil.splitIntoPackets(value));  // 所有数据的 将被分片 ....
        }
        // 新的数据发送....
        else
        {
            Logger.logInfo("发出透传数据 --->  之前的数据全发送完毕了！");
            // New transfer: the list from splitIntoPackets replaces the queue and the index
            // restarts at 0.
            dataQueue   = BleUtil.splitIntoPackets(value); // 将要发送的 数据拆包...
            packetIndex = 0;                       // 包号会被设置为 默认是 0

            // Only the first packet is written here. Each later packet needs another
            // sendNextRxPacket call.
            sendNextRxPacket(macAddress);          // 发送第一个数据包

            // One RX-typed timeout per new transfer, kept in rxRequest.
            CommandTimeout commandTimeout = new CommandTimeout(2, onSuccessCallback);
            commandTimeout.withCommandType(CommandType.RX);
            setRxRequest(commandTimeout);
            getRxRequest().start();
        }
    }

    /**
     * 是否 正在 连接中的 实体
     * @return
     */
    public boolean isPendingConnect()
    {
        return false;
    }

    /**
     * 蓝牙驱动 是否存在 且 蓝牙已开启
     */
    public boolean isDriverReady()   // 判断当前 bluetooth 是否是 enable
    {
        return this.bleDriver != null && this.bleDriver.isEnabled();
    }

    public void setNormalCallback(BleSuccessCallback callback)
    {
        this.normalCallback = callback;
    }

    /**
     * 蓝牙 是否连接
     * @return
     */
    public boolean isDeviceConnected()  // 判断设备是否连接
    {
        // Answers from shared BleUtil state rather than asking the driver.
        return BleUtil.isConnected2();
    }

    /**
     * 连指定蓝牙
     * @param deviceMac
     * @param callback
     */
    @Override
    public void connect(String deviceMac, BleSuccessCallback callback)
    {
        // Stored even when already connected. In the NORMAL OTA stage it also becomes the normal
        // callback. This reads the driver's OTA stage, so install must have run.
        setPendingCallback(callback);

        if(!isDeviceConnected())
        {
            // Not connected: returns without calling back. The pending callback is answered later
            // elsewhere, for example by GattProfile.cacheServices with GATT_NO_SERVICE_MSG.
            bleDriver.connect(deviceMac);  // connect 成功, callback 回去.
            return;
        }

        if(callback != null) callback.onSuccess();
    }

    /**
     * 断开 指定的 蓝牙
     * @param deviceMac
     */
    public void disconnect(String deviceMac)
    {
        // Needs install first, because bleDriver is null before it and after uninstall.
        bleDriver.disconnect(deviceMac);
    }

    @Override
    public void install(Context context, boolean disconnectOnUninstall, SuccessCallback successCallback)
    {
        // Callbacks left from an earlier use are dropped first, even when the install is skipped
        // below.
        this.clearFields();

        // A second install while the driver exists only reports success when Bluetooth is
        // enabled.
        if(bleDriver != null)
        {
            if(successCallback != null && isDriverReady()) successCallback.onSuccess();
            return;
        }
        Logger.logInfo("BLE installing...");

        setConnectCallback(successCallback);

        // The application context is kept because this singleton outlives any single screen.
        this.context   = context.getApplicationContext(); // 得到最上层的上下文 !
        BleConfig conf = new BleConfig(this.context);

        this.bleDriver = new BleConnection(conf); // 初始化 bleConnection(重要!) --【蓝牙互联通信类】--(蓝牙连接管理)
        this.broadcastReceiver = new BleEventReceiver(bleDriver); // 绑定 EventReceiver 广播接收
        // The receiver gets local broadcasts that match BleConfig's filter; uninstall unregisters
        // it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(broadcastReceiver, BleConfig.getIntentFilter()); // 配置 ble 走的 filter...

        // Starts empty; cacheServices and the init methods fill it once the device's services are
        // known.
        gattProfile = new GattProfile(); // 重要 !

        // 用户是否 打开 手机 蓝牙?
        if(!bleDriver.isEnabled())
        {
            // Bluetooth off: marks not authenticated. Only with disconnectOnUninstall true is the
            // driver asked to enable Bluetooth. The connect callback is not called on this path.
            BleUtil.setAuthenticated(false);

            String message = disconnectOnUninstall ?
                    "bluetooth enabling!" :
                    "bluetooth is not enabled and is not enabling either!";

            if(disconnectOnUninstall)
            {
                bleDriver.enableBluetooth(); // 开启 蓝牙 !!!!!
            }

            Logger.logInfo(message);
        }
        else
        {
            Logger.logInfo("bluetooth already enabled!");
            // Bluetooth on: marks pending and authenticated, then reports success at once through
            // the stored callback.
            BleUtil.setPending(true);          // pendding 状态 !
            BleUtil.setAuthenticated(true);    // authentication 是否为授权!

            if(getConnectCallback() != null)
            {
                getConnectCallback().onSuccess();
            }
        }
    }

    /**
     * 发送 Rx 下一个包
     * @param macAddress
     */
    void sendNextRxPacket(String macAddress)
    {
        // Takes the packet at packetIndex and advances the index even if the write below is
        // skipped. The caller must keep packetIndex below the queue size, or get() throws
        // IndexOutOfBoundsException.
        byte[] chunk = this.dataQueue.get(packetIndex++);  // 从 队列里面取数组, 将其中1个 拿出 送到 蓝牙端...

        // When no tx characteristic has been found by initUartService2, the packet is counted but
        // nothing is written.
        if(gattProfile != null && gattProfile.getTxCharacteristic() != null)
        {
            gattProfile.getTxCharacteristic().setValue(chunk);
            bleDriver.writeCharacteristic(macAddress, gattProfile.getTxCharacteristic());

            // The logged number is 1-based because packetIndex was already advanced, so the first
            // of 4 packets logs as 1.
            Logger.logInfo("Rx 一共 " + dataQueue.size() + "包 ---> 发送 Rx 第 "+ packetIndex + " 包! rxData = "+
                    BleUtil.bytesToHex(chunk));
        }
    }

    /**
     * 清空 之前保存的 回调
     */
    private void clearFields()
    {
        // Only these five callbacks are cleared; every other callback and timeout keeps its value.
        this.pendingCallback = null;
        this.connectCallback = null;
        this.scanCallback    = null;
        this.txCallback      = null;
        this.rxCallback      = null;
    }

    // OTA 重启阶段 返回 3, 否则 0
    private int otaRetryCount()
    {
        return (bleDriver.getOtaStage() == OtaStage.OTA_PRE_SEND_RESTART ||
                bleDriver.getOtaStage() == OtaStage.OTA_POST_SEND_RESTART) ? 3 : 0;
    }

    public ResultCallback<AuthEvent> getAuthCallback() { return this.authCallback; }

    public CommandTimeout getUnbindRequest()
    {
        return this.unbindRequest;
    }

    public void setConnectCallback(SuccessCallback connectCallback)
    {
        this.connectCallback = connectCallback;
    }

    public CommandTimeout getConnectRequest()
    {
        return this.connectRequest;
    }

    public void setScanCallback(SuccessCallback scanCallback)
    {
        this.scanCallback = scanCallback;
    }

    public BleCommandCallback getTimer()
    {
        return this.timer;
    }

    public void setRxCallback(ResultCallback<BleEvent> onRxCallback)
    {
        this.rxCallback = onRxCallback;
    }

    public BleSuccessCallback getPendingCallback()
    {
        return this.pendingCallback;
    }

    public void setPendingRequest(CommandTimeout pendingRequest)
    {
        this.pendingRequest = pendingRequest;
    }

    public BleSuccessCallback getNormalCallback()
    {
        return normalCallback;
    }

    public void setRomCallback(ResultCallback<RomInfo> romCallback)
    {
        this.romCallback = romCallback;
    }

    public ResultCallback<RomInfo> getRomCallback()
    {
        return this.romCallback;
    }

    /**
     * 得到连接回调, 蓝牙已经开启的回调
     * @return
     */
    public SuccessCallback getConnectCallback()
    {
        return this.connectCallback;
    }

    public void setCommandRequest(CommandTimeout commandRequest)
    {
        this.commandRequest = commandRequest;
    }

    public SuccessCallback getScanCallback()
    {
        return this.scanCallback;
    }

    public void setRxRequest(CommandTimeout rxRequestTimeout)
    {
        this.rxRequest = rxRequestTimeout;
    }

    public ResultCallback<CalibrateResponse> getScanResultCallback()
    {
        return this.scanResultCallback;
    }

    public void setScanRequest(CommandTimeout scanRequest)
    {
        this.scanRequest = scanRequest;
    }

    public CommandTimeout getUnlockRequest()
    {
        return this.unlockRequest;
    }

    public void setTxCallback(ResultCallback<BleEvent> txCallback)
    {
        this.txCallback = txCallback;
    }

    public void setTxRequest(CommandTimeout txRequestTimeout)
    {
        this.txRequest = txRequestTimeout;
    }

    public GattProfile getGattProfile()
    {
        return this.gattProfile;
    }

    public ResultCallback<BondStateEvent> getBondStateCallback()
    {
        return this.bondStateCallback;
    }

    public CommandTimeout getIndicateRequest()
    {
        return indicateRequest;
    }

    public CommandTimeout getReadRequest()
    {
        return readRequest;
    }

    public CommandTimeout getScanRequest()
    {
        return scanRequest;
    }

    public CommandTimeout getRxRequest()
    {
        return this.rxRequest;
    }

    public void setPendingCallback(BleSuccessCallback successCallback)
    {
        pendingCallback = successCallback;

        // normalCallback follows pendingCallback only in the NORMAL OTA stage. During OTA stages
        // it keeps the last normal-stage callback.
        if(bleDriver.getOtaStage() == OtaStage.NORMAL)
        {
            setNormalCallback(successCallback);
        }
    }

    public BleConnection getBleDriver()
    {
        return this.bleDriver;
    }

    public ResultCallback<BatteryInfo> getCharacteristicCallback()
    {
        return characteristicCallback;
    }

    public ResultCallback<DeviceId> getRssiCallback()
    {
        return rssiCallback;
    }

    public ResultCallback<OpResponse> getUpdateCallback()
    {
        return updateCallback;
    }

    public CommandTimeout getPendingRequest()
    {
        return pendingRequest;
    }

    public ProgressCallback getConnectionManager()
    {
        return connectionManager;
    }

    public ResultCallback<BleInfo> getDescriptorCallback()
    {
        return descriptorCallback;
    }

    public ResultCallback<HardwareId> getOtaCallback()
    {
        return this.otaCallback;
    }

    public CommandTimeout getBondRequest()
    {
        return bondRequest;
    }

    public CommandTimeout getWriteRequest()
    {
        return writeRequest;
    }

    public ResultCallback<BleEvent> getTxCallback()
    {
        return this.txCallback;
    }

    public CommandTimeout getCommandRequest()
    {
        return this.commandRequest;
    }

    public CommandTimeout getWriteNoResponseRequest()
    {
        return this.writeNoResponseRequest;
    }

    public CommandTimeout getTxRequest()
    {
        return this.txRequest;
    }

    public String getDeviceMac()
    {
        return this.deviceMac;
    }

    public ResultCallback<MtuEvent> getMtuCallback()
    {
        return mtuCallback;
    }

    public ResultCallback<AuthChallenge> getDeviceInfoCallback()
    {
        return deviceInfoCallback;
    }

    public ResultCallback<BleEvent> getRxCallback()
    {
        return this.rxCallback;
    }

    public ResultCallback<ConnectionEvent> getConnectionCallback()
    {
        return this.connectionCallback;
    }

    public CommandTimeout getDescriptorRequest()
    {
        return descriptorRequest;
    }

    public CommandTimeout getRssiRequest()
    {
        return rssiRequest;
    }

    public int getPacketIndex()
    {
        return packetIndex;
    }

    /**
     * Drops the packets not sent yet, so the next sendPassthrough starts a new transfer.
     */
    void dropRxPackets()
    {
        // The list is kept and only the index moves, for example size 5 with index 2 becomes index
        // 5. A null queue needs nothing.
        if(dataQueue != null) packetIndex = dataQueue.size();
    }

    public byte[] getLastPayload()
    {
        return this.lastPayload;
    }

    public List<byte[]> getDataQueue()
    {
        return dataQueue;
    }

    public CommandTimeout getLockRequest()
    {
        return this.lockRequest;
    }

    public CommandTimeout getAuthRequest()
    {
        return this.authRequest;
    }

    public CommandTimeout getLogRequest()
    {
        return this.logRequest;
    }

    public CommandTimeout getBatteryCallback()
    {
        return this.calibrateRequest;
    }

    public int getPaddedLength()
    {
        // Rounds payloadLength up to a multiple of 4. For 10 the offset is 2, giving 10 + 4 - 2 =
        // 12; 8 stays 8 and 0 stays 0.
        int packetCount = payloadLength;
        int offset = packetCount % 4;

        if (offset == 0)
        {
            return packetCount;
        }
        else
        {
            return packetCount + 4 - offset;
        }
    }
}
