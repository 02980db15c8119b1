/*
 * Shows a live camera preview inside a caller-supplied FrameLayout through a TextureView on the
 * legacy android.hardware.Camera API, hands each preview frame to a delegate as a Bitmap, and
 * records MP4 video with MediaRecorder. The constructor only registers a layout listener. Once the
 * frame layout has a nonzero size, prepareCamera opens the camera on a handler thread, configures
 * it, picks a resolution and adds the TextureView, whose surface callbacks then start the preview
 * and stream frames. The camera handle and active camera type are static, so all instances share
 * them. Recording needs an opened camera: startRecordVideo unlocks it and releaseMediaRecorder
 * locks it again.
 */
package com.lordabex.onboarding.camera.infrastructure;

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

import com.lordabex.onboarding.camera.domain.AliceCameraUtils;
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate;
import com.lordabex.onboarding.camera.domain.CameraHelper;
import com.lordabex.onboarding.camera.domain.CameraResolution;
import com.lordabex.onboarding.camera.domain.CameraType;
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera;

import java.io.File;
import java.io.IOException;

public class SurfaceTextureCamera implements TextureView.SurfaceTextureListener, IAliceCaptureCamera {

    /**
     * Bits per second for the encoder, so 2,500,000 is 2.5 Mbps, used in place of the chosen
     * profile's own bit rate.
     */
    final int recordingBitRate = 2500000;
    /**
     * Set first by calculateImageResolution, then replaced by the pixel size of the first preview
     * bitmap.
     */
    public int imageResolutionWidth = 0;
    public int imageResolutionHeight = 0;
    private static String TAG = "ALICE_CAPTURE_CAMERA";
    private boolean mIsInitializedCamera = false;
    public double videoAspectRatio;
    private double screenAspectRatio;
    /**
     * Written by the handler thread inside Camera.open and read on the calling thread after the
     * wait in CameraHandlerThread.openCamera returns.
     */
    private static Camera mCamera;
    /**
     * Its ordinal is passed to Camera.open as the camera id.
     */
    private static CameraType mActiveCamera = CameraType.FRONT_CAMERA;
    /**
     * Lowered in place by checkIfResolutionIsInvalid and never raised again.
     */
    private CameraResolution typeResolution = CameraResolution.HIGH_RESOLUTION;
    private AliceCaptureCameraDelegate mAliceCaptureCameraDelegate;
    private CameraHandlerThread mThread = null;
    private Boolean cameraHasBeenStarted = false;
    public FrameLayout mFrameLayoutCameraView;
    private FrameLayout.LayoutParams mLayoutParams;
    private MediaRecorder mMediaRecorder;
    private AliceCameraUtils mAliceCameraUtils;
    private TextureView mTextureView;
    private File mOutputFile;
    private Context mContext;

    public SurfaceTextureCamera(Context context, FrameLayout frameLayout, AliceCaptureCameraDelegate aliceCaptureCameraDelegate) {

        this.mContext = context;
        this.mAliceCaptureCameraDelegate = aliceCaptureCameraDelegate;
        this.mFrameLayoutCameraView = frameLayout;
        this.mAliceCameraUtils = new AliceCameraUtils();
        this.mTextureView = new TextureView(mContext);

        createViews();
    }

    private void createViews() {

        // Inside the anonymous listener, this would mean the listener object, so the outer
        // instance is captured here.
        final SurfaceTextureCamera listener = this;

        // The listener is never removed, so it runs on every layout pass for the life of the view
        // tree.
        mFrameLayoutCameraView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (mFrameLayoutCameraView.getHeight() > 0 &&
                                mFrameLayoutCameraView.getWidth() > 0) {

                            // Guards against opening the camera and adding the TextureView again
                            // on later layout passes.
                            if (!mIsInitializedCamera) {
                                mIsInitializedCamera = true;
                                // Set before prepareCamera adds the view, so the surface-available
                                // callback cannot be missed.
                                mTextureView.setSurfaceTextureListener(listener);
                                prepareCamera();
                            }

                        } else {

                            // Sent on every layout pass where either dimension is zero, including
                            // passes after initialization.
                            mAliceCaptureCameraDelegate.onCameraError(
                                    AliceCaptureCameraDelegate.CameraError.WRONG_CAMERA_VIEW,
                                    "FrameLayout is not valid. Check if its width and its height are higher than zero!!"
                            );
                        }
                    }
                }
        );
    }

    /**
     * Stops recording a video. If it is not recording it'll return an empty String.
     *
     * @return Path of the video recording.
     */
    public String stopRecordVideo() {

        try {
            // A recorder that never started, or produced no data, throws here; a null recorder
            // throws a NullPointerException that this catch also handles, so both cases return an
            // empty string. The camera stays unlocked until releaseMediaRecorder runs.
            mMediaRecorder.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        if (mOutputFile == null) {
            return "";
        }

        return mOutputFile.getPath();
    }

    @Override
    public void finish() {

    }

    /**
     * Starts recording a video.
     *
     * @param context context used to create the output file
     * @return If the recording could be started.
     */
    public boolean startRecordVideo(Context context) {

        CamcorderProfile camcorderProfile;
        // Tries four quality levels for camera id 1 in a fixed order and keeps the first one the
        // device reports.
        if (CamcorderProfile.hasProfile(1, 4)) {
            camcorderProfile = CamcorderProfile.get(1, 4);
        } else if (CamcorderProfile.hasProfile(1, 5)) {
            camcorderProfile = CamcorderProfile.get(1, 5);

        } else if (CamcorderProfile.hasProfile(1, 1)) {
            camcorderProfile = CamcorderProfile.get(1, 1);

        } else if (CamcorderProfile.hasProfile(1, 0)) {
            camcorderProfile = CamcorderProfile.get(1, 0);

        } else {
            return false;
        }

        // The camera must be unlocked before setCamera so the recorder can use it;
        // releaseMediaRecorder locks it again.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder needs this order: source before output format, then format before encoder,
        // bit rate and size.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoEncodingBitRate(recordingBitRate);
        // Only the frame size is taken from the profile.
        mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
        mMediaRecorder.setOrientationHint(mAliceCameraUtils.getHardwareOrientation());

        mOutputFile = CameraHelper.getOutputMediaFile(2, context);

        // On this path the recorder is released and the camera locked again before returning.
        if (mOutputFile == null) {
            mAliceCaptureCameraDelegate.onCameraError(
                    AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
                    "outputMediaFileFailed"
            );
            releaseMediaRecorder();
            return false;
        }

        // The output file must be set before prepare.
        mMediaRecorder.setOutputFile(mOutputFile.getPath());

        try {
            mMediaRecorder.prepare();
        } catch (Exception e) {

            mAliceCaptureCameraDelegate.onCameraError(
                    AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
                    e.getMessage()
            );

            Log.d(TAG, "Exception preparing MediaRecorder: " + e.toString());

            releaseMediaRecorder();
            return false;
        }

        try {
            mMediaRecorder.start();
        } catch (Exception e) {

            mAliceCaptureCameraDelegate.onCameraError(
                    AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
                    "MediaRecordedStartFailed"
            );
            Log.d(TAG, "Exception starting MediaRecorder: " + e.toString());

            releaseMediaRecorder();
            return false;
        }

        return true;
    }

    /**
     * Resets and releases the recorder, then locks the camera for this process again. The lock
     * sits inside the null check, so a second call does nothing; any exception is logged and
     * swallowed.
     */
    public void releaseMediaRecorder() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();

                mMediaRecorder = null;
                mCamera.lock();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception to release MediaRecorder: " + e.getMessage());
        }
    }

    public int getHardwareOrientation() {
        // Returns -1 only when the helper is null.
        return mAliceCameraUtils != null ? mAliceCameraUtils.getHardwareOrientation() : -1;
    }

    @Override
    public void setHardwareOrientation(int orientation) {

    }

    public int getImageResolutionWidth() {
        return this.imageResolutionWidth;
    }

    public int getImageResolutionHeight() {
        return this.imageResolutionHeight;
    }

    @Override
    public void setImageResolutionWidth(int imageResolutionWidth) {

    }

    @Override
    public void setImageResolutionHeight(int imageResolutionHeight) {

    }

    @Override
    public void turnOnFlash() {

    }

    @Override
    public void turnOffFlash() {

    }

    @Override
    public void setFrameLayoutView(FrameLayout frameLayout) {

    }

    public float getVideoAspectRatio() {
        // Height over width as floats: a 720 by 1280 image gives 1.777. A zero width gives
        // Infinity, or NaN when both are zero, not an exception.
        return (float) imageResolutionHeight / imageResolutionWidth;
    }

    public FrameLayout getFrameLayoutView() {
        return null;
    }

    @Override
    public Size getFrameLayoutSize() {
        return null;
    }

    public boolean startPreview() {
        return false;
    }

    @Override
    public boolean start(CameraType cameraType) {
        return true;
    }

    private void calculateLayoutParams() {
        // Example: 720 wide by 1280 high in a frame 1080 px wide gives a ratio of 1.777 and a view
        // height of 1920. The view fills the frame's width, is centred, and can be taller or
        // shorter than the frame.
        videoAspectRatio = (double) imageResolutionHeight / (double) imageResolutionWidth;
        screenAspectRatio = (double) mFrameLayoutCameraView.getHeight() / (double) mFrameLayoutCameraView.getWidth();

        double height = videoAspectRatio * mFrameLayoutCameraView.getWidth();
        mLayoutParams = new FrameLayout.LayoutParams(
                mFrameLayoutCameraView.getWidth(),
                (int) height,
                Gravity.CENTER
        );
    }

    private void calculateImageResolution() {

        // The helper gets a height for the given width; a result of 0 marks that width as
        // unusable, which triggers the fallback below.
        int imageHeight = mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(),
                mFrameLayoutCameraView.getWidth(), typeResolution.width());

        imageHeight = checkIfResolutionIsInvalid(imageHeight);

        // Read after the fallback, because typeResolution may have been lowered.
        imageResolutionWidth = typeResolution.width();
        imageResolutionHeight = imageHeight;
    }

    private int checkIfResolutionIsInvalid(int imageHeight) {

        // Falls back from high to standard to low resolution. If low also gives 0, the height
        // stays 0 and the TextureView is later laid out with height 0.
        if (imageHeight == 0) {
            typeResolution = CameraResolution.STANDARD_RESOLUTION;
            imageHeight = mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(),
                    mFrameLayoutCameraView.getWidth(), typeResolution.width());

            if (imageHeight == 0) {
                typeResolution = CameraResolution.LOW_RESOLUTION;
                imageHeight = mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(),
                        mFrameLayoutCameraView.getWidth(), typeResolution.width());
            }
        }

        return imageHeight;
    }

    public void prepareCamera() {

        // Returns only after the handler thread has tried to open the camera.
        openCamera();

        if (mCamera == null) {
            mAliceCaptureCameraDelegate.onCameraError(
                    AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
                    "openCameraFailed"
            );
            return;
        }

        // The helper returns the camera to keep, which replaces the shared handle.
        mCamera = mAliceCameraUtils.getCameraConfiguration(mActiveCamera, mContext, mCamera);

        calculateImageResolution();

        calculateLayoutParams();

        // Adding the view lets its SurfaceTexture be created, which leads to
        // onSurfaceTextureAvailable.
        mFrameLayoutCameraView.addView(mTextureView, mLayoutParams);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        try {
            // If setting the texture throws, the exception is dropped and startPreview still runs.
            mCamera.setPreviewTexture(surface);
        } catch (IOException ignored) {
        }

        mCamera.startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        try {
            if (mCamera != null) {
                // The callback is cleared and the preview stopped before release; nulling the
                // handle makes a repeat call skip this block. Returning true tells the TextureView
                // to release the SurfaceTexture itself.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // getBitmap copies the view's current content at the view's pixel size, so the size
        // recorded below is the view size, not the camera's frame size.
        Bitmap bitmap = mTextureView.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Only the first frame sets the resolution and reports initialization; later frames just
        // go to the delegate.
        if (!cameraHasBeenStarted) {
            cameraHasBeenStarted = true;

            imageResolutionHeight = height;
            imageResolutionWidth = width;

            mAliceCaptureCameraDelegate.onInitializedCamera();
        }

        int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];

        bitmap.getPixels(pixels, 0, width, 0, 0,
                width, height);

        // Runs once for each preview update, on the thread that delivers the TextureView's
        // callbacks.
        mAliceCaptureCameraDelegate.onBitmapCaptured(
                bitmap,
                1
        );
    }

    /**
     * Gives Camera.open its own Looper thread; the legacy API delivers camera callbacks to the
     * looper of the thread that opened the camera.
     */
    private static class CameraHandlerThread extends HandlerThread {
        Handler mHandler;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which blocks until the looper exists.
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * notify needs the monitor, hence synchronized on this thread object.
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        // Opens the camera on this thread and waits until it is done; the caller must hold this thread's monitor.
        void openCamera() {
            // The caller holds the monitor from before this post until wait releases it, so
            // notifyCameraOpened cannot run before the wait begins.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On failure the stack trace is printed and mCamera is not assigned, yet
                        // the notify still runs so the caller does not block forever.
                        mCamera = Camera.open(mActiveCamera.ordinal());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    notifyCameraOpened();
                }
            });

            try {
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "wait was interrupted");
            }
        }
    }

    private void openCamera() {

        // The handler thread is created once and reused on later opens.
        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        // Forwards uncaught exceptions on the camera thread to the handler of the thread that
        // called openCamera.
        final Thread.UncaughtExceptionHandler subclass = Thread.currentThread().getUncaughtExceptionHandler();
        mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                subclass.uncaughtException(t, e);
            }
        });

        // Holding the monitor here is the precondition stated on CameraHandlerThread.openCamera.
        synchronized (mThread) {
            mThread.openCamera();
        }
    }
}
