/*
 * Wraps the legacy android.hardware.Camera API in a SurfaceView that shows a preview, passes raw
 * NV21 preview frames to a delegate, and records MP4 video. The constructor only registers a
 * layout listener. Once the host FrameLayout has a positive size, the listener reports
 * onInitializedCamera. The caller must then call start(), which opens the camera on a background
 * HandlerThread, configures it, picks a resolution, adds this view to the layout and registers for
 * surface callbacks that start the preview. The Camera object and active camera type are static,
 * so every instance shares them; finish() releases the camera so start() can open it again.
 */
package com.lordabex.onboarding.camera.infrastructure;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import java.util.List;

/** A basic Camera preview class */
public class AliceCaptureCamera1 extends SurfaceView implements SurfaceHolder.Callback, Camera.FaceDetectionListener, IAliceCaptureCamera {

  private static String TAG = "ALICE_CAPTURE_CAMERA";
  private Context mContext;
  private SurfaceHolder mHolder;
  /**
   * Static and shared by every instance; start() only opens a camera while this is null, so a
   * second start() without finish() returns false and reports no error.
   */
  private static Camera mCamera = null;
  private int mNumberOfCamerasAvailable;
  /**
   * Its ordinal is passed directly as the hardware camera id to Camera.open and CamcorderProfile.
   */
  private static CameraType mActiveCamera;
  private AliceCaptureCameraDelegate mAliceCaptureCameraDelegate;

  public FrameLayout mFrameLayoutCameraView;
  private FrameLayout.LayoutParams mLayoutParams;

  private MediaRecorder mMediaRecorder;
  private File mOutputFile;

  private Size frameLayoutSize;

  public double videoAspectRatio;
  private double screenAspectRatio;

  /**
   * Bits per second given to MediaRecorder, i.e. 2.5 Mbps, used instead of the bit rate of the
   * chosen CamcorderProfile.
   */
  final int recordingBitRate = 2500000;

  /**
   * Set by calculateImageResolution during start(); both stay 0 until then, so getVideoAspectRatio
   * computes 0f/0 and returns NaN.
   */
  public int imageResolutionWidth = 0;
  public int imageResolutionHeight = 0;

  private AliceCameraUtils mAliceCameraUtils;
  private boolean DEBUG = false;
  private ProcessingFramesCallback mFramesCallback;

  /**
   * Set once by the layout listener; start() refuses to open the camera until it is true.
   */
  private boolean mIsInitializedCamera = false;

  private Camera.Parameters mCameraParameters = null;

  private boolean mHidePreview = false;
  private boolean mReturnBitmap = true;

  private CameraResolution typeResolution = CameraResolution.HIGH_RESOLUTION;

  /**
   * Created lazily on the first camera open and reused for every later open, including those from
   * switchCamera.
   */
  private CameraHandlerThread mThread = null;

  /**
   * Nothing is opened here: createViews waits for layout, and setupCamera only counts cameras and
   * builds the frame callback.
   */
  public AliceCaptureCamera1(Context context, FrameLayout frameLayoutCameraView, AliceCaptureCameraDelegate aliceCaptureCameraDelegate, boolean hidePreview, boolean returnBitmap) {
    super(context);

    if (DEBUG) Log.i(TAG, "Constructor function");

    mContext = context;

    mAliceCaptureCameraDelegate = aliceCaptureCameraDelegate;

    mFrameLayoutCameraView = frameLayoutCameraView;

    mHidePreview = hidePreview;

    mReturnBitmap = returnBitmap;

    mAliceCameraUtils = new AliceCameraUtils();

    createViews();

    setupCamera();

  }

  /**
   * Defaults to a visible preview with frames passed to the delegate.
   */
  public AliceCaptureCamera1(Context context, FrameLayout frameLayoutCameraView, AliceCaptureCameraDelegate aliceCaptureCameraDelegate) {
    this(context, frameLayoutCameraView, aliceCaptureCameraDelegate, false, true);
  }

  private void createViews() {

    // The listener is never removed, so it runs on every layout pass: only the first pass with
    // positive width and height initializes. Any pass with a zero dimension reports
    // WRONG_CAMERA_VIEW, even after initialization.
    mFrameLayoutCameraView.getViewTreeObserver()
      .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (mFrameLayoutCameraView.getHeight() > 0 && mFrameLayoutCameraView.getWidth() > 0) {

            if (!mIsInitializedCamera) {
              mIsInitializedCamera = true;

              frameLayoutSize = new Size(mFrameLayoutCameraView.getWidth(), mFrameLayoutCameraView.getHeight());

              mAliceCaptureCameraDelegate.onInitializedCamera();

            }
          } else {
            mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.WRONG_CAMERA_VIEW, "FrameLayout is not valid. Check if its width and its height are higher than zero!!");
          }
        }
      });
  }

  private void setupCamera() {
    // Counted once; selectCamera and switchCamera rely on this count to decide whether a front
    // camera can be used.
    mNumberOfCamerasAvailable = Camera.getNumberOfCameras();
    if (DEBUG) Log.i(TAG, "Number of cameras: " + mNumberOfCamerasAvailable);
    // Built once per instance and reused for every preview start, so onFirstFrameCaptured fires at
    // most once in the instance's lifetime, even across switchCamera.
    mFramesCallback = new ProcessingFramesCallback(mAliceCaptureCameraDelegate, mContext, mReturnBitmap);
  }

  /**
   * Returns true only when a new camera was opened and this view was attached; every other path
   * returns false, with an error callback except when a camera is already open.
   */
  @Override
  public boolean start(CameraType cameraType) {

    if (DEBUG) Log.i(TAG, "start function");

    if (mIsInitializedCamera) {

      selectCamera(cameraType);

      if (mCamera == null) {

        mCamera = startCapture();

        if (mCamera != null) {

          // Hidden mode still attaches the view with default layout params, because the preview
          // surface must exist for frames to reach the callback.
          if (mHidePreview) {
            mFrameLayoutCameraView.setVisibility(View.INVISIBLE);
            mFrameLayoutCameraView.addView(this);
          } else {
            // show preview
            calculateLayoutParams();
            mFrameLayoutCameraView.addView(this, mLayoutParams);
          }

          // Registering the callback lets surfaceCreated bind the preview display and
          // surfaceChanged start the preview.
          mHolder = getHolder();
          mHolder.addCallback(this);

          return true;

        } else {
          mAliceCaptureCameraDelegate.onCameraError(
            AliceCaptureCameraDelegate.CameraError.NULL_CAMERA_OBJECT,
              "Android SDK returns null camera object for this device. Please, check camera permission.");
        }
      }

    } else {
      mAliceCaptureCameraDelegate.onCameraError(
        AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
          "Please, check if you have invoked camera.start() method after got onInitializedCamera confirmation.");
    }

    return false;

  }

  private void selectCamera(CameraType cameraType) {
    // With fewer than two cameras a front request falls back to the back camera; for example,
    // FRONT on a one-camera device selects BACK.
    if (cameraType == CameraType.FRONT_CAMERA && mNumberOfCamerasAvailable < 2) {
      mActiveCamera = CameraType.BACK_CAMERA;
    } else {
      mActiveCamera = cameraType;
    }
  }

  private void calculateImageResolution() {

    // Asks the utils for a height that matches the layout for the current tier's width; 0 means no
    // fit and triggers a fallback.
    int height = mAliceCameraUtils.calculateHeightVideoSize(
      mCamera,
      mFrameLayoutCameraView.getHeight(),
      mFrameLayoutCameraView.getWidth(),
      typeResolution.width()
    );

    height = checkIfResolutionIsInvalid(height);

    // Read after the fallback, so the stored width belongs to the tier that actually produced the
    // height.
    imageResolutionWidth = typeResolution.width();
    imageResolutionHeight = height;

    if (DEBUG) Log.v(TAG, "imageResolution: " + imageResolutionWidth + "x" + imageResolutionHeight);

  }

  /**
   * The preview view takes the full layout width, its height follows the image ratio, and it is
   * centered. For example, 640x480 gives a ratio of 0.75, and a 1080-wide layout gives a height of
   * 810, truncated by the int cast.
   */
  private void calculateLayoutParams() {

    videoAspectRatio = (double) imageResolutionHeight / (double) imageResolutionWidth;

    screenAspectRatio = (double) mFrameLayoutCameraView.getHeight() / (double) mFrameLayoutCameraView.getWidth();

    double height = mFrameLayoutCameraView.getWidth() * videoAspectRatio;
    mLayoutParams = new FrameLayout.LayoutParams(mFrameLayoutCameraView.getWidth(), (int) height, Gravity.CENTER);

  };

  /**
   * Steps down from high to standard to low, moving only when the previous tier gave 0, and it may
   * still return 0. The downgraded typeResolution is kept for later starts on this instance.
   */
  private int checkIfResolutionIsInvalid(int height) {

    if (height == 0) {
      typeResolution = CameraResolution.STANDARD_RESOLUTION;
      height = mAliceCameraUtils.calculateHeightVideoSize(
        mCamera,
        mFrameLayoutCameraView.getHeight(),
        mFrameLayoutCameraView.getWidth(),
        typeResolution.width()
      );

      if (height == 0) {
        typeResolution = CameraResolution.LOW_RESOLUTION;
        height = mAliceCameraUtils.calculateHeightVideoSize(
          mCamera,
          mFrameLayoutCameraView.getHeight(),
          mFrameLayoutCameraView.getWidth(),
          typeResolution.width()
        );
      }
    }

    return height;
  }

  @Override
  public void finish() {
    try {
      if (DEBUG) Log.i(TAG, "Finish function");
      if(mCamera != null) {
        // The preview callback is cleared before stopping so that no frames arrive during release;
        // setting mCamera to null lets start() open again.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        // Removes every child of the layout, not only this view. Exceptions from any step are
        // silently dropped.
        mFrameLayoutCameraView.removeAllViews();
      }
    } catch (Exception e) {}
  }

    /**
     * The zoom methods read fresh parameters from the open camera on each call and return -1 or
     * false when zoom is unsupported.
     */
    public int getCurrentZoom() {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            return mCameraParameters.getZoom();
        }
        return -1;
    }

    public int getMaxZoom() {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            return mCameraParameters.getMaxZoom();
        }
        return -1;
    }

    public boolean setZoom(int scaleFactor) {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            // scaleFactor is a zoom index in the range 0 to getMaxZoom(), not a ratio.
            mCameraParameters.setZoom(scaleFactor);
            mCamera.setParameters(mCameraParameters);
            return true;
        }
        return false;
    }

  /**
   * Toggles only between BACK and FRONT, then reopens through finish and start. The result of
   * start() is not checked, so true means only that the toggle happened.
   */
  public boolean switchCamera() {
    if (DEBUG) Log.i(TAG, "Switch function");
    if (mCamera == null) return false;
    if (mNumberOfCamerasAvailable < 2) return false;
    if (mActiveCamera == CameraType.BACK_CAMERA) {
      mActiveCamera = CameraType.FRONT_CAMERA;
    } else {
      mActiveCamera = CameraType.BACK_CAMERA;
    }
    finish();
    start(mActiveCamera);
    return true;
  }

  private Camera startCapture() {

    if (DEBUG) Log.i(TAG, "Start function [Id camera used: " + mActiveCamera + "]");

    try {

      // Blocks until the camera thread has tried Camera.open; a RuntimeException from opening or
      // configuring is caught here, and the current mCamera is returned.
      openCamera();

      // calculate camera configurations
      mCamera = mAliceCameraUtils.getCameraConfiguration(mActiveCamera, mContext, mCamera);

      // Needs the configured camera, because the height calculation queries it.
      calculateImageResolution();

    } catch (RuntimeException e) {
      e.printStackTrace();
    }

    return mCamera;

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

    if(DEBUG) Log.i(TAG, "Surface Created");

    // The Surface has been created, now tell the camera where to draw the preview.
    try {
      // Binds the surface as the preview target; an IOException here is ignored, so the preview
      // simply does not show.
      mCamera.setPreviewDisplay(holder);
    } catch (IOException e) {
    }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // empty. Take care of releasing the Camera preview in your activity.
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    if (mCamera == null) return;

    if(DEBUG) Log.i(TAG, "Surface Changed");

    mCameraParameters = mCamera.getParameters();

    // The stored height is passed as the preview width and the stored width as its height.
    mCameraParameters.setPreviewSize(imageResolutionHeight, imageResolutionWidth);

    if(DEBUG) mAliceCameraUtils.showCameraParametersDebug(mCameraParameters);

    // This separate copy is only read for supported focus modes; setAutoFocus writes its choice
    // into mCameraParameters, which are the ones applied.
    Camera.Parameters params = mCamera.getParameters();

    // Continuous autofocus is requested only on the back camera.
    if (mActiveCamera == CameraType.BACK_CAMERA) setAutoFocus(params);

    // Important: Call startPreview() to start updating the preview surface.
    // Preview must be started before you can take a picture.
    try {
      // NV21 fixes the byte layout of the buffers passed to onFrameCaptured.
      mCameraParameters.setPreviewFormat(ImageFormat.NV21);
      mCamera.setPreviewCallback(mFramesCallback);
      mCamera.setParameters(mCameraParameters);
      mCamera.startPreview();
      // Face detection starts only when the hardware reports it can detect at least one face.
      if (mCamera.getParameters().getMaxNumDetectedFaces() > 0) {
        mCamera.startFaceDetection();
      }
    } catch (Exception e) {
      // Any failure while starting the preview is reported as CAMERA_NOT_INITIALIZED_YET, with the
      // exception text.
      mAliceCaptureCameraDelegate.onCameraError(
              AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET,
              e.toString()
      );
      return;
    }

    return;

  }

  private void setAutoFocus(Camera.Parameters params) {

    List<String> focusModes = params.getSupportedFocusModes();
    // If continuous-picture focus is unsupported, the camera keeps its current focus mode.
    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

  }

  /**
   * A non-static inner class, so it reads the outer mAliceCameraUtils and DEBUG.
   */
  private class ProcessingFramesCallback implements Camera.PreviewCallback {

    private AliceCaptureCameraDelegate mAliceCaptureCameraDelegate;
    private boolean mReturnBitmap = true;
    private boolean firstFrameCaptured = false;
    private Context mContext;

    ProcessingFramesCallback(AliceCaptureCameraDelegate aliceCaptureCameraDelegate, Context context, boolean returnBitmap) {
      mAliceCaptureCameraDelegate = aliceCaptureCameraDelegate;
      mContext = context;
      mReturnBitmap = returnBitmap;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

      if (DEBUG) Log.i(TAG, "Processing frames");

      // With returnBitmap false, frames are dropped and onFirstFrameCaptured never fires.
      if (mReturnBitmap && mAliceCaptureCameraDelegate != null) {

        // The raw buffer goes out with the hardware orientation, so the receiver can rotate it.
        mAliceCaptureCameraDelegate.onFrameCaptured(data, mAliceCameraUtils.getHardwareOrientation());

        if (!firstFrameCaptured) {
          firstFrameCaptured = true;
          mAliceCaptureCameraDelegate.onFirstFrameCaptured();
        }

      }

    }

  }

  @Override
  public void onFaceDetection(Camera.Face[] faces, Camera camera) {
    Log.i(TAG, "Faces detected");
  }

  /**
   * Runs Camera.open on its own looper thread, so the camera's callbacks are delivered on that
   * thread's event loop.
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
     * Synchronized because notify requires the thread object's monitor.
     */
    synchronized void notifyCameraOpened() {
      notify();
    }

    /**
     * The caller must hold this object's monitor. wait() releases it, so the posted task can take
     * it to notify. The task cannot notify before wait starts, and notify runs even when open
     * fails, so the caller is always woken.
     */
    void openCamera() {
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            mCamera = Camera.open(mActiveCamera.ordinal());
          } catch(RuntimeException e) {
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

  /**
   * Every call replaces the thread's uncaught-exception handler with one that forwards to the
   * calling thread's handler.
   */
  private void openCamera() {

    if (mThread == null) {
      mThread = new CameraHandlerThread();
    }

    final Thread.UncaughtExceptionHandler previousHandler = Thread.currentThread().getUncaughtExceptionHandler();

    mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

      public void uncaughtException(Thread t, Throwable e) {
        previousHandler.uncaughtException(t, e);
      }

    });

    // Holding the monitor makes wait() legal inside openCamera and keeps the wake-up from being
    // missed.
    synchronized (mThread) {
      mThread.openCamera();
    }
  }

  /**
   * Returns the recorded file path, or "" if stop fails or no file exists. The recorder is not
   * released and the camera is not relocked here; releaseMediaRecorder does that.
   */
  @Override
  public String stopRecordVideo() {

    try {
      mMediaRecorder.stop();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }

    if (mOutputFile == null) return "";

    return mOutputFile.getPath();
  }

  /**
   * Re-attaches the frame callback and restarts the preview on the open camera; it returns false
   * on a RuntimeException.
   */
  @Override
  public boolean startPreview() {

    try {
      mCamera.setPreviewCallback(mFramesCallback);
      mCamera.startPreview();
    } catch (RuntimeException e) {
      Log.i("AliceCaptureCamera: ", e.toString());
      return false;
    }

    return true;
  }

  @Override
  public boolean startRecordVideo(Context context) {

    // Step 1: Get CamcorderProfile
    CamcorderProfile camcorderProfile;

    // Profiles are looked up for the active camera in the order 480p, 720p, high, low; if none exists,
    // recording is not started.
    if (CamcorderProfile.hasProfile(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_480P)) camcorderProfile = CamcorderProfile.get(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_480P);
    else if (CamcorderProfile.hasProfile(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_720P)) camcorderProfile = CamcorderProfile.get(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_720P);
    else if (CamcorderProfile.hasProfile(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_HIGH)) camcorderProfile = CamcorderProfile.get(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_HIGH);
    else if (CamcorderProfile.hasProfile(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_LOW)) camcorderProfile = CamcorderProfile.get(mActiveCamera.ordinal(), CamcorderProfile.QUALITY_LOW);
    else return false;

    // Step 2: Unlock camera
    mCamera.unlock();

    // Step 3: Setup MediaRecorder
    mMediaRecorder = new MediaRecorder();

    // The camera must be unlocked before it is handed to MediaRecorder, which is why unlock comes
    // first.
    mMediaRecorder.setCamera(mCamera);
    // Requires the holder set by start(), so recording depends on a successful start.
    mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
    mMediaRecorder.setVideoEncodingBitRate(recordingBitRate);
    // Only the frame size is taken from the profile; the encoder, format and bit rate are set
    // explicitly.
    mMediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);

    // Uses the same orientation as the preview frames, so playback is rotated to match.
    mMediaRecorder.setOrientationHint(mAliceCameraUtils.getHardwareOrientation());

    // Step 5: Set the output file
    mOutputFile = CameraHelper.getOutputMediaFile(2, context);

    // releaseMediaRecorder also relocks the camera, so preview use can continue after this
    // failure.
    if (mOutputFile == null) {
      mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET, "OutputMediaFileFailed");
      releaseMediaRecorder();
      return false;
    }

    mMediaRecorder.setOutputFile(mOutputFile.getPath());

    // Step 6: Prepare configured MediaRecorder
    try {
      mMediaRecorder.prepare();
    } catch (Exception e) {
      mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET, e.toString());
      Log.d(TAG, "Exception preparing MediaRecorder: " + e.toString());
      releaseMediaRecorder();
      return false;
    }

    // Step 7: Invoke MediaRecorder
    try {
      mMediaRecorder.start();
    } catch (Exception e) {
      mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET, e.toString());
      Log.d(TAG, "Exception starting MediaRecorder: " + e.toString());
      releaseMediaRecorder();
      return false;
    }

    return true;
  }


  @Override
  public void turnOnFlash() {
    try {
      Camera.Parameters params = mCamera.getParameters();
      // Torch mode keeps the flash lit continuously; failures, including a missing camera, are
      // ignored.
      params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      mCamera.setParameters(params);
    } catch(Exception e) {
    }
  }

  @Override
  public void turnOffFlash() {
    try {
      Camera.Parameters params = mCamera.getParameters();
      params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      mCamera.setParameters(params);
    } catch(Exception e) {
    }
  }

  /**
   * Resets and releases the recorder, then relocks the camera for this process; it does nothing
   * when no recorder exists.
   */
  @Override
  public void releaseMediaRecorder() {
    try {
      if (mMediaRecorder != null) {
      mMediaRecorder.reset();
      mMediaRecorder.release();
      mMediaRecorder = null;
      mCamera.lock();
      }
    } catch(Exception e) {
      Log.d(TAG, "Exception to release MediaRecorder: " + e.getMessage());
    }
  }

  @Override
  public FrameLayout getFrameLayoutView() {
    return mFrameLayoutCameraView;
  }

  /**
   * A no-op: the layout is fixed in the constructor.
   */
  @Override
  public void setFrameLayoutView(FrameLayout frameLayout) {
    return;
  }

  /**
   * The same height/width ratio as videoAspectRatio, computed in float.
   */
  @Override
  public float getVideoAspectRatio() {
    return (float) imageResolutionHeight / imageResolutionWidth;
  }

  /**
   * The constructor always creates the utils, so -1 is not returned after construction.
   */
  @Override
  public int getHardwareOrientation() {
    if (mAliceCameraUtils != null) {
      return mAliceCameraUtils.getHardwareOrientation();
    }
    else {
      return -1;
    }
  }

  /**
   * A no-op, like the other setters below; these values come only from calculation.
   */
  @Override
  public void setHardwareOrientation(int hardwareOrientation) {
    return;
  }

  @Override
  public int getImageResolutionWidth() {
    return imageResolutionWidth;
  }

  @Override
  public void setImageResolutionWidth(int imageResolutionWidth) {
    return;
  }

  @Override
  public int getImageResolutionHeight() {
    return imageResolutionHeight;
  }

  @Override
  public void setImageResolutionHeight(int imageResolutionHeight) {
    return;
  }

  /**
   * Null until the first layout pass with a positive size.
   */
  @Override
  public Size getFrameLayoutSize() {
    return frameLayoutSize;
  }

}
