/*
 * Runs the module's React methods under Robolectric against LockStandIn and LockBackendStandIn,
 * building a fresh module from RNZallerexBlePackage for each test. Each job gets a Result as its
 * promise. call then advances the main looper's fake clock in 20 ms steps until that promise
 * settles or the fake time runs out. Every rejection ends as a Throwable, and the tests search its
 * message for a code. tearDown uninstalls the BleManager that getInstance shares across tests.
 */
package com.velvatec.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ble.handler.BleManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.velvatec.ble.standin.LockBackendStandIn;
import com.velvatec.ble.standin.LockStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The module's jobs, called as React Native calls them, against the stand-in lock and lock backend. */
@RunWith(RobolectricTestRunner.class)
public class RNZallerexBleSdkModuleTest {

    /**
     * The backend listens on this fixed port, and BASE_URL points the module at it on the loopback
     * address.
     */
    static final int BACKEND_PORT = 18580;
    static final String BASE_URL = "http://127.0.0.1:" + BACKEND_PORT + "/";
    static final String COMMAND = "5A0102030405060708090A0B0C0D0E0F10111213";

    private RNZallerexBleSdkModule module;

    @Before
    public void setUp() {
        LockStandIn.start(0);
        LockBackendStandIn.start(BACKEND_PORT);
        // The first module the package creates is taken as the BLE module, and the cast fails if
        // the package lists another first.
        module = (RNZallerexBleSdkModule) new RNZallerexBlePackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    }

    @After
    public void tearDown() {
        BleManager.getInstance().uninstall();
    }

    @Test
    public void unlockOpensTheLockThenRelaysItsClosedReportAndDisconnects() {
        assertEquals("RNZallerexBleSdk", module.getName());
        Result unlock = call(p -> module.unlock(BASE_URL, LockStandIn.MAC, "token", COMMAND, p), 20000);
        assertNull(unlock.error);
        assertEquals("SUCCESS", unlock.value);
        assertTrue(LockStandIn.isOpen());

        // The unlock promise settles while the lock is still open. The wait allows the lock's
        // report delay plus 5000 ms for the link to drop, after which the lock must be closed and
        // have accepted two acks.
        pump(() -> !LockStandIn.isConnected(), LockStandIn.REPORT_DELAY_MS + 5000);
        assertFalse(LockStandIn.isOpen());
        assertEquals(2, LockStandIn.acceptedAcks());
    }

    @Test
    public void ackLockInfoWritesToTheConnectedLock() {
        // The unlock runs first so that a link to LockStandIn.MAC exists; ackLockInfo then
        // resolves with that MAC.
        assertEquals("SUCCESS", call(p -> module.unlock(BASE_URL, LockStandIn.MAC, "token", COMMAND, p), 20000).value);
        Result ack = call(p -> module.ackLockInfo(LockStandIn.MAC, "AC0000FFFFFFFFFFFFFFFFFFFFFF", p), 2000);
        assertEquals(LockStandIn.MAC, ack.value);
    }

    @Test
    public void testApiResolvesAndToastsTheBackendsAck() {
        String upload = "002BB4C7C901BBC017C093E8C19231425BE8CE7BCDEB51285D23FF2127B11C649F9127DBA8356C87D97D2F";
        // The resolved value must equal what LockBackendStandIn.ackFor gives for the fixed upload,
        // and the same text must be the latest toast.
        Result result = call(p -> module.testAPI(BASE_URL, "token", "", p), 5000);
        assertEquals(LockBackendStandIn.ackFor(upload), result.value);
        assertEquals(result.value, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsCheckTheMacAndTheLinkFirst() {
        // An address of five groups is rejected with 60001. A well-formed address with no unlock
        // before it gets 70001 instead.
        assertTrue(call(p -> module.ackLockInfo("C8:47:5A:52:00", "AC00", p), 1000).error.getMessage().contains("60001"));
        assertTrue(call(p -> module.ackLockInfo(LockStandIn.MAC, "AC00", p), 1000).error.getMessage().contains("70001"));
    }

    @Test
    public void unlockOfALockThatIsNotThereFailsWhenTheScanTimesOut() {
        // Nothing answers a scan for this address, so 16000 ms of fake time lets the scan end and
        // the rejection carries 50001.
        Result result = call(p -> module.unlock(BASE_URL, "C8:47:5A:52:00:99", "token", COMMAND, p), 16000);
        assertTrue(result.error.getMessage().contains("50001"));
    }

    /** Calls a job and pumps the main looper (advancing its clock up to fakeMs) until the promise settles. */
    static Result call(Consumer<Promise> job, long fakeMs) {
        Result result = new Result();
        job.accept(result);
        pump(() -> result.done, fakeMs);
        // If the fake time runs out first, the test fails here rather than later on a null value.
        assertTrue("promise not settled", result.done);
        return result;
    }

    static void pump(BooleanSupplier done, long fakeMs) {
        // The real-time cap ends the loop even when fakeMs is large; fakeMs 20000 allows at most
        // 1000 steps of 20 ms.
        long realDeadline = System.currentTimeMillis() + 30000;
        for (long t = 0; !done.getAsBoolean() && t < fakeMs && System.currentTimeMillis() < realDeadline; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The short real sleep gives threads outside the main looper time to run between
                // fake steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static final class Result implements Promise {
        /**
         * The fields are volatile because the promise may settle on a thread other than the one
         * polling in pump.
         */
        volatile boolean done;
        volatile Object value;
        volatile Throwable error;

        @Override public void resolve(Object v) { value = v; done = true; }
        @Override public void reject(Throwable e) { error = e; done = true; }
        /**
         * Every reject overload ends in reject(Throwable). A code and message become one Exception
         * reading "code: message", which the tests search for the code.
         */
        @Override public void reject(String code, String message) { reject(new Exception(code + ": " + message)); }
        @Override public void reject(String code, Throwable e) { reject(e); }
        @Override public void reject(String code, String message, Throwable e) { reject(e); }
        @Override public void reject(Throwable e, WritableMap userInfo) { reject(e); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, ""); }
        @Override public void reject(String code, Throwable e, WritableMap userInfo) { reject(e); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message); }
        @Override public void reject(String code, String message, Throwable e, WritableMap userInfo) { reject(e); }
        /**
         * A bare message is treated as the code with an empty message, giving "message: ".
         */
        @Override public void reject(String message) { reject(message, ""); }
    }
}
