/*
 * Implements CameraView without camera hardware. On the host FrameLayout's first layout pass it
 * adds a CameraPreviewView and notifies the listener. isCameraAvailable loads one frame from a
 * video file on external storage, and one second later a Handler reports an empty preview frame
 * and paints that bitmap. The lifecycle methods do nothing, and the permission and recording
 * checks return true. previewView and lastFrame are shared across these steps, so the preview has
 * to be attached before the delayed frame runs.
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
import com.lordabex.onboarding.analysis.VideoFrameLoader
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import java.io.File

internal class FakeCamera(context: Context,
                          private val frameLayout: FrameLayout,
                          private val delegate: CameraListener,
                          override val imageResolutionWidth: Int = 0,
                          override val imageResolutionHeight: Int = 0,
                          override val hardwareOrientation: Int = 0,
                          private val frameLayoutView: FrameLayout = FrameLayout(context),
                          override val frameLayoutSize: Size = Size(0, 0)
) : CameraView {

    private val context: Context = context

    private var previewView: CameraPreviewView? = null

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so frameRunnable
     * runs on that thread.
     */
    private val handler = Handler()
    private val frameRunnable = Runnable {
        processFrame()
    }

    init {
        // The preview view is added, and onCameraClosed called, once: on the first layout pass.
        frameLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                frameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                attachPreview()
            }
        })
    }

    private fun attachPreview() {
        previewView = CameraPreviewView(context)
        frameLayout.addView(previewView)
        delegate.onCameraClosed()
    }

    /**
     * Sends the listener an empty byte array on every run. The bitmap is shown only when a frame
     * was loaded, and the context must be an Activity for the cast to succeed.
     */
    private fun processFrame() {
        delegate.onPreviewFrame(ByteArray(0), 0)
        lastFrame?.apply {
            (context as Activity).runOnUiThread {
                showFrame()
            }
        }
    }

    private var lastFrame: Bitmap? = null

    /**
     * Requires attachPreview to have run first; processFrame posts this only while lastFrame is
     * non-null.
     */
    private fun showFrame() {
        previewView!!.setBitmap1(lastFrame!!)
        previewView!!.invalidate()
    }

    override fun getCameraName(): String {
        return "video_path"
    }

    override fun startCamera() {
    }

    override fun stopCamera() {
    }

    // Reads a frame from a video file on external storage instead of opening a camera
    override fun isCameraAvailable(cameraInUse: CameraFacing): Boolean {
        // A missing file is only logged and loading still goes ahead; getOrNull() turns a failed
        // load into a null lastFrame, so no bitmap is drawn.
        val fakeImagePath = File(Environment.getExternalStorageDirectory().path, "VID_20220603_024118.mp4")
        if (!fakeImagePath.exists())
            Log.e("PLAYER", "missing file; " + fakeImagePath.absolutePath)
        val uri = Uri.fromFile(fakeImagePath)
        val cameraImageLoader = VideoFrameLoader()
        lastFrame = cameraImageLoader.load(context as AppCompatActivity, uri).getOrNull()
        // Each call schedules one more processFrame run, 1000 ms later.
        handler.postDelayed(frameRunnable, 1000)
        return true
    }

    override fun hasPermission(context: Context): Boolean {
        return true
    }

    override fun releaseCamera() {
    }

    override fun finish() {
    }

    override fun isRecording(): Boolean {
        return true
    }
}
