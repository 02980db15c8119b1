/*
 * Stands in for a hardware camera by showing a frame taken from a video file on external storage.
 * The constructor waits for the first layout pass to add a FacePreview and report initialization.
 * start then extracts a bitmap and schedules one callback a second later. That callback reports an
 * empty frame to the delegate and paints the bitmap into the preview. The context must be an
 * AliceCaptureCameraDelegate, an AppCompatActivity and an Activity. The layout pass must come
 * before the callback runs.
 */
package com.lordabex.onboarding.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.domain.CameraType
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera
import com.lordabex.onboarding.utils.VideoFramesExtractor
import java.io.File

class FakeAliceCaptureCamera(var context: Context,
                             var frameLayout: FrameLayout,
                             override var imageResolutionWidth: Int = 0,
                             override var imageResolutionHeight: Int = 0,
                             override var hardwareOrientation: Int = 0,
                             override var frameLayoutView: FrameLayout = FrameLayout(context),
                             override val frameLayoutSize: Size = Size(0, 0)
    ):
        IAliceCaptureCamera {
    var bitmap: Bitmap? = null
    var myView: FacePreview? = null


    /**
     * The cast throws ClassCastException at construction if the context is not a delegate.
     */
    private var aliceCaptureCameraDelegate: AliceCaptureCameraDelegate = context as AliceCaptureCameraDelegate

    init {
        // The listener removes itself on the first global layout pass, so one FacePreview is added
        // and initialization is reported once.
        frameLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                frameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                myView =
            (FacePreview(context))
                .also { frameLayout.addView(it) }
            aliceCaptureCameraDelegate.onInitializedCamera()
            }
        })

    }

    override fun getVideoAspectRatio(): Float {
        TODO("Not yet implemented")
    }

    override fun start(cameraType: CameraType): Boolean {
        // The file name is resolved against the root of external storage.
        val file = File(
            Environment.getExternalStorageDirectory().path,
            "VID_20220603_024118.mp4"
        )

        // A missing file is only logged and the code keeps going.
        if(!file.exists()) {
            Log.e("PLAYER", "missing file; ${file.absolutePath}")
        }

        val uri = Uri.fromFile (file)
        // When getOrNull yields null, bitmap stays null and the runnable only reports the empty
        // frame.
        bitmap = VideoFramesExtractor().getFrames(context as AppCompatActivity, uri).getOrNull()


        // The runnable runs once after 1000 ms and is never posted again, so only one frame is
        // delivered.
        frameHandler.postDelayed(runnable, 1000)
        return true
    }

    override fun finish() {
    }

    override fun startPreview(): Boolean {
        return true
    }

    override fun startRecordVideo(context: Context): Boolean {
        return true
    }

    override fun releaseMediaRecorder() {
    }

    override fun stopRecordVideo(): String {
        return "video_path"
    }

    override fun turnOnFlash() {
    }

    override fun turnOffFlash() {
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds this object.
     */
    val frameHandler = Handler()


    val runnable: Runnable = Runnable {
        // Each run sends the delegate an empty byte array with 0.
        aliceCaptureCameraDelegate.onFrameCaptured(byteArrayOf(), 0)
        if(bitmap != null)
            (context as Activity).runOnUiThread {
                // myView!! throws if the global layout listener has not yet created the preview.
                myView!!.setBitmap1(bitmap!!)
                myView!!.invalidate()
            }
    }

}
