/*
 * Abstract type that exposes a float, an int, an h.f.e.a.b.b value, two strings and four booleans
 * through package-private accessors.
 */
package com.google.mlkit.vision.vkp;

public abstract class j_2 implements n_2 {

  abstract float a();

  abstract int b();

  abstract h.f.e.a.b.b c();

  abstract String d();

  abstract String e();

  abstract boolean f();

  abstract boolean g();

  abstract boolean h();

  abstract boolean i();
}
