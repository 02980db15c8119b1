package com.airbnb.lottie.y;

/**
 * Holds a fixed value and returns it for every frame unless a subclass overrides the per-frame
 * lookup.
 */
public class c_2<T> {
   private final b<T> a = new b<>();
   private com.airbnb.lottie.s.c.a<?, ?> b;
   protected T c = null;

   public c_2(T value) {
      this.c = value;
   }

   public T a(b<T> frameInfo) {
      return this.c;
   }

   /**
    * Packs the frame arguments into the shared holder, then delegates to the overridable lookup.
    */
   public final T b(float valueCallbackStartFrame, float valueCallbackEndFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
      return this.a(this.a.a(valueCallbackStartFrame, valueCallbackEndFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
   }

   public final void c(com.airbnb.lottie.s.c.a<?, ?> baseKeyframeAnimation) {
      this.b = baseKeyframeAnimation;
   }
}
