/*
 * Drives the phone side of a firmware update over one BLE control characteristic. onOtaResponse
 * reads the first byte of each reply from the device and routes it. An accepting OTA_RSP triggers
 * a restart, after which reconnectAfterRestart continues with OTA_INFO. Each OTA_DATA_REQ then
 * sends one window of OTA_DATA packets from a background Timer while a CountDownTimer waits for
 * the next request, which serves as the ACK. A request past the end triggers OTA_END, and a
 * successful OTA_RESULT leads to a second restart and a version check. Window bounds, current
 * sequence, ACK flag and retry count are shared between these callbacks and the timer thread.
 */
package app.ble.handler;

import android.os.CountDownTimer;
import android.util.Log;

import h.i.a.callback.ResultCallback;
import h.i.a.callback.ble.BleSuccessCallback;
import h.i.a.common.Logger;
import h.i.a.common.OtaStage;
import h.i.a.common.BleUtil;
import h.i.a.common.ErrorCode;
import app.ble.sdk.model.RomInfo;
import com.bikelock.sdk.OtaApi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//负责发送指令部分
class OtaSender {
    /**
     * Used for characteristic writes, stage changes and restart waits, always against the address
     * it reports.
     */
    private BleConnection mController;

    // 当前是否已收到 OTA_ACK, 为 true 时，再启动一个新的Window传输
    private boolean mAckReceived = false;
    /**
     * Counts resends of the current window. Only a matching OTA_DATA_REQ in handleDataRequest
     * clears it.
     */
    private int mRetryCount = 0;
    /**
     * ACK watchdog: 1000 ms total, ticking every 100 ms. If no ACK has arrived by the end, the
     * window starting at currentSeq is resent, up to five times.
     */
    private CountDownTimer mAckTimer = new CountDownTimer(1000, 100) {

        @Override
        public void onTick(long l) {
            // Cancelling here stops any further ticks, so onFinish does not run once the ACK flag
            // is seen.
            if (mAckReceived) {
                Logger.logInfo("数据包对端已收到!");
                mAckTimer.cancel();
            } else {
                Logger.logError("数据包对端尚未收到，继续计时!");
            }
        }

        @Override
        public void onFinish() {
            mAckTimer.cancel();
            if (mAckReceived) {
                Logger.logInfo("数据包对端已收到!");
            } else {
                // The retry count is reset when a window's ACK arrives, so the five retries are
                // given to each window.
                if (mRetryCount < 5) {
                    Logger.logError("数据包对端尚未收到，重发此数据包!");
                    // The whole window from currentSeq is resent, and the watchdog restarts.
                    mRetryCount++;
                    startWindow(getCurrentSeq());
                } else {
                    Logger.logError("重发次数已经达到最大值, OTA失败!");
                    mController.setStage(OtaStage.NORMAL);
                    BleManager.getInstance().getConnectionManager().onError(ErrorCode.CMD_TIME_OUT_MSG);
                }
            }
        }
    };
    /**
     * windowStart and windowEnd form a half-open range. The timer task advances windowStart until
     * it reaches windowEnd.
     */
    private int windowStart;
    private int windowEnd;
    /**
     * First sequence of the most recent window. The watchdog resends from it, and the next
     * expected request is this value plus windowSize.
     */
    private int currentSeq;

    /**
     * One Timer serves every window, and each window's task is cancelled on its own rather than
     * the Timer.
     */
    private Timer mTimer = new Timer();

    OtaSender(BleConnection ctrl) {
        mController = ctrl;
    }

    /**
     * Android 发送给从机的指令: OTA_INFO
     */
    private void sendOtaInfo() {
        // Layout: header 0x03, four length bytes of the whole payload, then the first two bytes
        // that BleUtil.appendCrc returns for that payload.
        byte[] info = new byte[7];

        int length = BleManager.getInstance().getLastPayload().length;
        byte[] lengthBytes = BleUtil.intToFourBytes(length);
        byte[] checksumBytes = BleUtil.appendCrc(BleManager.getInstance().getLastPayload());

        info[0] = 0x03;
        info[1] = lengthBytes[0];
        info[2] = lengthBytes[1];
        info[3] = lengthBytes[2];
        info[4] = lengthBytes[3];
        info[5] = checksumBytes[0];
        info[6] = checksumBytes[1];

        Logger.logInfo("OTA第二步：发送 OTA INFO --->  ota_info = " + BleUtil.bytesToHex(info));

        BleManager.getInstance().getGattProfile().getOtaControl().setValue(info);
        mController.writeCharacteristic(mController.getDeviceAddress(), BleManager.getInstance().getGattProfile().getOtaControl());
        // This command timeout stays armed until handleDataRequest cancels it on the first request
        // for sequence 0.
        BleManager.getInstance().setPendingRequest(new CommandTimeout(2, BleManager.getInstance().getConnectionManager()));
        BleManager.getInstance().getPendingRequest().start();
    }

    private void sendDataSeq(int seq) {
        startWindow(seq);
        DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
        // The float cast avoids integer division, and Locale.US keeps a '.' separator so
        // parseDouble accepts the text. For example, seq 49 of 200 gives 50/200, which formats as
        // "0.250" and parses to 0.25.
        double percentage = Double.parseDouble(df.format((float) (seq + 1) / BleManager.getInstance().getPaddedLength()));

        mController.setStage(OtaStage.OTA_SEND_INPROGRESS);
        BleManager.getInstance().getConnectionManager().onProgress(percentage, OtaStage.OTA_SEND_INPROGRESS);

        Log.d("percentage", "total = " + BleManager.getInstance().getPaddedLength() + ", current seq = " + seq + ", percentage = " + percentage);
    }

    /**
     * 从给定序号开始发送一个 WINDOW 的数据包，并开始等待对端的 ACK
     */
    private void startWindow(int seq) {
        windowStart = seq;
        // windowEnd is exclusive. With windowSize 5 and seq 10, packets 10 to 14 go out and the
        // ACK is a request for 15.
        windowEnd = seq + BleConstants.windowSize;

        // A task from an earlier window that has not finished is cancelled before the field is
        // overwritten.
        if (windowTask != null) {
            windowTask.cancel();
        }
        windowTask = new WindowTimerTask();

        // With zero delay the first packet goes out at once, then one more every retryLimit
        // milliseconds on the Timer thread.
        mTimer.scheduleAtFixedRate(windowTask, 0, BleConstants.retryLimit);
        // The flag is cleared before the watchdog starts, so an ACK from the previous window
        // cannot end this wait.
        mAckReceived = false;
        Logger.logInfo("OTA第三步：发送 OTA DATA ---> 序号为: " + seq + ", 开始计时...");

        setCurrentSeq(seq);
        mAckTimer.start();
    }

    /**
     * Holds the task for the live window so startWindow can cancel it when a resend or the next
     * window replaces it.
     */
    private WindowTimerTask windowTask;

    private void setCurrentSeq(int seq) {
        currentSeq = seq;
    }

    private class WindowTimerTask extends TimerTask {

        @Override
        public void run() {
            // Each run sends one packet and post-increments windowStart. Once the range is used up
            // the task cancels itself.
            if (windowStart < windowEnd) {
                sendDataPacket(windowStart++);
            } else {
                cancel();
            }
        }
    }

    /**
     * OTA 传输完成，连接从机，查看版本号，验证新版本是否升级成功
     */
    private void verifyFirmwareVersion() {
        // Runs after the second restart. The stage returns to NORMAL on every outcome before the
        // listener is told.
        OtaApi.getRomInfo(mController.getDeviceAddress(), new ResultCallback<RomInfo>() {
            @Override
            public void onError(ErrorCode errorCode) {
                Logger.logError("获取 RomInfo 失败!");
                mController.setStage(OtaStage.NORMAL);
                BleManager.getInstance().getConnectionManager().onError(errorCode);
            }

            @Override
            public void onSuccess(RomInfo romInfo) {
                String realVersion = romInfo.getVersion();
                String expectedVersion = BleManager.getInstance().getDeviceMac();
                Logger.logInfo("OTA 期望升级后固件版本为 " + expectedVersion
                        + ", 实际 OTA 后当前固件版本为 " + realVersion);

                // Success needs an exact string match between the version the device reports and
                // the value BleManager holds as expected. Any other result reports OTA_FAIL_MSG.
                if (realVersion.equals(expectedVersion)) {
                    Logger.logInfo("OTA 校验升级后的新版本，与预期完全匹配，OTA成功结束!");
                    mController.setStage(OtaStage.NORMAL);
                    BleManager.getInstance().getConnectionManager().onSuccess();
                } else {
                    Logger.logError("OTA 校验升级后的新版本，与预期不匹配，OTA失败!");
                    mController.setStage(OtaStage.NORMAL);
                    BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_FAIL_MSG);
                }
            }
        });
    }

    /**
     * 重启完毕，重连从机，根据当前的重启阶段，触发 OtaSender 对应的方法
     */
    private void resumeAfterRestart() {
        // Stages other than the two restart stages do nothing here.
        if (mController.getOtaStage() == OtaStage.OTA_PRE_SEND_RESTART) {
            sendOtaInfo();
        } else if (mController.getOtaStage() == OtaStage.OTA_POST_SEND_RESTART) {
            verifyFirmwareVersion();
        }
    }

    /**
     * 假定 buffer 的容量足够
     */
    private void fillHeader(byte[] buffer, int seq) {
        buffer[0] = 0x05; // OTA_DATA 固定为5
        // The two sequence bytes come straight from BleUtil.intToTwoBytes, in the order it returns
        // them.
        byte[] seqBytes = BleUtil.intToTwoBytes(seq);
        buffer[1] = seqBytes[0];
        buffer[2] = seqBytes[1];
    }

    private byte[] buildDataPacket(int seq) {
        int totalLength = BleManager.getInstance().getLastPayload().length;
        int packetSize = BleConstants.packetSize;

        // For example, with a packet size of 16 and 40 payload bytes, seq 2 leaves 8 bytes and seq
        // 3 leaves -8.
        int remainingLength = totalLength - seq * packetSize;

        // Every packet has the same length, packet size plus the 3-byte header. Bytes with no
        // payload behind them stay zero, so past the end only a header with zero padding is sent.
        byte[] otaData = new byte[packetSize + 3];

        if (remainingLength > 0) {
            otaData = fillDataPayload(otaData, seq, remainingLength);
        } else {
            fillHeader(otaData, seq);
        }

        return otaData;
    }

    private byte[] fillDataPayload(byte[] src, int seq, int remainingLength) {
        fillHeader(src, seq);

        byte[] payload = BleManager.getInstance().getLastPayload();

        int packetSize = BleConstants.packetSize;
        int startIndex = seq * packetSize;
        // Despite its name, this is a byte count, not an index. In the example, seq 2 copies 8
        // bytes from offset 32 into position 3.
        int endIndex = (remainingLength >= packetSize ? packetSize : remainingLength);

        System.arraycopy(payload, startIndex, src, 3, endIndex);

        return src;
    }

    private int getCurrentSeq() {
        return currentSeq;
    }

    private boolean isSeqOutOfRange(int seq) {
        // A sequence equal to the padded length still counts as in range, and only larger values
        // are rejected.
        return (seq > BleManager.getInstance().getPaddedLength());
    }

    /**
     * 基于给出的序号，发送对应的 OTA_DATA 数据包
     */
    private void sendDataPacket(int seq) {
        // Out-of-range sequences are skipped silently, so a window overrunning the end sends fewer
        // packets.
        if (isSeqOutOfRange(seq)) return;

        byte[] packet = buildDataPacket(seq);

        Logger.logInfo("发出 otaData = " + BleUtil.bytesToHex(packet));

        BleManager.getInstance().getGattProfile().getOtaControl().setValue(packet);
        mController.writeData(mController.getDeviceAddress(), BleManager.getInstance().getGattProfile().getOtaControl(), false);
    }

    /**
     * Android 发送给从机的指令: OTA END
     */
    private void sendOtaEnd() {
        Logger.logInfo("OTA第四步：发送 OTA END --->");
        byte[] otaEnd = new byte[1];
        otaEnd[0] = 0x06;

        BleManager.getInstance().getGattProfile().getOtaControl().setValue(otaEnd);
        mController.writeCharacteristic(mController.getDeviceAddress(), BleManager.getInstance().getGattProfile().getOtaControl());
        BleManager.getInstance().setPendingRequest(new CommandTimeout(2, BleManager.getInstance().getConnectionManager()));
        BleManager.getInstance().getPendingRequest().start();
    }

    void onOtaResponse(byte[] recv) {
        Logger.logDebug("---> 收到OTAResponse!");

        // recv[0] is the message type: 0x02 OTA_RSP, 0x04 OTA_DATA_REQ, 0x07 OTA_RESULT. Any other
        // value is only logged.
        if (recv[0] == 0x02) {
            // OTA_RSP
            Logger.logDebug("---> 收到 OTA_RSP!");
            handleOtaResponse(recv);
        } else if (recv[0] == 0x04) {
            // OTA_DATA_REQ
            Logger.logDebug("---> 收到 OTA_DATA_REQ!");
            handleDataRequest(recv);
        } else if (recv[0] == 0x07) {
            // OTA_RESULT
            Logger.logDebug("---> 收到 OTA_RESULT!");
            // Only the status byte is passed on, and 0x01 means the device accepted the image.
            handleOtaResult(recv[1]);
        } else {
            Logger.logError("---> 收到非法 OTA response!");
        }
    }

    /**
     * 重连从机成功后，根据当前的重启阶段继续 OTA
     */
    void reconnectAfterRestart() {
        BleManager.getInstance().connect(mController.getDeviceAddress(), new BleSuccessCallback() {
            @Override
            public void onError(ErrorCode errorCode) {
                // 重连失败时恢复Normal状态并通知错误
                mController.setStage(OtaStage.NORMAL);
                BleManager.getInstance().getConnectionManager().onError(errorCode);
            }

            @Override
            public void onSuccess() {
                // The OTA service is initialised again on the new connection before
                // resumeAfterRestart writes to its control characteristic.
                BleManager.getInstance().getNormalCallback().onSuccess();
                BleManager.getInstance().getGattProfile().initOtaService();
                resumeAfterRestart();
            }
        });
    }

    private void handleOtaResponse(byte[] recv) {
        // Status 0x04 means accept with restart, and 0x01 sends OTA_INFO at once. Statuses 0x03,
        // 0x05 and 0x02 map to low battery, unlocked and conflict, and any other status maps to
        // unknown reject.
        if (recv[1] == 0x04) {
            Logger.logInfo("---> 收到第一步 OTA_REQ 的 OTA_RSP! Accepted! 外设准备重启，等待重连，进入OTA第二阶段...!");

            BleManager.getInstance().getPendingRequest().cancelTimer();

            mController.setStage(OtaStage.OTA_PRE_SEND_RESTART);
            mController.waitForRestart(mController.getDeviceAddress());
            BleManager.getInstance().getConnectionManager().onProgress(0,OtaStage.OTA_PRE_SEND_RESTART);

        } else if (recv[1] == 0x01) {
            sendOtaInfo();
        } else if (BleManager.getInstance().getConnectionManager() != null) {
            Logger.logInfo("---> 收到第一步 OTA_REQ 的 OTA_RSP! But Rejected!");
            BleManager.getInstance().getPendingRequest().cancelTimer();
            mController.setStage(OtaStage.NORMAL);
            if (recv[1] == 0x03) {
                BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_LOW_BATTERY_MSG);
            } else if (recv[1] == 0x05) {
                BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_UNLOCKED_MSG);
            } else if (recv[1] == 0x02) {
                BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_CONFLICT_MSG);
            } else {
                BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_UNKOWN_REJECT_MSG);
            }
        } else {
            Logger.logError("ZallerexBle.otaListener == null!");
        }
    }

    /**
     * 外设从锁端验证完新固件，返回的OTA_RESULT，提示此次固件更新成功还是失败。
     */
    private void handleOtaResult(byte success) {

        // Cancels the command timeout that sendOtaEnd armed.
        BleManager.getInstance().getPendingRequest().cancelTimer();

        if (success == 0x01) {
            // 锁端校验成功后，FW OTA第一阶段还没完全结束，等待从机重启，校验版本号即可
            Logger.logInfo("OTA 文件传输结束，结果: 锁端校验成功，准备进入第二次重启阶段，校验版本是否更新成功...");

            mController.setStage(OtaStage.OTA_POST_SEND_RESTART);
            mController.waitForRestart(mController.getDeviceAddress());
            BleManager.getInstance().getConnectionManager().onProgress(0,OtaStage.OTA_POST_SEND_RESTART);
        } else {
            Logger.logInfo("OTA 文件传输结束，结果: 锁端校验失败, 恢复Normal状态!");

            mController.setStage(OtaStage.NORMAL);
            BleManager.getInstance().getConnectionManager().onError(ErrorCode.OTA_FAIL_MSG);
        }
    }

    /**
     * 从端主动发来 OTA DATA REQ
     *
     * @param recv Header 为 0x04
     */
    private void handleDataRequest(byte[] recv) {
        byte seqHigh = recv[1];
        byte seqLow = recv[2];
        // The sequence is built from the two bytes after the 0x04 header.
        int nextSeq = BleUtil.bytesToInt(new byte[]{seqHigh, seqLow});
        Logger.logInfo("---> 收到第三步 OTA_DATA_REQ 请求! 请求序列号 = " + nextSeq);

        // With this flag set, the request is dropped, so no window is sent and no watchdog
        // restarts.
        if (BleConstants.debugEnabled) {
            Logger.logInfo("pauseOTA = true! 暂停 OTA!");
            return;
        }

        // 先开启本地循环，把此WINDOW 的数据包都发出去，然后再接收对端的ACK
        if (nextSeq == 0) {
            Logger.logInfo("开始发送第一个WINDOW 的 OTA_DATA!");
            // A request for sequence 0 is the reply to OTA_INFO, so that command's timeout ends
            // here.
            BleManager.getInstance().getPendingRequest().cancelTimer();
        } else {
            // Past the padded length, the transfer is complete: progress is reported as 1 and
            // OTA_END is sent instead of data.
            if (isSeqOutOfRange(nextSeq)) {
                mController.setStage(OtaStage.OTA_SEND_COMPLETE);
                BleManager.getInstance().getConnectionManager().onProgress(1,OtaStage.OTA_SEND_COMPLETE);
                sendOtaEnd();
                return;
            }
            // 判断 nextSeq 是否等于 currentSeq + windowSize
            if (nextSeq == (getCurrentSeq() + BleConstants.windowSize)) {
                // 上一个WINDOW 数据包对端已收到
                Logger.logInfo("上一个WINDOW的数据包对端均已收到, 准备发送下一个WINDOW的数据包!");
                // Only an exact match counts as an ACK. Any other sequence still restarts the
                // window from the requested point without resetting the retry count.
                mAckReceived = true;
                mRetryCount = 0;
                mAckTimer.cancel();
            } else {
                // 无需处理，继续发送
                Logger.logInfo("中途出现中断等异常!继续发送...");
            }
        }

        // In every path that reaches here, the window, watchdog and progress report start from the
        // sequence the device asked for.
        sendDataSeq(nextSeq);
    }
}
