package com.facebook.react.devsupport.k;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.h_2;

/**
 * Implementations must also supply NativeModuleCallExceptionHandler's handleException alongside
 * the members below.
 */
public interface d_2 extends NativeModuleCallExceptionHandler {
    void a(boolean value);

    String b();

    View c(String text);

    void d();

    boolean e();

    void f(boolean value);

    h_2 g(String text);

    void h();

    void i(ReactContext reactContext);

    void j();

    void k(boolean value);

    String l();

    void m(String text, b callback);

    void n(View view);

    void o(boolean value);

    com.facebook.react.modules.debug.c.a p();

    void q();

    void r();

    boolean s();

    void t();

    void u(ReactContext reactContext);

    void v(String text, ReadableArray array, int value);

    /**
     * e_2 and c_2 are unqualified here, so they resolve within this package.
     */
    void w(e_2 listener);

    void x(String text, c_2 callback);

    Activity y();
}
