/*
 * Supplies a value for an animated property. b packs its frame arguments into one reused
 * LottieFrameInfo and hands it to a. By default a ignores that info and returns the fixed value c,
 * and subclasses can override a to compute a result from the frame data.
 */
package com.airbnb.lottie.y;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

public class c_2<T> {
   /**
    * A single instance that b refills on each call, so the info that a receives is overwritten by
    * the next call.
    */
   private final LottieFrameInfo<T> a = new LottieFrameInfo<>();
   private BaseKeyframeAnimation<?, ?> b;
   protected T c = null;

   public c_2(T value) {
      this.c = value;
   }

   public T a(LottieFrameInfo<T> frameInfo) {
      return this.c;
   }

   public final T b(float valueCallbackStartFrame, float valueCallbackEndFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
      return this.a(this.a.set(valueCallbackStartFrame, valueCallbackEndFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
   }

   public final void c(BaseKeyframeAnimation<?, ?> baseKeyframeAnimation) {
      this.b = baseKeyframeAnimation;
   }
}
