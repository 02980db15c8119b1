/*
 * Wraps a model name in a RemoteModelSource; the Builder rejects a null or empty name before
 * anything is built, and build() hands the name to the private constructor, so every instance
 * comes through the builder.
 */
package com.google.mlkit.linkfirebase;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.model.RemoteModelSource;

public final class FirebaseModelSource extends RemoteModelSource {

  /** A builder to construct {@link FirebaseModelSource}. */
  public static class Builder {

    private final String modelName;

    public Builder(String modelName) {
      Preconditions.checkArgument(
          !TextUtils.isEmpty(modelName), "Model name cannot be null or empty");
      this.modelName = modelName;
    }

    public FirebaseModelSource build() {
      return new FirebaseModelSource(
          modelName);
    }
  }

  private FirebaseModelSource(String modelName) {
    super(modelName);
  }
}
