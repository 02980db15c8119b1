package com.lordabex.onboarding.capture

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.CamcorderProfile
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import backend.OnboardingBackend
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.camera3.CaptureCamera
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import com.tallelia.CommandAddDocumentActivity
import com.tallelia.CommandAddDocumentNFCActivity
import com.tallelia.CommandAddSelfieActivity
import host.ReactHostApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSensor

/**
 * The capture commands as React Native calls them, from the module to the promise, on a phone with cameras, an
 * accelerometer and Play services (Robolectric's shadows), against the ML Kit stand-ins and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReactHostApplication::class)
class CaptureCommandsTest {
    private val port = 18791
    private lateinit var host: Activity
    private lateinit var alice: AliceModule

    private class JsPromise : Promise {
        var value: Any? = null
        var error: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String?, message: String?) { error = message }
        override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable.toString())
        override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
        override fun reject(throwable: Throwable?) = reject(null, throwable)
        override fun reject(throwable: Throwable?, userInfo: WritableMap?) = reject(null, throwable)
        override fun reject(code: String?, userInfo: WritableMap) = reject(code, null as String?)
        override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable)
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
        override fun reject(message: String?) = reject(null, message)
    }

    @Before
    fun setUp() {
        System.setProperty(ApiEndpoints.HOST_SETTING, "http://127.0.0.1:$port")
        OnboardingBackend.start(port)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val context = ReactApplicationContext(host.application)
        alice = AlicePackage().createNativeModules(context).single() as AliceModule
        context.onHostResume(host)
        // The phone: a back and a front camera, a recorder profile, an accelerometer, storage, Play services
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P,
            ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 3_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
        shadowOf(host.getSystemService(SensorManager::class.java)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        installPlayServices()
        // What ML Kit's provider in the manifest does when the platform starts the app
        MlKitContext.initializeIfNeeded(host.application)
    }

    /** The Play Store and Play services packages, signed as the library checks. */
    private fun installPlayServices() {
        val certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>
        val bytes = certificates[0]!!.javaClass.superclass.getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(certificates[0]) as ByteArray
        for (name in listOf("com.android.vending", "com.google.android.gms")) {
            shadowOf(host.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                longVersionCode = 999_999_999L
                signatures = arrayOf(Signature(bytes))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun pump(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertTrue("timed out", until())
    }

    /** Starts the activity that [from] asked for, as the system would, once it has asked. */
    private fun <T : Activity> started(from: Activity, type: Class<T>): Pair<Intent, ActivityController<T>> {
        pump { shadowOf(from).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(type, intent).setup()
    }

    /** Hands the result of [to] back to [from] and ends [to], as the system does when [to] finishes. */
    private fun returned(from: Activity, intent: Intent, to: ActivityController<*>) {
        pump { to.get().isFinishing }
        shadowOf(from).receiveResult(intent, shadowOf(to.get()).resultCode, shadowOf(to.get()).resultIntent)
        to.pause().stop().destroy()
    }

    private fun findCamera(view: View): CaptureCamera? = when (view) {
        is CaptureCamera -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCamera(view.getChildAt(it)) }
        else -> null
    }

    /** Lets the surface of the camera preview come up, as the window does, and returns the opened camera. */
    private fun startPreview(screen: Activity): ShadowCamera {
        idle()
        val view = findCamera(screen.window.decorView)!!
        view.surfaceCreated(view.holder)
        view.surfaceChanged(view.holder, 0, view.width, view.height)
        return shadowOf(CaptureCamera::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(null) as Camera)
    }

    /**
     * An NV21 frame of the camera's [CaptureCamera.imageResolutionWidth] x height, whose brightness at each point of
     * the upright picture (turned by the camera's orientation) is [luma].
     */
    private fun frame(camera: CaptureCamera, luma: (Int, Int) -> Int): ByteArray {
        val w = camera.imageResolutionWidth
        val h = camera.imageResolutionHeight
        val data = ByteArray(w * h * 3 / 2) { 128.toByte() }
        for (y in 0 until h) for (x in 0 until w) {
            val (u, v) = when (camera.hardwareOrientation) {
                90 -> (h - 1 - y) to x
                270 -> y to (w - 1 - x)
                else -> x to y
            }
            data[y * w + x] = luma(u, v).toByte()
        }
        return data
    }

    /** The command activity's result reaching the module, as React Native hands its host's results on. */
    private fun commandReturns(command: Activity, requestCode: Int) {
        pump { command.isFinishing }
        alice.onActivityResult(host, requestCode, shadowOf(command).resultCode, shadowOf(command).resultIntent)
    }

    /** A selfie command up to the capture screen, the face shown, and the module's answer. */
    private fun selfie(call: (Promise) -> Unit): JsPromise {
        val promise = JsPromise()
        call(promise)
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddSelfieActivity::class.java, toCommand.intent).setup().get()
        val (toCapture, screen) = started(command, SelfieCapturerActivity::class.java)
        val capture = screen.get()
        val preview = startPreview(capture)
        // The phone held upright and a face (mid-tone) in the oval on a dark background: six good frames start the
        // video; after it, one more frame checks that the face is still there
        val sensors = capture.getSystemService(SensorManager::class.java)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(0f, 9.8f, 0f)).build())
        val face = frame(findCamera(capture.window.decorView)!!) { u, v -> if (u in 100 until 380 && v in 170 until 470) 140 else 30 }
        repeat(6) { preview.invokePreviewCallback(face); idle() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        preview.invokePreviewCallback(face)
        returned(command, toCapture, screen)
        commandReturns(command, toCommand.requestCode)
        return promise
    }

    @Test
    fun commandAddSelfieSendsTheVideoAndResolvesTheServersAnswer() {
        val answer = selfie { alice.commandAddSelfie(OnboardingBackend.USER_TOKEN, it) }
        assertEquals(true, org.json.JSONObject(answer.value as String).getBoolean("uploaded_face"))
        assertTrue(OnboardingBackend.requests().any { it.startsWith("POST") && it.endsWith("/user/selfie") })
    }

    @Test
    fun commandAuthenticateRunsTheSelfieCaptureAndResolvesItsAnswer() {
        val answer = selfie { alice.commandAuthenticate(OnboardingBackend.USER_TOKEN, it) }
        assertTrue(answer.error.toString(), answer.value.toString().contains("uploaded_face"))
    }

    @Test
    fun commandAddDocumentSendsTheDetectedSideAndResolvesOk() {
        val created = JsPromise()
        alice.commandCreateDocument(OnboardingBackend.USER_TOKEN, "IDCARD", "ESP", created)
        pump { created.value != null }
        val promise = JsPromise()
        alice.commandAddDocument(OnboardingBackend.USER_TOKEN, created.value as String, "idcard", "FRONT", "ESP", promise)
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddDocumentActivity::class.java, toCommand.intent).setup().get()
        try { pump { shadowOf(command).peekNextStartedActivityForResult() != null } } catch (e: Throwable) { println("DBG cmd finishing " + command.isFinishing + " " + shadowOf(command).resultIntent?.extras?.keySet() + " " + shadowOf(command).resultIntent?.getParcelableExtra<android.os.Parcelable>("onboardingCommandResult")?.let { (it as? com.lordabex.onboarding.document.Result.Failure)?.response }); println("DBG reqs " + OnboardingBackend.requests().takeLast(5)) }
        val (toCapture, screen) = started(command, DocumentCapturerActivity::class.java)
        val preview = startPreview(screen.get())
        val camera = findCamera(screen.get().window.decorView)!!
        val roi = DocumentCapturerActivity::class.java.getDeclaredField("documentGuidesCameraRect").apply { isAccessible = true }.get(screen.get()) as Rect
        // An ID card in the guide: light paper, the holder's photo (mid-tone) on the left, six lines of print
        val card = frame(camera) { u, v ->
            when {
                !roi.contains(u, v) -> 30
                u in roi.left + 30 until roi.left + 140 && v in roi.top + 40 until roi.bottom - 40 -> 140
                u in roi.left + 160 until roi.right - 20 && (v - roi.top - 30) in 0 until 240 && (v - roi.top - 30) % 40 < 16 -> 20
                else -> 230
            }
        }
        org.robolectric.shadows.ShadowLog.stream = System.out
        repeat(3) { preview.invokePreviewCallback(card); idle() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        for (f in listOf("isClosing", "isProcessing", "captureMode", "progressStage")) println("DBG " + f + " " + DocumentCapturerActivity::class.java.getDeclaredField(f).apply { isAccessible = true }.get(screen.get()))
        println("DBG finishing " + screen.get().isFinishing + " reqs " + OnboardingBackend.requests().takeLast(4))
        returned(command, toCapture, screen)
        commandReturns(command, toCommand.requestCode)
        assertEquals("Ok", promise.value)
        assertTrue(OnboardingBackend.requests().any { it.startsWith("PUT") && it.endsWith("/user/document") })
    }
}
