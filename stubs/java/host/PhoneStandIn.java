// Stand-in for the phone that the capture screens run on (a device, through Robolectric's shadows): a back camera
// (orientation 90) and a front camera (270) with a recorder profile, an accelerometer, NFC, mounted storage, the Play
// Store and Play services packages (signed with the certificate that the Play services library checks), and ML Kit
// started as its manifest provider starts it. While a capture screen shows the camera preview, the phone is held
// upright in front of the user: the front camera sees a face filling the oval, the back camera an ID card (light
// paper, the holder's photo on the left, six lines of print) filling the guide; a frame comes every 100 ms.
// start(port) installs it in the current Robolectric environment (the port is not used).
package host;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.lordabex.onboarding.camera3.CaptureCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class PhoneStandIn {
    private static Application started;
    private static Activity shown;
    private static final Map<CaptureCamera, Boolean> SURFACES = new WeakHashMap<>();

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
        CaptureCamera view = find(shown.getWindow().getDecorView());
        Camera camera = openedCamera();
        if (view == null || camera == null) {
            return;
        }
        SensorManager sensors = shown.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {0f, 9.8f, 0f}).build());
        if (SURFACES.put(view, true) == null) {
            SurfaceHolder holder = view.getHolder();
            view.surfaceCreated(holder);
            view.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        shadowOf(camera).invokePreviewCallback(frame(view, ShadowCamera.getLastOpenedCameraId() == 1));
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

    private static CaptureCamera find(View view) {
        if (view instanceof CaptureCamera) return (CaptureCamera) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CaptureCamera found = find(group.getChildAt(i));
                if (found != null) return found;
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
