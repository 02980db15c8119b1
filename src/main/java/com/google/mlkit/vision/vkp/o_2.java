/*
 * Subclass of f1 that passes the given j1 to the superclass along with the fixed name
 * "mlkitcommonpipeline".
 */
package com.google.mlkit.vision.vkp;

import com.google.android.libraries.vision.visionkit.pipeline.f1;
import com.google.android.libraries.vision.visionkit.pipeline.j1;

final class o_2 extends f1 {

  o_2(j1 visionkitPipeline) {
    super(visionkitPipeline, "mlkitcommonpipeline");
  }
}
