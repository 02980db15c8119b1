/*
 * Drives a camera through the legacy Camera API. Once the preview FrameLayout has a non-zero size,
 * it opens the camera on a background HandlerThread, picks a preview size and adds a TextureView
 * sized to that aspect ratio. Each rendered frame then goes to the CameraListener as a Bitmap. For
 * recording, hasPermission configures and starts a MediaRecorder, getCameraName stops it and
 * returns the output path, and releaseCamera tears the recorder down. The Camera handle is a
 * static field shared by every instance and by the inner thread class; onSurfaceTextureDestroyed
 * releases it and sets it to null.
 */
package com.lordabex.onboarding.camera3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lordabex.onboarding.camera2.CameraFacing;
import com.lordabex.onboarding.camera2.CameraHelper;
import com.lordabex.onboarding.camera2.CameraListener;
import com.lordabex.onboarding.camera2.CameraListener.CameraError;
import com.lordabex.onboarding.camera2.CameraView;
import com.lordabex.onboarding.camera2.MediaFiles;
import com.lordabex.onboarding.camera2.Resolution;

import java.io.File;
import java.io.IOException;

/**
 * Records video with the legacy {@link Camera} API, showing the preview in a TextureView.
 */

public class VideoRecorder implements TextureView.SurfaceTextureListener,  CameraView {

    private Context context;
    /**
     * Static, so it applies to every instance; its ordinal is passed to Camera.open as the camera
     * index.
     */
    private static CameraFacing cameraFacing = CameraFacing.FRONT_CAMERA;
    private CameraListener callback;
    public FrameLayout previewLayout;
    /**
     * Written on the camera thread in openCamera and read by the caller after it is woken; set to
     * null when the surface is destroyed.
     */
    private static Camera camera;
    private CameraHelper cameraConfigurator;
    private TextureView textureView;
    /**
     * Preview height divided by width, set in updateLayoutParams.
     */
    public double  aspectRatio;
    private double screenRatio;
    /**
     * Both stay 0 until chooseResolution sets them; the first rendered frame's bitmap size then
     * replaces them.
     */
    public int previewWidth = 0, previewHeight = 0;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Encoder bit rate in bits per second, 2.5 Mbps.
     */
    final int bitRate = 2500000;
    private MediaRecorder mediaRecorder;
    private File outputFile;
    /**
     * Guards the layout listener so startPreview runs once per instance, even though the listener
     * stays registered and fires on every layout pass.
     */
    private boolean initialized = false;

    /**
     * Starts at high and can only be lowered, by fallbackResolution.
     */
    private Resolution resolution = Resolution.HIGH_RESOLUTION;
    private CameraHandlerThread cameraThread = null;
    private static String TAG = "ALICE_CAPTURE_CAMERA";
    private Boolean firstFrameReceived = false;

    /**
     * Only registers the layout listener; the camera is not opened until the layout has a size.
     */
    public VideoRecorder(Context context, FrameLayout previewLayout, CameraListener callback) {
        this.context = context;
        this.callback = callback;
        this.previewLayout = previewLayout;
        cameraConfigurator = new CameraHelper();
        textureView = new TextureView(this.context);
        setupLayoutListener();
    }

    /**
     * Fills the layout width and derives the height from the camera's aspect ratio. Example:
     * previewWidth 720, previewHeight 1280 and a layout 1080 wide give aspectRatio of about 1.778
     * and resultHeight 1920. The view is centred and can be taller or shorter than the layout.
     */
    private void updateLayoutParams(){

        aspectRatio = (double) previewHeight / previewWidth;
        screenRatio = (double) previewLayout.getHeight() / previewLayout.getWidth();
        int resultHeight  = (int)( aspectRatio * previewLayout.getWidth());
        layoutParams = new FrameLayout.LayoutParams(previewLayout.getWidth(), resultHeight, Gravity.CENTER);
    }

    private void chooseResolution(){
        // Asks the helper for a size that fits the layout's height and width at the target
        // resolution's height; 0 means none fits and triggers the fallback.
        int width = cameraConfigurator.findBestPreviewWidth(camera, previewLayout.getHeight(), previewLayout.getWidth(), resolution.getHeight());
        width = fallbackResolution(width);
        // The resolution's height is stored as previewWidth and the size found as previewHeight;
        // updateLayoutParams divides them in that order.
        previewWidth = resolution.getHeight();
        previewHeight = width;
    }

    // Steps down to standard and then low resolution while no preview size fits.
    private int fallbackResolution(int width){
        // Each step reassigns the resolution field, so a fallback persists for the instance. If
        // low resolution also yields 0, the method returns 0.
        if(width == 0){
            resolution = Resolution.STANDARD_RESOLUTION;
            width = cameraConfigurator.findBestPreviewWidth(camera, previewLayout.getHeight(), previewLayout.getWidth(), resolution.getHeight());
            if(width == 0){
                resolution = Resolution.LOW_RESOLUTION;
                width = cameraConfigurator.findBestPreviewWidth(camera, previewLayout.getHeight(), previewLayout.getWidth(), resolution.getHeight());
            }
        }
        return width;
    }

    private void setupLayoutListener() {
        final VideoRecorder self = this;
        previewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A zero size on any layout pass reports WRONG_CAMERA_VIEW, even after
                        // initialization, because this check sits outside the initialized guard.
                        if(previewLayout.getHeight() > 0 && previewLayout.getWidth() > 0) {
                            if (!initialized){
                                initialized = true;
                                // The listener is set before startPreview adds the view, so
                                // onSurfaceTextureAvailable is received once the view is attached.
                                textureView.setSurfaceTextureListener(self);
                                startPreview();
                            }
                        } else {
                            callback.onCameraError(CameraError.WRONG_CAMERA_VIEW, "FrameLayout is not valid. Check if its width and its height are higher than zero!!");
                        }
                    }
                });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        try {
            // Connects the camera that startPreview already opened to the new surface; the view is
            // only added after a successful open.
            camera.setPreviewTexture(surface);
        } catch (IOException t) {

        }

        camera.startPreview();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops the preview and frees the shared camera; returning true tells the TextureView to
        // release the SurfaceTexture itself.
        try {
            if (camera!=null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch(Exception ex) {

        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // getBitmap copies the current frame, so a new bitmap is produced on every update.
        Bitmap bmp = textureView.getBitmap();
        int sourceWidth = bmp.getWidth();
        int sourceHeight = bmp.getHeight();

        // Only the first frame records its bitmap size into previewWidth and previewHeight,
        // replacing the sizes from chooseResolution, and triggers the one-time listener call.
        if (!firstFrameReceived) {
            firstFrameReceived = true;
            previewHeight = sourceHeight;
            previewWidth = sourceWidth;
            callback.onCameraClosed();
        }

        int[] planes = new int[bmp.getHeight() * bmp.getWidth()];
        bmp.getPixels(planes, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        // Every frame, not only the first, reaches onImageCaptured.
        callback.onImageCaptured(bmp, 1);
    }

    @Override
    public void startCamera() {

    }

    /**
     * Background thread with its own Looper where Camera.open runs, so camera callbacks are tied
     * to this looper rather than the caller's.
     */
    private static class CameraHandlerThread extends HandlerThread {

        Handler backgroundHandler;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            // start must run before getLooper, which blocks until the thread's Looper exists.
            start();
            backgroundHandler = new Handler(getLooper());
        }
        /**
         * synchronized so notify runs while holding this object's monitor, which it can only take
         * once the caller in openCamera has entered wait.
         */
        synchronized void signal() {
            notify();
        }

        // Opens the camera on this thread and blocks the caller until it is done.
        void openCamera() {
            // The caller must already hold this object's monitor, as openCameraOnThread does, or
            // wait throws IllegalMonitorStateException. Because signal needs the same monitor,
            // notify cannot run before wait releases it, so the wake-up is not lost.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed open leaves camera unchanged and still signals, so the waiting
                        // caller always resumes.
                        camera = Camera.open(cameraFacing.ordinal());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    signal();
                }
            });
            try {
                // An interrupt is only logged; the caller then continues and may find camera still
                // null.
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "wait was interrupted");
            }
        }
    }

    /**
     * Reuses one CameraHandlerThread per instance and blocks the calling thread until the open
     * attempt completes.
     */
    private void openCameraOnThread() {
        if (cameraThread == null) {
            cameraThread = new CameraHandlerThread();
        }

        // Forwards uncaught exceptions from the camera thread to the current thread's handler;
        // getUncaughtExceptionHandler falls back to the thread group, so oldHandler is non-null.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.currentThread().getUncaughtExceptionHandler();
        cameraThread.setUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        oldHandler.uncaughtException(thread, ex);
                    }
                }
        );
        // Holding the thread object's monitor here is what openCamera's wait and the runnable's
        // signal rely on.
        synchronized (cameraThread) {
            cameraThread.openCamera();
        }
    }

    /**
     * Reached from the layout listener once the layout has a size, which chooseResolution and
     * updateLayoutParams both read.
     */
    public void startPreview() {

        openCameraOnThread();
        // A null camera means the open failed; the TextureView is then never added, so no surface
        // callbacks follow.
        if (camera == null) {
            callback.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, "Camera could not be opened");
            return;
        }
        camera = cameraConfigurator.setCameraDisplayOrientation(cameraFacing, this.context, camera);
        chooseResolution();
        updateLayoutParams();
        // Adding the view leads to surface creation and then onSurfaceTextureAvailable.
        this.previewLayout.addView(textureView, layoutParams);
    }

    @Override
    public void stopCamera() {

    }

    @Override
    public boolean isCameraAvailable(CameraFacing cameraFacing) {
        return true;
    }

    @Override
    public void finish(){

    }

    /**
     * Configures and starts a MediaRecorder on the open camera. It picks the first front-camera
     * profile present, in the order 480P, 720P, HIGH, LOW, and uses only that profile's frame
     * width and height. With no profile it returns false before touching the camera.
     */
    @Override
    public boolean hasPermission(Context context) {

        CamcorderProfile profile;
        if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH)) {
            profile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH);
        } else if (CamcorderProfile.hasProfile(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_LOW)) {
            profile = CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_LOW);
        } else {
            return false;
        }

        // The Camera API requires unlocking before MediaRecorder.setCamera so the recorder can use
        // it; releaseCamera locks it again.
        camera.unlock();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder expects source, then output format, then encoder; reordering these calls
        // throws IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setOrientationHint(cameraConfigurator.getSensorOrientation());
        outputFile = MediaFiles.createMediaFile(2, context);

        // Every failure from here reports CAMERA_NOT_INITIALIZED_YET, resets the recorder through
        // releaseCamera, and returns false.
        if (outputFile == null) {
            callback.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, "outputMediaFileFailed");
            releaseCamera();
            return false;
        }

        mediaRecorder.setOutputFile(outputFile.getPath());

        try {
            mediaRecorder.prepare();
        } catch (Exception e) {
            callback.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, e.getMessage());
            Log.d(TAG, "Exception preparing MediaRecorder: " + e.toString());
            releaseCamera();
            return false;
        }

        try {
            mediaRecorder.start();
        } catch (Exception e) {
            callback.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, "MediaRecordedStartFailed");
            Log.d(TAG, "Exception starting MediaRecorder: " + e.toString());
            releaseCamera();
            return false;
        }

        // True means recording is running and outputFile holds its path until getCameraName stops
        // it.
        return true;
    }

    /**
     * Acts only while mediaRecorder is non-null, so a second call has no effect; exceptions,
     * including one from lock, are logged and not rethrown.
     */
    @Override
    public void releaseCamera() {

        try {
            if (mediaRecorder != null) {
                mediaRecorder.reset();   // clear recorder configuration
                mediaRecorder.release(); // release the recorder object
                mediaRecorder = null;
                // Takes the camera back from the recorder so this process can use it again.
                camera.lock();           // lock camera for later use
            }
        } catch(Exception e) {
            Log.d(TAG, "Exception to release MediaRecorder: " + e.getMessage());
        }

    }

    @Override
    public int getHardwareOrientation() {

        if(cameraConfigurator != null) {
            return cameraConfigurator.getSensorOrientation();
        } else {
            return -1;
        }

    }

    @Override
    public int getImageResolutionWidth() {
        return this.previewWidth;
    }

    @Override
    public int getImageResolutionHeight() {
        return this.previewHeight;
    }

    @Override
    public Size getFrameLayoutSize() {
        return null;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    /**
     * Stops recording and returns the output path, but does not release the recorder. It returns
     * "" if stop throws, which includes the case where no recorder was started and mediaRecorder
     * is null, or if there is no output file.
     */
    @Override
    public String getCameraName() {
        try {
            mediaRecorder.stop();
        } catch(Exception ex){
            ex.printStackTrace();
            return "";
        }
        if (outputFile == null) {
            return "";
        }
        return outputFile.getPath();
    }
}
