/*
 * Wraps a CountDownTimer so a command that gets no answer reports an ErrorCode to the listener.
 * The mode fixed at construction picks the duration in start and how onFinish maps the command
 * type to an error; the receiver calls cancelTimer when a reply arrives. withCommandType may
 * change the type while the timer runs, because onFinish reads the field only when it fires.
 */
package app.ble.handler;

import android.os.CountDownTimer;

import h.i.a.callback.Callback;
import h.i.a.callback.ErrorCallback;
import h.i.a.common.BleUtil;
import h.i.a.common.CommandType;
import h.i.a.common.ErrorCode;
import h.i.a.common.Logger;
import com.zallerex.blesdk.log.BleEventLog;

public class CommandTimeout {
    private CountDownTimer timer;
    private CommandType commandType;
    private Callback callback;
    private int timeoutMs;
    /**
     * Picks the duration (0: 10 s, 1: 3 s, 2: 10 s, 3: 30 s) and, for 0 and 2 only, the special
     * error mapping in onFinish.
     */
    private int mode;
    private ErrorCallback listener;

    public CommandTimeout(int mode, ErrorCallback listener) {
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Has no effect before the first start.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public CommandTimeout withCommandType(CommandType commandType) {
        this.commandType = commandType;
        return this;
    }

    /**
     * For a mode outside 0 to 3, timeoutMs keeps its previous value, which is 0 before any call,
     * so the timer finishes at once.
     */
    public void start() {
        switch (mode) {
            case 0:
                this.timeoutMs = 10000;
                break;
            case 1:
                this.timeoutMs = 3000;
                break;
            case 2:
                this.timeoutMs = 10000;
                break;
            case 3:
                this.timeoutMs = 30000;
                break;
            default:
                break;
        }
        startTimer(this.timeoutMs);
    }

    public void startTimer(int timeoutMs) {
        timer = new CountDownTimer(timeoutMs, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.logError("Timer out fired!");
                // CMD_TIME_OUT_MSG is a static shared value, so setCommandType alters it for every
                // holder; it stays the result in modes 1 and 3 and for types not mapped below.
                ErrorCode errMsg = ErrorCode.CMD_TIME_OUT_MSG;
                if (commandType != null) {
                    errMsg.setCommandType(commandType);
                }
                // Mode 0: a SCAN timeout logs whether any device was seen and stops the driver's
                // scan; any other type counts as a failed connection; both leave the state
                // NOT_CONNECTED.
                if (mode == 0) {
                    if (commandType == CommandType.SCAN) {
                        errMsg = ErrorCode.SERVICE_SCAN_BIKE_FAILED;
                        if (BleEventLog.hasBluetoothDevice) {
                            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_BLUETOOTH_DEVICE_FAILED);
                        } else {
                            BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_BLUETOOTH_DEVICE_NONE);
                        }
                        if (BleManager.getInstance().getBleDriver() != null) {
                            BleManager.getInstance().getBleDriver().stopScan();
                        }
                    } else {
                        errMsg = ErrorCode.CONN_FAIL_MSG;
                    }
                    BleUtil.setConnectionState(BleUtil.ConnectionState.NOT_CONNECTED);
                } else if (mode == 2) {
                    if (commandType == CommandType.RX) {
                        errMsg = ErrorCode.CMD_SEND_RX_DATA;
                        BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_SEND_UNLOCK_REQUEST_FAILED);
                    } else if (commandType == CommandType.TX) {
                        errMsg = ErrorCode.DATA_UPLOAD_TIME_OUT;
                        BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_SEND_UNLOCK_REQUEST_ACK_FAILED);
                        if (callback != null) {
                            callback.call();
                        }
                    } else if (commandType == CommandType.TX_PART_RECEIVE) {
                        errMsg = ErrorCode.DATA_UPLOAD_ALL_TIME_OUT;
                        BleEventLog.getLogEvent().onNext(BleEventLog.LogEntry.FINISH_SEND_UNLOCK_REQUEST_ACK_ALL_FAILED);
                        if (callback != null) {
                            callback.call();
                        }
                    } else if (commandType == CommandType.TX_ENABLED) {
                        errMsg = ErrorCode.TX_ENABLED_MSG;
                    }
                }
                if (listener != null) {
                    listener.onError(errMsg);
                }
            }
        };
        timer.start();
    }
}
