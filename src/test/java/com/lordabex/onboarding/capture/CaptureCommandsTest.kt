/*
 * Drives the module's capture commands end to end on Robolectric. Each command starts a command
 * activity from the host, which starts a capture or reader screen; that screen's result flows back
 * to the command activity, then through onActivityResult to the module, which settles a JsPromise.
 * Robolectric starts nothing on its own, so the test builds each activity from the recorded start
 * intent and hands results back itself. A local backend on a fixed port records requests, so tests
 * can check what was sent.
 */
package com.lordabex.onboarding.capture

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import backend.OnboardingBackend
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.camera3.CaptureCamera
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.lordabex.alicenfc.api.AliceNFCReaderActivity
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import com.tallelia.CommandAddDocumentActivity
import com.tallelia.CommandAddDocumentNFCActivity
import com.tallelia.CommandAddSelfieActivity
import com.tallelia.JsPromise
import host.PhoneStandIn
import host.ReactHostApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * The capture commands as React Native calls them, from the module to the promise, on the phone stand-in (its front
 * camera shows a face, its back camera an ID card), against the ML Kit stand-ins and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReactHostApplication::class)
class CaptureCommandsTest {
    private val port = 18791
    private lateinit var host: Activity
    private lateinit var alice: AliceModule

    @Before
    fun setUp() {
        // The endpoint setting points requests at the backend started on the same port on the next
        // line.
        System.setProperty(ApiEndpoints.HOST_SETTING, "http://127.0.0.1:$port")
        OnboardingBackend.start(port)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val context = ReactApplicationContext(host.application)
        alice = AlicePackage().createNativeModules(context).single() as AliceModule
        // onHostResume makes host the module's current activity, so commands have an activity to
        // start from and results arrive with it.
        context.onHostResume(host)
        PhoneStandIn.start(0)
    }

    /** The capture cameras keep the opened camera in a static field: the system frees it with the process. */
    @After
    fun releaseCamera() {
        // Clears the static field through reflection, so the next test doesn't find the previous
        // test's camera still set.
        CaptureCamera::class.java.getDeclaredField("camera").apply { isAccessible = true }.set(null, null)
    }

    private fun pump(until: () -> Boolean) {
        // Each round advances the main looper by 100 ms of virtual time and sleeps 10 ms of real
        // time so background threads get to run. After 10 real seconds the final assert fails with
        // timed out.
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("timed out", until())
    }

    /** Starts the activity that [from] asked for, as the system would, once it has asked. */
    private fun <T : Activity> started(from: Activity, type: Class<T>): Pair<Intent, ActivityController<T>> {
        // peek leaves the recorded start in place so the next line can take it; building with
        // setup runs the activity through create, start and resume.
        pump { shadowOf(from).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(type, intent).setup()
    }

    /** Hands the result of [to] back to [from] and ends [to], as the system does when [to] finishes. */
    private fun returned(from: Activity, intent: Intent, to: ActivityController<*>) {
        pump { to.get().isFinishing }
        shadowOf(from).receiveResult(intent, shadowOf(to.get()).resultCode, shadowOf(to.get()).resultIntent)
        // Only after the result is delivered is the finished activity run down, as the system
        // would destroy it.
        to.pause().stop().destroy()
    }

    /** The command activity's result reaching the module, as React Native hands its host's results on. */
    private fun commandReturns(command: Activity, requestCode: Int) {
        pump { command.isFinishing }
        // requestCode must be the one the module used when it started the command, which is why
        // callers read it from the host's recorded start.
        alice.onActivityResult(host, requestCode, shadowOf(command).resultCode, shadowOf(command).resultIntent)
    }

    /** A selfie command up to the capture screen, the face shown, and the module's answer. */
    private fun selfie(call: (Promise) -> Unit): JsPromise {
        val promise = JsPromise()
        call(promise)
        // Read straight after the call without pumping, so the command activity's start must
        // already be recorded when the module call returns.
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddSelfieActivity::class.java, toCommand.intent).setup().get()
        val (toCapture, screen) = started(command, SelfieCapturerActivity::class.java)
        // The capture screen finishes by itself once it sees the face, and returned waits for
        // that.
        returned(command, toCapture, screen)
        commandReturns(command, toCommand.requestCode)
        return promise
    }

    @Test
    fun commandAddSelfieSendsTheVideoAndResolvesTheServersAnswer() {
        val answer = selfie { alice.commandAddSelfie(OnboardingBackend.USER_TOKEN, it) }
        // The module resolves with the server's JSON reply as a string.
        assertEquals(true, org.json.JSONObject(answer.value as String).getBoolean("uploaded_face"))
        assertTrue(OnboardingBackend.requests().any { it.startsWith("POST") && it.endsWith("/user/selfie") })
    }

    @Test
    fun commandAuthenticateRunsTheSelfieCaptureAndResolvesItsAnswer() {
        val answer = selfie { alice.commandAuthenticate(OnboardingBackend.USER_TOKEN, it) }
        // The promise's error is passed as the assertion message, so a rejection shows why.
        assertTrue(answer.error.toString(), answer.value.toString().contains("uploaded_face"))
    }

    @Test
    fun commandAddDocumentSendsTheDetectedSideAndResolvesOk() {
        val created = JsPromise()
        alice.commandCreateDocument(OnboardingBackend.USER_TOKEN, "IDCARD", "ESP", created)
        // The created document's identifier, resolved as a string, is what commandAddDocument
        // takes next.
        pump { created.value != null }
        val promise = JsPromise()
        alice.commandAddDocument(OnboardingBackend.USER_TOKEN, created.value as String, "idcard", "FRONT", "ESP", promise)
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddDocumentActivity::class.java, toCommand.intent).setup().get()
        val (toCapture, screen) = started(command, DocumentCapturerActivity::class.java)
        returned(command, toCapture, screen)
        commandReturns(command, toCommand.requestCode)
        assertEquals("Ok", promise.value)
        assertTrue(OnboardingBackend.requests().any { it.startsWith("PUT") && it.endsWith("/user/document") })
    }

    /** The NFC command up to the chip reader, what the user does there, and the module's answer. */
    private fun nfcCommand(token: String, user: (ActivityController<AliceNFCReaderActivity>) -> Unit = {}): JsPromise {
        val promise = JsPromise()
        alice.commandAddDocumentNFC(token, "a document", promise)
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddDocumentNFCActivity::class.java, toCommand.intent).setup().get()
        // Only a known token gets as far as the reader screen; with any other token the command
        // activity finishes on its own.
        if (token == OnboardingBackend.USER_TOKEN) {
            val (toReader, reader) = started(command, AliceNFCReaderActivity::class.java)
            user(reader)
            returned(command, toReader, reader)
        }
        commandReturns(command, toCommand.requestCode)
        return promise
    }

    @Test
    fun commandAddDocumentNfcResolvesWhenTheChipIsReadAndRejectsCancelOnBack() {
        val tag = Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
        // A discovered-tag intent delivered to the reader resolves the promise, while back on the
        // reader rejects it with cancel; both runs share one host.
        assertEquals("Successfully added NFC info to document", nfcCommand(OnboardingBackend.USER_TOKEN) { it.newIntent(tag) }.value)
        assertEquals("cancel", nfcCommand(OnboardingBackend.USER_TOKEN) { it.get().onBackPressed() }.error)
    }

    @Test
    fun commandAddDocumentNfcRejectsWhenTheClientConfigFails() {
        // The rejection carries the backend's status and both texts of its error.
        assertEquals("401: Invalid User Token Invalid user token", nfcCommand("unknown").error)
    }
}
