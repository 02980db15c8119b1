/*
 * Abstract options for a confidence threshold, a maximum result count and a custom classifier
 * model, created through factory a, which returns an m_2.
 */
package com.google.mlkit.vision.vkp;

/** Options for an image labeler. */
public abstract class i_2 implements n_2 {

  public static i_2 a(
      float confidenceThreshold, int maxResultCount, h.f.e.a.b.b customClassifierLocalModel) {
    return new m_2(confidenceThreshold, maxResultCount, customClassifierLocalModel);
  }

  abstract float b();

  abstract int c();

  abstract h.f.e.a.b.b d();
}
