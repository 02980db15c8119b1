/*
 * Immutable value implementation of i_2. It stores the three option values, returns them from the
 * accessors, and bases equals, hashCode and toString on them.
 */
package com.google.mlkit.vision.vkp;

final class m_2 extends i_2 {

  private final float confidenceThreshold;
  private final int maxResultCount;
  private final h.f.e.a.b.b customClassifierLocalModel;

  m_2(
      float confidenceThreshold, int maxResultCount, h.f.e.a.b.b customClassifierLocalModel) {
    this.confidenceThreshold = confidenceThreshold;
    this.maxResultCount = maxResultCount;
    this.customClassifierLocalModel = customClassifierLocalModel;
  }

  @Override
  final float b() {
    return this.confidenceThreshold;
  }

  @Override
  final int c() {
    return this.maxResultCount;
  }

  @Override
  final h.f.e.a.b.b d() {
    return this.customClassifierLocalModel;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof i_2) {
      i_2 other = (i_2) o;
      // Thresholds are compared by bit pattern, so two NaN thresholds count as equal while 0.0f
      // and -0.0f do not. Any i_2, not only an m_2, can match through its accessors.
      if (Float.floatToIntBits(this.confidenceThreshold)
              == Float.floatToIntBits(other.b())
          && this.maxResultCount == other.c()) {
        h.f.e.a.b.b model = this.customClassifierLocalModel;
        h.f.e.a.b.b otherModel = other.d();
        // The model comparison is null-safe: two null models match, and a null model never equals
        // a non-null one.
        if (model == null) {
          if (otherModel == null) {
            return true;
          }
        } else if (model.equals(otherModel)) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public final int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XOR-ing its bits, and int overflow
    // simply wraps. The threshold uses the same bit pattern that equals compares, and a null model
    // contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= Float.floatToIntBits(this.confidenceThreshold);
    h *= 1000003;
    h ^= this.maxResultCount;
    h *= 1000003;
    h ^= this.customClassifierLocalModel == null
        ? 0
        : this.customClassifierLocalModel.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    float threshold = this.confidenceThreshold;
    int resultCount = this.maxResultCount;
    String model = String.valueOf(this.customClassifierLocalModel);
    // The builder is presized at 116 characters plus the model text. Output looks like
    // VkpImageLabelerOptions{confidenceThreshold=0.5, maxResultCount=10,
    // customClassifierLocalModel=null}.
    return (new StringBuilder(116 + model.length()))
        .append("VkpImageLabelerOptions{confidenceThreshold=")
        .append(threshold)
        .append(", maxResultCount=")
        .append(resultCount)
        .append(", customClassifierLocalModel=")
        .append(model)
        .append("}")
        .toString();
  }
}
