/*
 * Abstract result type. Factory f builds a c_2 around just an l_2 status and fills the other slots
 * with two u90.w() values, false and null.
 */
package com.google.mlkit.vision.vkp;

import h.f.a.c.g.o.u90;

import java.util.List;

public abstract class k_2 {
  public static k_2 f(l_2 status) {
    return new c_2(
        status,
        u90.w(),
        u90.w(),
        false,
        null);
  }

  public abstract List<h_2> b();

  public abstract List<g_2> a();

  public abstract l_2 c();

  public abstract Boolean d();

  public abstract boolean e();
}
