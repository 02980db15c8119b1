// Stand-in for the phone that the capture screens run on (a device, through Robolectric's shadows): a back camera
// (orientation 90) and a front camera (270) with a recorder profile, an accelerometer, NFC, mounted storage, the Play
// Store and Play services packages (signed with the certificate that the Play services library checks), and ML Kit
// started as its manifest provider starts it. While a capture screen shows the camera preview, the phone is held
// upright in front of the user: the front camera sees a face filling the oval, the back camera an ID card (light
// paper, the holder's photo on the left, six lines of print) filling the guide; a frame comes every 100 ms.
// A preview in a TextureView is drawn by the phone's screen renderer (Robolectric's TextureView gets no layer): it
// gives the view its surface (onSurfaceTextureAvailable) and, for each frame, the picture that getBitmap() reads
// (onSurfaceTextureUpdated). When the screen shows the ID card outline of a challenge, the user holds the card there.
// The phone's recorder (Robolectric's MediaRecorder writes nothing) writes what its camera shows while it records into
// the output file that the code set: an uncompressed grey YUV4MPEG2 video, upright, 10 frames a second, at the
// recorder's video size.
// start(port) installs it in the current Robolectric environment (the port is not used).
package host;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.HardwareRenderer;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.TextureLayer;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.lordabex.onboarding.camera3.CaptureCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * One main-looper task, posted by start and posted again every 100 ms, drives everything. Each
 * tick looks in the last resumed activity for a CaptureCamera with an open camera, or for a
 * TextureView with a listener, and feeds it a made-up frame. It also appends the same scene to a
 * recording that is running. Unlike a real phone, frames come only as the test lets the main
 * looper's clock run, and the task ends once another Robolectric application is current.
 */
public final class PhoneStandIn {
    private static Application started;
    private static Activity shown;
    private static final Map<CaptureCamera, Boolean> SURFACES = new WeakHashMap<>();
    /** The TextureView that each layer of the screen renderer belongs to. */
    private static final Map<TextureLayer, WeakReference<TextureView>> LAYERS = new WeakHashMap<>();
    /** The file that each recorder is writing. */
    private static final Map<MediaRecorder, String> RECORDINGS = new WeakHashMap<>();
    private static HardwareRenderer screen;

    private PhoneStandIn() {
    }

    public static void start(int port) {
        Application app = RuntimeEnvironment.getApplication();
        if (app == started) {
            return;
        }
        started = app;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Only camera 1, the front one, gets a recorder profile, at 640 x 480.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_480P, 2, 2, 3_000_000, 30, 640, 480, 3, 96_000, 44_100, 1));
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        installPlayServices(app);
        MlKitContext.initializeIfNeeded(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) { shown = activity; }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { if (shown == activity) shown = null; }
        });
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started != RuntimeEnvironment.getApplication()) {
                    return;
                }
                showFrame();
                main.postDelayed(this, 100);
            }
        });
    }

    /** The Play Store and Play services, signed with the first certificate that the library accepts. */
    private static void installPlayServices(Application app) {
        try {
            Field field = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
            field.setAccessible(true);
            Object certificate = ((Object[]) field.get(null))[0];
            java.lang.reflect.Method bytes = certificate.getClass().getSuperclass().getDeclaredMethod("zzf");
            bytes.setAccessible(true);
            Signature signature = new Signature((byte[]) bytes.invoke(certificate));
            for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.setLongVersionCode(999_999_999L);
                info.signatures = new Signature[] {signature};
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.enabled = true;
                shadowOf(app.getPackageManager()).installPackage(info);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Play services can't be installed", e);
        }
    }

    private static void showFrame() {
        if (shown == null || shown.isFinishing()) {
            return;
        }
        CaptureCamera view = find(shown.getWindow().getDecorView(), CaptureCamera.class, any -> true);
        Camera camera = openedCamera();
        if (view != null && camera != null) {
            holdUpright();
            // A real SurfaceView calls surfaceCreated and surfaceChanged itself when its surface
            // appears. Here they are called once per view, on its first tick, with whatever size
            // the view has by then.
            if (SURFACES.put(view, true) == null) {
                SurfaceHolder holder = view.getHolder();
                view.surfaceCreated(holder);
                view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
            }
            boolean front = ShadowCamera.getLastOpenedCameraId() == 1;
            shadowOf(camera).invokePreviewCallback(frame(view, front));
            record(view, camera, front, null);
        }
        TextureView texture = find(shown.getWindow().getDecorView(), TextureView.class, any -> true);
        if (texture != null && texture.getSurfaceTextureListener() != null && texture.isAttachedToWindow()
                && texture.getWidth() > 0 && texture.getHeight() > 0) {
            showOnTexture(texture);
        }
    }

    private static void holdUpright() {
        SensorManager sensors = shown.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0f, 9.8f, 0f}).build());
    }

    /**
     * The screen renderer's part for a TextureView: first its surface and layer (as the system makes them when the view
     * is first drawn), then, while the camera of its listener previews, a frame: onSurfaceTextureUpdated, whose
     * getBitmap() copies the layer, that is, what the camera sees.
     */
    private static void showOnTexture(TextureView texture) {
        TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
        if (!texture.isAvailable()) {
            if (screen == null) {
                screen = new HardwareRenderer() {
                    @Override
                    public boolean copyLayerInto(TextureLayer layer, Bitmap bitmap) {
                        // A real renderer's copyLayerInto copies the layer's GPU content. This one
                        // paints the synthetic scene instead, and returns false for a layer it
                        // never handed out or whose TextureView has been collected.
                        TextureView view = LAYERS.containsKey(layer) ? LAYERS.get(layer).get() : null;
                        return view != null && draw(view, bitmap);
                    }
                };
            }
            TextureLayer layer = newLayer();
            SurfaceTexture surface = new SurfaceTexture(false);
            texture.setSurfaceTexture(surface);
            try {
                Field field = TextureView.class.getDeclaredField("mLayer");
                field.setAccessible(true);
                field.set(texture, layer);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The TextureView gets no layer", e);
            }
            LAYERS.put(layer, new WeakReference<>(texture));
            listener.onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            return;
        }
        Camera camera = fieldOf(listener, Camera.class);
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            return;
        }
        holdUpright();
        listener.onSurfaceTextureUpdated(texture.getSurfaceTexture());
        record(listener, camera, ShadowCamera.getLastOpenedCameraId() == 1, heldCard(texture));
    }

    /** A layer of the screen renderer; with native graphics, which want a real renderer, one made without its native part. */
    private static TextureLayer newLayer() {
        try {
            return screen.createTextureLayer();
        } catch (IllegalArgumentException nativeGraphics) {
            try {
                Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                unsafe.setAccessible(true);
                Object make = unsafe.get(null);
                TextureLayer layer = (TextureLayer) make.getClass().getMethod("allocateInstance", Class.class).invoke(make, TextureLayer.class);
                Field renderer = TextureLayer.class.getDeclaredField("mRenderer");
                renderer.setAccessible(true);
                renderer.set(layer, screen);
                return layer;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The TextureView gets no layer", e);
            }
        }
    }

    /** What the camera shows in the TextureView, at the bitmap's size. */
    private static boolean draw(TextureView view, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        RectF card = heldCard(view);
        int[] pixels = new int[w * h];
        for (int v = 0; v < h; v++) {
            for (int u = 0; u < w; u++) {
                int luma = scene(u, v, w, h, ShadowCamera.getLastOpenedCameraId() == 1, card);
                pixels[v * w + u] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /**
     * Where the user holds the ID card in the picture of [view] (as fractions of it): over the ID card outline that the
     * screen shows, or nowhere (null).
     */
    private static RectF heldCard(TextureView view) {
        ImageView outline = find(view.getRootView(), ImageView.class, image -> image.isShown() && image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == com.lordabex.onboarding.R.drawable.guide_front_id_card);
        if (outline == null) {
            return null;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        outline.getLocationOnScreen(at);
        view.getLocationOnScreen(origin);
        return new RectF((float) (at[0] - origin[0]) / view.getWidth(), (float) (at[1] - origin[1]) / view.getHeight(),
                (float) (at[0] - origin[0] + outline.getWidth()) / view.getWidth(),
                (float) (at[1] - origin[1] + outline.getHeight()) / view.getHeight());
    }

    /**
     * The recorder's part: while the MediaRecorder of [owner] records from [camera], the frame that the camera shows now
     * goes into its output file (a new recording starts the file anew with the YUV4MPEG2 header).
     */
    private static void record(Object owner, Camera camera, boolean front, RectF card) {
        MediaRecorder recorder = fieldOf(owner, MediaRecorder.class);
        if (recorder == null) {
            return;
        }
        ShadowMediaRecorder state = shadowOf(recorder);
        String path = state.getOutputPath();
        if (state.getState() != ShadowMediaRecorder.STATE_RECORDING || state.getCamera() != camera || path == null) {
            return;
        }
        // The video is made upright by taking the shorter side as width, so a 640 x 480 video size
        // gives a W480 H640 stream. A real recorder encodes at the size it was set to.
        int w = Math.min(state.getVideoWidth(), state.getVideoHeight());
        int h = Math.max(state.getVideoWidth(), state.getVideoHeight());
        // A real recorder starts its output anew on each start. Here the file is truncated and
        // given a header only when this recorder's path differs from the one it last wrote, so
        // recording again to the same path appends frames after the old ones.
        boolean first = !path.equals(RECORDINGS.put(recorder, path));
        try (OutputStream out = new FileOutputStream(new File(path), !first)) {
            if (first) {
                out.write(("YUV4MPEG2 W" + w + " H" + h + " F10:1 Ip A1:1 Cmono\n").getBytes(StandardCharsets.US_ASCII));
            }
            byte[] luma = new byte[w * h];
            for (int v = 0; v < h; v++) {
                for (int u = 0; u < w; u++) {
                    luma[v * w + u] = (byte) scene(u, v, w, h, front, card);
                }
            }
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            out.write(luma);
        } catch (IOException e) {
            throw new IllegalStateException("The recorder can't write " + path, e);
        }
    }

    /** Brightness at (u, v) of the upright picture (w x h) that a camera sees, with the ID card held at [card] if any. */
    private static int scene(int u, int v, int w, int h, boolean front, RectF card) {
        if (card != null && card.contains((u + 0.5f) / w, (v + 0.5f) / h)) {
            return heldCard(u - card.left * w, v - card.top * h, card.width() * w, card.height() * h);
        }
        return front ? face(u, v, w, h) : card(u, v, w, h);
    }

    /** An ID card held up (x, y from its corner, w x h): light paper, the photo on the left, six lines of print. */
    private static int heldCard(float x, float y, float w, float h) {
        if (x >= 0.07f * w && x < 0.32f * w && y >= 0.15f * h && y < 0.85f * h) return 140;
        float line = y - 0.11f * h;
        if (x >= 0.37f * w && x < 0.95f * w && line >= 0 && line < 0.9f * h && line % (0.15f * h) < 0.06f * h) return 20;
        return 230;
    }

    /** The frame as NV21, drawn in the upright picture that the capture code measures (its width x height). */
    private static byte[] frame(CaptureCamera view, boolean front) {
        int w = view.getImageResolutionWidth();
        int h = view.getImageResolutionHeight();
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int u, v;
                switch (view.getHardwareOrientation()) {
                    case 90: u = h - 1 - y; v = x; break;
                    case 270: u = y; v = w - 1 - x; break;
                    default: u = x; v = y;
                }
                data[y * w + x] = (byte) (front ? face(u, v, w, h) : card(u, v, w, h));
            }
        }
        return data;
    }

    /** A face (mid-tone) filling the oval, on a dark background. */
    private static int face(int u, int v, int w, int h) {
        return u >= 0.21 * w && u < 0.79 * w && v >= 0.27 * h && v < 0.73 * h ? 140 : 30;
    }

    /** An ID card filling the guide: light paper, the photo on the left, six lines of dark print on the right. */
    private static int card(int u, int v, int w, int h) {
        int left = (int) (0.05 * w), top = (int) (0.22 * h), right = (int) (0.95 * w), bottom = (int) (0.64 * h);
        if (u < left || u >= right || v < top || v >= bottom) return 30;
        if (u >= left + 30 && u < left + 140 && v >= top + 40 && v < bottom - 40) return 140;
        int line = v - top - 30;
        if (u >= left + 160 && u < right - 20 && line >= 0 && line < 240 && line % 40 < 16) return 20;
        return 230;
    }

    /** The first view of [type] in the tree of [view] that [which] accepts. */
    private static <T> T find(View view, Class<T> type, Predicate<T> which) {
        if (type.isInstance(view) && which.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, which);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The value of the first field of [type] that [owner] (or its class) keeps. */
    private static <T> T fieldOf(Object owner, Class<T> type) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        return type.cast(field.get(Modifier.isStatic(field.getModifiers()) ? null : owner));
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /** The camera that the capture code holds open (it keeps it in a static field). */
    private static Camera openedCamera() {
        try {
            Field field = CaptureCamera.class.getDeclaredField("camera");
            field.setAccessible(true);
            return (Camera) field.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
