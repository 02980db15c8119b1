/*
 * Checks two SDK behaviours under Robolectric. The first is how a message string is cut into
 * numbered packets and how the event receiver joins incoming chunks back into BleEvents. The
 * second is how CommandTimeout reports each command type's ErrorCode. Results from both go through
 * one ResultCallback into one list, and the BleManager singleton is uninstalled after each test.
 */
package app.ble.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import h.i.a.callback.ResultCallback;
import h.i.a.common.BleEvent;
import h.i.a.common.BleUtil;
import h.i.a.common.CommandType;
import h.i.a.common.ErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's own rules that the lock jobs rest on: UART framing both ways, and the timers' error codes. */
@RunWith(RobolectricTestRunner.class)
public class BleSdkRulesTest {

    private final List<Object> results = new ArrayList<>();
    /**
     * Events are stored as their name and tag joined by a colon, and errors as the ErrorCode
     * itself, so one list can be compared against both kinds.
     */
    private final ResultCallback<BleEvent> callback = new ResultCallback<BleEvent>() {
        @Override public void onSuccess(BleEvent event) { results.add(event + ":" + event.getTag()); }
        @Override public void onError(ErrorCode errorCode) { results.add(errorCode); }
    };

    @After
    public void tearDown() {
        BleManager.getInstance().uninstall();
    }

    @Test
    public void uartMessagesAreSplitIntoNumberedPacketsAndJoinedBackInOrder() {
        List<String> packets = new ArrayList<>();
        for (byte[] p : BleUtil.splitIntoPackets("002BB4C7C901BBC017C093E8C19231425BE8CE7BCDEB51285D23FF2127B11C649F9127DBA8356C87D97D2F")) {
            packets.add(new String(p, StandardCharsets.US_ASCII));
        }
        // Each packet is a two-character header ending in the packet's index, followed by up to 18
        // message characters. The 86-character message therefore makes four 20-byte packets and a
        // last one of 16.
        assertEquals(Arrays.asList("50002BB4C7C901BBC017", "51C093E8C19231425BE8", "52CE7BCDEB51285D23FF",
                "532127B11C649F9127DB", "54A8356C87D97D2F"), packets);

        Context context = RuntimeEnvironment.getApplication();
        BleEventReceiver receiver = new BleEventReceiver(new BleConnection(new BleConfig(context)));
        // Set before any chunk arrives, since the receiver's events reach this callback through
        // BleManager.
        BleManager.getInstance().setTxCallback(callback);
        for (String chunk : new String[] {"21OLD", "20ABC", "21XYZ"}) {   // a later chunk first is stale
            receiver.onReceive(context, uart(chunk.getBytes(StandardCharsets.US_ASCII)));
        }
        receiver.onReceive(context, uart(new byte[] {0x01}));               // one byte: the lock woke
        for (String chunk : new String[] {"20LOST", "20DEF", "21GHI"}) {   // a message whose chunk 1 was lost, then a whole one
            receiver.onReceive(context, uart(chunk.getBytes(StandardCharsets.US_ASCII)));
        }
        // The two-character headers are stripped, and a fresh chunk 20 discards the unfinished
        // 20LOST instead of joining it.
        assertEquals(Arrays.asList("UPLOAD_DATA:ABCXYZ", "AWAKE_LOCK:null", "UPLOAD_DATA:DEFGHI"), results);
    }

    @Test
    public void timersReportTheirCommandsErrorAfterTheirTime() {
        List<Boolean> cleared = new ArrayList<>();
        // Every timer here, whatever its first argument (2 or 0), reports between 9.9 and 10.1
        // seconds of looper time, which the two idles below bracket.
        new CommandTimeout(2, callback).withCommandType(CommandType.RX).start();
        CommandTimeout tx = new CommandTimeout(2, callback).withCommandType(CommandType.TX);
        tx.setCallback(() -> cleared.add(true));
        tx.start();
        new CommandTimeout(2, callback).withCommandType(CommandType.TX_PART_RECEIVE).start();
        // The CONNECT timer is expected to put the state back to NOT_CONNECTED when it fires,
        // which is checked at the end.
        BleUtil.setConnectionState(BleUtil.ConnectionState.CONNECTED);
        new CommandTimeout(0, callback).withCommandType(CommandType.CONNECT).start();
        CommandTimeout cancelled = new CommandTimeout(1, callback);
        cancelled.start();
        // A cancelled timer adds no error, so the list holds four entries for five timers.
        cancelled.cancelTimer();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Errors arrive in the order the timers were started.
        assertEquals(Arrays.asList(ErrorCode.CMD_SEND_RX_DATA, ErrorCode.DATA_UPLOAD_TIME_OUT,
                ErrorCode.DATA_UPLOAD_ALL_TIME_OUT, ErrorCode.CONN_FAIL_MSG), results);
        assertEquals(Arrays.asList(true), cleared);
        assertEquals(BleUtil.ConnectionState.NOT_CONNECTED, BleUtil.getConnectionState());
    }

    private static Intent uart(byte[] value) {
        return new Intent("com.zallerex.sdk.ble.characteristic_changed")
                .putExtra("UUID", "A000FEE1-0047-005A-0052-6D6F62696B65").putExtra("VALUE", value);
    }
}
