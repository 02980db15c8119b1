package com.lordabex.onboarding.camera3;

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
import java.util.List;

/**
 * This class is responsible to initialize the camera device (front or back
 * facing), apply all camera parameters and capture the frames using the frame
 * callback (onPreviewFrame).
 *
 * The camera is always initialized in portrait mode.
 *
 */

public class CaptureCamera extends SurfaceView implements SurfaceHolder.Callback, Camera.FaceDetectionListener , CameraView {

  /**
   * Reference to current camera object, shared as a static variable.
   */
  private static Camera camera = null;

  /**
   * Internal log tag for camera debugging operations.
   */
  private static String logTag = "ACME_CAPTURE_CAMERA";

  /**
   * Current camera facing.
   */
  private static CameraFacing facing;

  /**
   * Aspect ratio of the captured image (height / width).
   */
  public double aspectRatio;

  /**
   * Class responsible to configure the internal camera API.
   */
  private CameraHelper configurator;

  /**
   * Number of hardware cameras.
   */
  private int cameraCount;

  private Camera.Parameters cameraParameters;

  private CameraListener listener;

  private CameraThread cameraThread;

  private boolean fullScreen = false;

  private boolean deliverFrames = true;

      /*
    Video recording section. Audio recording is not supported.
     */

  /** The bitrate used in the MediaRecorder object for video recording. */
  final int videoBitrate = 2500000;

  private MediaRecorder mediaRecorder;
  private File outputFile;

  /*
    Reference to current FrameLayout view of the Activity to update its
    sizes.
    */
  public FrameLayout frameLayout;
  private FrameLayout.LayoutParams previewLayoutParams;

  private double screenAspectRatio;


  private boolean layoutReady = false;

  private FrameCallback frameCallback;

  private Resolution resolution = Resolution.HIGH_RESOLUTION;

  private Size frameLayoutSize;

  private SurfaceHolder surfaceHolder;
  private Context context;

  public int imageResolutionWidth = 0;
  public int imageResolutionHeight = 0;

  /**
   * Boolean used to print debug messages.
   */
  private boolean debugEnabled = false;

  public CaptureCamera(Context context, FrameLayout frameLayout, CameraListener listener) {
    this(context, frameLayout, listener, false, true);
  }

  public CaptureCamera(Context context, FrameLayout frameLayout, CameraListener listener, boolean fullScreen, boolean deliverFrames) {
    super(context);

    this.context = context;
    this.listener = listener;
    this.frameLayout = frameLayout;
    this.fullScreen = fullScreen;
    this.deliverFrames = deliverFrames;

    this.configurator = new CameraHelper();
    this.registerLayoutListener();
    this.initialize();
  }

  /**
   * Method to apply the capture resolution.
   * If the resolution provided is not supported, then it tries to found an
   * available resolution.
   * In case no supported resolution is available the resolution height stays zero.
   */

  private void applyResolution() {

    int imageResizeWidth;

    // The width found for the requested height becomes the image height, because values are kept
    // in portrait: a requested height of 720 gives width 720 and height equal to the returned
    // value.
    imageResizeWidth = findSupportedResolution(
      configurator.findBestPreviewWidth(camera,
        frameLayout.getHeight(),
        frameLayout.getWidth(),
        resolution.getHeight()));

    imageResolutionWidth = resolution.getHeight();
    imageResolutionHeight = imageResizeWidth;

    if(debugEnabled) {
      Log.v(logTag, "imageResolution: " + imageResolutionWidth + "x" +imageResolutionHeight);
    }

  }

  private void updateLayoutParams() {

    // Example: a 720 by 1280 resolution over a 1080 wide layout gives ratio 1.78 and a preview
    // height of 1920.
    this.aspectRatio = (double) imageResolutionHeight / (double) imageResolutionWidth;
    this.screenAspectRatio = (double) frameLayout.getHeight() / (double) frameLayout.getWidth();

    double newLayoutHeight = frameLayout.getWidth() * (double) aspectRatio;
    this.previewLayoutParams = new FrameLayout.LayoutParams(
      frameLayout.getWidth(), (int)newLayoutHeight,
      Gravity.CENTER);

  }

  /**
   * Method to find and return the best supported resolution.
   * Only support LOW_RESOLUTION, STANDARD_RESOLUTION and HIGH_RESOLUTION.
   * @param resized current image resize value received from configurator.findBestPreviewWidth method.
   * @return the current width resize value.
   */
  private int findSupportedResolution(int resized) {

    // A result of 0 means no preview size fits; falls back from HIGH to STANDARD to LOW and leaves
    // resolution set to the last tried.
    if(resized == 0) {
      //Select a resolution value only if the previous is not available
      this.resolution = Resolution.STANDARD_RESOLUTION;

      resized = configurator.findBestPreviewWidth(camera, frameLayout.getHeight(), frameLayout.getWidth(), resolution.getHeight());

      if(resized == 0) {
        //Select a resolution only if the previous two are not available
        this.resolution = Resolution.LOW_RESOLUTION;

        resized = configurator.findBestPreviewWidth(camera, frameLayout.getHeight(), frameLayout.getWidth(), resolution.getHeight());
      }
    }

    return resized;

  }

  private void setAutoFocus(Camera.Parameters parameters) {

    List<String> supportedFocusModes = parameters.getSupportedFocusModes();
    if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
      cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

  }

  private void registerLayoutListener() {

    frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // A zero size reports an error on every layout pass, even after the layout was ready once.
        if(frameLayout.getHeight() > 0 && frameLayout.getWidth() > 0){
          if (!layoutReady) {
            layoutReady = true;
            frameLayoutSize = new Size(frameLayout.getWidth(), frameLayout.getHeight());
            // Fires only once per instance, on the first valid layout, and gives the listener the
            // signal that starting is now allowed.
            listener.onCameraClosed();
          }

        } else {
          listener.onCameraError(CameraError.WRONG_CAMERA_VIEW, "FrameLayout is not valid. Check if its width and its height are higher than zero!!");
        }
      }
    });

  }

  /**
   * Initializes camera thread to open it synchronous!
   */

  private void prepareCameraThread() {

    if(cameraThread == null) {
      this.cameraThread = new CameraThread();
    }

    // Errors on the camera thread go to the handler of the thread that built it.
    final Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
    cameraThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable) {
        handler.uncaughtException(thread, throwable);
      }
    });

    // wait() in openCameraAndWait needs the monitor of cameraThread, so it must be called inside
    // this block.
    synchronized (cameraThread) {
      cameraThread.openCameraAndWait();
    }

  }

  private void selectCameraFacing(CameraFacing facing) {
    // Writes the static field, so the facing is shared by all instances and by the camera thread.
    this.facing = facing;

    //Discard front camera if device is not available
    if(this.facing == CameraFacing.FRONT_CAMERA && cameraCount < 2) {
      this.facing = CameraFacing.BACK_CAMERA;
    }

  }

  /**
   * Method to initialize all values related with the camera state and its configuration values.
   */

  private void initialize() {

    this.cameraCount = Camera.getNumberOfCameras();

    if(debugEnabled) {
      Log.i(logTag, "Number of cameras: " + this.cameraCount);
    }

    //By default it retrieves all frames
    this.frameCallback = new FrameCallback(listener, context, deliverFrames);

  }

  /**
   * Method to initialize the camera as singleton object.
   *
   * @return the Camera object initialized.
   */
  private Camera openCamera() {

    if(debugEnabled) {
      Log.i(logTag, "Start function [Id camera used: " + facing + "]");
    }

    try {

      //Prepare camera thread to open the camera in synchronous mode
      prepareCameraThread();

      //Open the camera through the configurator
      camera = configurator.setCameraDisplayOrientation(facing, context, camera);

      //Apply available resolution, where the resolution value is always in portrait mode
      applyResolution();

    } catch (RuntimeException e) {
      e.printStackTrace();
    }

    return camera;

  }

  /**
   * Turns the flash off.
   */
  @Override
  public void startCamera() {

    // Exceptions are swallowed, so a missing camera or unsupported flash mode has no effect.
    try {
      Camera.Parameters params  = camera.getParameters();
      params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      camera.setParameters(params);
    } catch (Exception e) {}
  }

  /**
   * Stops the video recording and returns the path of the recorded file,
   * or an empty string if it fails.
   */
  @Override
  public String getCameraName() {
    // Stopping with no recorder, or before recording started, throws and returns an empty string.
    try{
      this.mediaRecorder.stop();
    }catch(Exception e){
      e.printStackTrace();
      return "";
    }
    if(this.outputFile == null) return "";
    else return this.outputFile.getPath();

  }

  /**
   * Turns the flash on in torch mode.
   */
  @Override
  public void stopCamera() {
    try {
      Camera.Parameters params  = camera.getParameters();
      params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      camera.setParameters(params);
    } catch (Exception e) {}
  }

  /**
   * Initializes the camera.
   */

  @Override
  public boolean isCameraAvailable(CameraFacing facing) {

    if(debugEnabled) {
      Log.i(logTag, "start function");
    }

    if(this.layoutReady) {

      this.selectCameraFacing(facing);

      // If a camera is already open, nothing is attached and false is returned.
      if (camera == null) {

        //Open the camera
        camera = this.openCamera();

        if (camera != null) {

          if(fullScreen) {

            // Full screen keeps the layout invisible and adds this view without preview layout
            // params.
            this.frameLayout.setVisibility(INVISIBLE);
            this.frameLayout.addView(this);

          } else {

            updateLayoutParams();
            this.frameLayout.addView(this, previewLayoutParams);

          }

          //Set the SurfaceHolder to the SurfaceView
          surfaceHolder = getHolder();
          surfaceHolder.addCallback(this);

          return true;
        } else {
          listener.onCameraError(
            CameraError.NULL_CAMERA_OBJECT,
            "Android SDK returns null camera object for this device. Please, check camera permission.");
          return false;
        }
      }

    } else {
      listener.onCameraError(
        CameraError.CAMERA_NOT_INITIALIZED_YET,
        "Please, check if you have invoked camera.start() method after got onInitializedCamera confirmation.");
    }

    return false;

  }

  /**
   * Starts the video recording into a new media file.
   */
  @Override
  public boolean hasPermission(Context context) {

    CamcorderProfile profile;

    // Tries 480p, then 720p, then HIGH, then LOW of the open camera's profile; false when none
    // exists.
    int RESOLUTION = CamcorderProfile.QUALITY_480P;
    if(!CamcorderProfile.hasProfile(facing.ordinal(), RESOLUTION)) {
      RESOLUTION = CamcorderProfile.QUALITY_720P;
      if(!CamcorderProfile.hasProfile(facing.ordinal(), RESOLUTION)) {
        if (CamcorderProfile.hasProfile(facing.ordinal(), CamcorderProfile.QUALITY_HIGH)) {
          profile = CamcorderProfile.get(facing.ordinal(), CamcorderProfile.QUALITY_HIGH);
        } else if (CamcorderProfile.hasProfile(facing.ordinal(), CamcorderProfile.QUALITY_LOW)) {
          profile = CamcorderProfile.get(facing.ordinal(), CamcorderProfile.QUALITY_LOW);
        } else {
          return false;
        }
      } else {
        profile = CamcorderProfile.get(facing.ordinal(), RESOLUTION);
      }
    } else {
      profile = CamcorderProfile.get(facing.ordinal(), RESOLUTION);
    }

    // The camera must be unlocked before MediaRecorder can use it; releaseCamera locks it again.
    camera.unlock();
    mediaRecorder = new MediaRecorder();
    mediaRecorder.setCamera(camera);

    // Needs surfaceHolder, which startCamera sets only after a successful open.
    mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());

    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    mediaRecorder.setVideoEncoder((MediaRecorder.VideoEncoder.H264));

    /** Setting video encoding bit rate*/
    mediaRecorder.setVideoEncodingBitRate(videoBitrate);

    /** Setting video size based on the selected CamcorderProfile */
    mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
    
    mediaRecorder.setOrientationHint(configurator.getSensorOrientation());
    //Type 2 creates a video file
    outputFile = MediaFiles.createMediaFile(2, context);
    if (null == outputFile){
      listener.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, "OutputMediaFileFailed");
      releaseCamera();
      return false;
    }
    mediaRecorder.setOutputFile(outputFile.getPath());
    try {
      mediaRecorder.prepare();
    } catch (Exception e) {
      listener.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, e.toString());
      Log.d(logTag, "Exception preparing MediaRecorder: " + e.toString());
      // On failure the recorder is reset and the camera relocked before reporting false.
      releaseCamera();
      return false;
    }
    try {
      mediaRecorder.start();
    } catch (Exception e) {
      listener.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, e.toString());
      Log.d(logTag, "Exception starting MediaRecorder: " + e.toString());
      releaseCamera();
      return false;
    }
    return true;
  }

  /**
   * Stops the media recorder and prepare the camera for streaming video usage.
   */
  @Override
  public void releaseCamera() {

    try {
      // The camera is relocked only when a recorder existed; a second call does nothing.
      if(mediaRecorder != null) {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
      }
    } catch (Exception e) {
      Log.d(logTag, "Exception to release MediaRecorder: " + e.getMessage());
    }

  }

  /**
   * Method to release camera instance.
   */

  @Override
  public void finish() {

    try {

      if(debugEnabled) {
        Log.i(logTag, "Finish function");
      }

      if(camera != null) {
        // The callback is cleared before stopping so no frame arrives during release.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        // Views are removed only when a camera was open; exceptions here are ignored.
        this.frameLayout.removeAllViews();
      }

    } catch (Exception e) { }

  }

  /**
   * Starts the preview with the frame callback, returns false if it fails.
   */

  @Override
  public boolean isRecording() {
    try {
      camera.setPreviewCallback(frameCallback);
      camera.startPreview();
      return true;
    } catch (RuntimeException e) {
      Log.i("AcmeCaptureCamera: ", e.toString());
    }
    return false;

  }

    /*
    ZOOM UTILS METHODS
     */

  public int getCurrentZoom() {

    this.cameraParameters = camera.getParameters();

    if(this.cameraParameters.isZoomSupported())
      return this.cameraParameters.getZoom();

    // -1 means zoom is not supported.
    return -1;

  }

  @Override
  public Size getFrameLayoutSize() {
    return this.frameLayoutSize;
  }

  public FrameLayout getFrameLayoutView() {
    return this.frameLayout;
  }

  @Override
  public int getHardwareOrientation() {

    if(this.configurator != null) {
      return this.configurator.getSensorOrientation();
    }

    // -1 means no configurator is available.
    return -1;

  }

  @Override
  public int getImageResolutionHeight() {
    return this.imageResolutionHeight;
  }

  @Override
  public int getImageResolutionWidth() {
    return this.imageResolutionWidth;
  }

  public int getMaxZoom() {

    this.cameraParameters = camera.getParameters();

    if(this.cameraParameters.isZoomSupported())
      return this.cameraParameters.getMaxZoom();

    return -1;
  }

  public float getVideoAspectRatio() {

    return (float)this.imageResolutionHeight / (float)this.imageResolutionWidth;

  }

  @Override
  public void onFaceDetection(Camera.Face[] faces, Camera paramCamera) {
    Log.i(logTag, "Faces detected");
  }

  public void setFrameLayoutView(FrameLayout frameLayoutView) {

  }

  public void setHardwareOrientation(int hardwareOrientation) {

  }

  public void setImageResolutionHeight(int imageResolutionHeight) {

  }

  public void setImageResolutionWidth(int imageResolutionWidth) {

  }

    /*
    SURFACE HOLDER CALLBACKS
     */

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    // A surface change before the camera is open is ignored.
    if (this.camera == null){
      return;
    }

    if(debugEnabled) {
      Log.i(logTag, "Surface Changed");
    }

    this.cameraParameters = camera.getParameters();

    /*
    The preview size is set with width and height swapped, as the
    resolution values are kept in portrait mode.
     */

    cameraParameters.setPreviewSize(imageResolutionHeight, imageResolutionWidth);

    if(debugEnabled) {
      this.configurator.logCameraParameters(this.cameraParameters);
    }

    // Autofocus is read from this separate copy but written to cameraParameters, which is what is
    // applied.
    Camera.Parameters parameters = camera.getParameters();

    if(facing == CameraFacing.BACK_CAMERA) {
      this.setAutoFocus(parameters);
    }

    try {
      // NV21 is the frame format passed to onPreviewFrame.
      cameraParameters.setPreviewFormat(ImageFormat.NV21);
      camera.setPreviewCallback(frameCallback);
      camera.setParameters(cameraParameters);
      camera.startPreview();
      Camera.Parameters parameters2 = camera.getParameters();
      // Face detection starts only when the hardware reports it can find at least one face.
      if(parameters2.getMaxNumDetectedFaces() > 0){
        camera.startFaceDetection();
      }
    } catch (Exception e) {
      listener.onCameraError(CameraError.CAMERA_NOT_INITIALIZED_YET, e.toString());
    }

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

    if(debugEnabled) {
      Log.i(logTag, "Surface Created");
    }

    try {

      camera.setPreviewDisplay(holder);

    } catch (IOException e) { }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) { }


  /**
   * Thread to open the camera in synchronous mode.
   */

  private static class CameraThread extends HandlerThread {

    Handler handler;

    CameraThread() {

      super("CameraHandlerThread");

      // The thread must run before getLooper, so the handler is tied to this thread's looper.
      start();

      handler = new Handler(getLooper());

    }

    synchronized void signal() {

      notify();

    }

    /**
     * Caller must hold this thread's monitor; the posted open runs on the handler thread and calls
     * signal when done.
     */
    void openCameraAndWait() {

      handler.post(new Runnable() {

        @Override
        public void run() {

          try {
            // The facing ordinal is used as the camera id; failures leave camera unchanged and
            // still signal the waiter.
            camera = Camera.open(facing.ordinal());
          } catch (RuntimeException e) {
            e.printStackTrace();
          }
          signal();

        }
      });

      try {

        // Releases the monitor until signal; an interrupt returns early with the camera possibly
        // not yet open.
        wait();

      } catch (InterruptedException e) {

        Log.w(logTag, "wait was interrupted");

      }

    }

  }

  /**
   * Preview callback that delivers the camera frames to the listener.
   */

  private class FrameCallback implements Camera.PreviewCallback {

    private CameraListener listener;
    private Context context;
    private boolean notified = false;
    private boolean deliverFrames;

    FrameCallback(CameraListener listener, Context context, boolean deliverFrames) {

      this.listener = listener;
      this.context = context;
      this.deliverFrames = deliverFrames;
    }

    @Override
    public void onPreviewFrame(byte[] image, Camera paramCamera) {

      if(debugEnabled) {
        Log.i(logTag, "Processing frames");
      }

      // With deliverFrames off, frames are dropped and onCameraOpened is never sent.
      if(deliverFrames && listener != null) {

        listener.onPreviewFrame(image, configurator.getSensorOrientation());
        // onCameraOpened is sent only once, after the first frame has been delivered.
        if(!notified) {
          notified = true;
          listener.onCameraOpened();
        }

      }

    }

  }

}
