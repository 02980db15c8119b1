package com.lordabex.onboarding.capture

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.hardware.Camera
import android.os.Looper
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.CamcorderProfile
import java.time.Duration
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowCamcorderProfile
import android.view.View
import android.view.ViewGroup
import com.lordabex.onboarding.camera3.CaptureCamera
import backend.OnboardingBackend
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import com.tallelia.CommandAddSelfieActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import host.ReactHostApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** The capture commands as React Native calls them, from the module to the promise, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReactHostApplication::class)
class CaptureCommandsTest {
    private val port = 18791
    private lateinit var host: Activity
    private lateinit var alice: AliceModule

    private class JsPromise : Promise {
        var value: Any? = null
        var error: String? = null
        var settled = false
        override fun resolve(value: Any?) { this.value = value; settled = true }
        override fun reject(code: String?, message: String?) { error = message; settled = true }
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
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = ReactApplicationContext(host.application)
        alice = AlicePackage().createNativeModules(context).single() as AliceModule
        context.onHostResume(host)
        for ((id, facing) in listOf(0 to Camera.CameraInfo.CAMERA_FACING_BACK, 1 to Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing; orientation = if (id == 0) 90 else 270 })
        }
        installPlayServices()
        val sensors = host.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P,
            ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 3_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
    }

    /** A device with Play services: the Play Store and Play services packages, signed as the library checks. */
    private fun installPlayServices() {
        val certificates = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>
        val bytes = certificates[0]!!.javaClass.superclass.getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(certificates[0]) as ByteArray
        for (name in listOf("com.android.vending", "com.google.android.gms")) {
            shadowOf(host.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                longVersionCode = 999_999_999L
                versionName = "99"
                signatures = arrayOf(Signature(bytes))
                applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
            })
        }
    }

    private fun pump(until: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", until())
    }

    private fun findCamera(view: View): CaptureCamera? = when (view) {
        is CaptureCamera -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findCamera(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun commandAddSelfieResolvesTheServersAnswer() {
        val promise = JsPromise()
        alice.commandAddSelfie(OnboardingBackend.USER_TOKEN, promise)
        val toCommand = shadowOf(host).nextStartedActivityForResult
        val command = Robolectric.buildActivity(CommandAddSelfieActivity::class.java, toCommand.intent).setup().get()
        pump { shadowOf(command).peekNextStartedActivityForResult() != null }
        val toCapture = shadowOf(command).nextStartedActivityForResult
        val capture = Robolectric.buildActivity(SelfieCapturerActivity::class.java, toCapture.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        org.robolectric.shadows.ShadowLog.stream = System.out
        try { val im = com.google.mlkit.vision.common.InputImage.fromByteArray(face, 480, 640, 270, 17); println("DBG faces " + com.google.mlkit.vision.face.FaceDetection.getClient(com.google.mlkit.vision.face.FaceDetectorOptions.Builder().build()).process(im).result.map { it.boundingBox }) } catch (e: Throwable) { e.printStackTrace(System.out) }
        val preview = startPreview(capture)
        // The phone held upright, a face in the oval: six good frames start the video, one more checks the face
        val sensors = capture.getSystemService(SensorManager::class.java)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), floatArrayOf(0f, 9.8f, 0f)).build())
        repeat(8) { preview.invokePreviewCallback(face); shadowOf(Looper.getMainLooper()).idle() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        repeat(2) { preview.invokePreviewCallback(face); shadowOf(Looper.getMainLooper()).idle() }
        val vm = androidx.lifecycle.ViewModelProvider(capture as androidx.activity.ComponentActivity)[com.lordabex.onboarding.viewmodel.SelfieViewModel::class.java]
        val pres = vm.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(vm) as SelfieCapturePresenter
        println("DBG state " + pres.recordingState.state + " attempts " + pres.recordingState.attempts + " path " + pres.recordingState.videoPath + " text " + vm.textEvents.value)
        val fd = pres.javaClass.getDeclaredField("faceDetector").apply { isAccessible = true }.get(pres) as FrameCapturePresenter?
        println("DBG counts " + fd?.detectionsRegister?.getCounts())
        pump { capture.isFinishing }
        shadowOf(command).receiveResult(toCapture.intent, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        pump { command.isFinishing }
        alice.onActivityResult(host, toCommand.requestCode, shadowOf(command).resultCode, shadowOf(command).resultIntent)
        assertTrue(promise.value.toString(), promise.value.toString().contains("uploaded_face"))
    }

    /** The frame the front camera shows: a face (mid-tone) in the oval on a dark background, as NV21. */
    private val face = ByteArray(480 * 640 * 3 / 2) { 30 }.also { frame ->
        for (y in 100 until 380) for (x in 10 until 310) frame[y * 480 + x] = 140.toByte()
    }

    /** Lets the surface of the camera preview come up, as the window would, and returns the opened camera. */
    private fun startPreview(screen: Activity): ShadowCamera {
        val view = findCamera(screen.window.decorView)!!
        view.surfaceCreated(view.holder)
        view.surfaceChanged(view.holder, 0, view.width, view.height)
        return shadowOf(CaptureCamera::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(null) as Camera)
    }
}
