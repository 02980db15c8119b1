/*
 * Declares a contract that extends JSExceptionHandler and adds twenty-five abstract methods, all
 * without bodies, so every behaviour is left to implementations. The signatures deal in React
 * contexts, surface delegates, developer settings, packager-status and split-bundle callbacks,
 * views and an Activity. Apart from handleException, the only link to the rest of this package is
 * m, whose second parameter is the empty interface b.
 */
package com.facebook.react.devsupport.k;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.SurfaceDelegate;
import com.facebook.react.devsupport.interfaces.DevSplitBundleCallback;
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback;
import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

/**
 * Implementations must also supply JSExceptionHandler's handleException alongside
 * the members below.
 */
public interface d_2 extends JSExceptionHandler {
    void a(boolean value);

    String b();

    View c(String text);

    void d();

    boolean e();

    void f(boolean value);

    SurfaceDelegate g(String text);

    void h();

    void i(ReactContext reactContext);

    void j();

    void k(boolean value);

    String l();

    void m(String text, b callback);

    void n(View view);

    void o(boolean value);

    DeveloperSettings p();

    void q();

    void r();

    boolean s();

    void t();

    void u(ReactContext reactContext);

    void v(String text, ReadableArray array, int value);

    void w(PackagerStatusCallback listener);

    void x(String text, DevSplitBundleCallback callback);

    Activity y();
}
