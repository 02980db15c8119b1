package com.google.mlkit.vision.label.custom;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.model.CustomRemoteModel;
import com.google.mlkit.common.model.LocalModel;
import com.google.mlkit.vision.label.ImageLabelerOptionsBase;

import java.util.concurrent.Executor;

/**
 * Options for a custom image labeler, built with either a local model or a remote model.
 */
@SuppressWarnings("WeakerAccess")
public class CustomImageLabelerOptions extends ImageLabelerOptionsBase {

  public static class Builder extends ImageLabelerOptionsBase.Builder<Builder> {
    private LocalModel localModel;
    private CustomRemoteModel remoteModel;

    /**
     * Default maximum number of top scoring labels to return. Use {@code setMaxResultCount} to
     * override.
     */
    private int maxResultCount = 10;

    /**
     * Creates an options builder with the local model.
     *
     * @param localModel the local model.
     */
    public Builder(LocalModel localModel) {
      // Fails fast on null; the remote model stays null for a builder created this way.
      Preconditions.checkNotNull(localModel);
      this.localModel = localModel;
    }

    /**
     * Creates an options builder with the remote model.
     *
     * @param remoteModel the remote model.
     */
    public Builder(CustomRemoteModel remoteModel) {
      // Fails fast on null; the local model stays null for a builder created this way.
      Preconditions.checkNotNull(remoteModel);
      this.remoteModel = remoteModel;
    }

    /**
     * Sets the maximum number of labels to return. The value must be positive.
     *
     * <p>If both this and {@link ImageLabelerOptionsBase.Builder#setConfidenceThreshold} are
     * specified, the resulting labels may be fewer than the maximum result count, because the
     * confidence threshold is applied as well.
     */
    public Builder setMaxResultCount(int maxResultCount) {
      // Zero and negatives are rejected; without a call the default of 10 is kept.
      Preconditions.checkArgument(
          maxResultCount > 0, "maxResultCount value %d should be positive", maxResultCount);
      this.maxResultCount = maxResultCount;
      return this;
    }

    /** Creates a {@link CustomImageLabelerOptions} from this builder. */
    @Override
    public CustomImageLabelerOptions build() {
      return new CustomImageLabelerOptions(this);
    }

    /**
     * Overridden only to narrow the return type to this Builder so chained calls keep the subclass
     * setters.
     */
    @Override
    public Builder setConfidenceThreshold(float confidenceThreshold) {
      return super.setConfidenceThreshold(confidenceThreshold);
    }

    @Override
    public Builder setExecutor(Executor executor) {
      return super.setExecutor(executor);
    }
  }

  private final LocalModel localModel;
  private final CustomRemoteModel remoteModel;

  private final int maxResultCount;

  /**
   * Package-private so instances come only from Builder.build(). Exactly one of localModel and
   * remoteModel is non-null, depending on which builder constructor was used.
   */
  CustomImageLabelerOptions(Builder builder) {
    super(builder);
    this.maxResultCount = builder.maxResultCount;
    this.localModel = builder.localModel;
    this.remoteModel = builder.remoteModel;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof CustomImageLabelerOptions)) {
      return false;
    }
    CustomImageLabelerOptions that = (CustomImageLabelerOptions) obj;
    // Base-class fields (threshold, executor) are compared first, then the count and whichever
    // model is set; the null model compares equal to null.
    return super.equals(that)
        && maxResultCount == that.getMaxResultCount()
        && Objects.equal(localModel, that.localModel)
        && Objects.equal(remoteModel, that.remoteModel);
  }

  @Override
  public int hashCode() {
    // Must use the same fields as equals so equal options hash alike.
    return Objects.hashCode(super.hashCode(), maxResultCount, localModel, remoteModel);
  }

  @Override
  public String toString() {
    Objects.ToStringHelper stringHelper = Objects.toStringHelper(this);
    stringHelper.add("localModel", localModel);
    stringHelper.add("maxResultCount", maxResultCount);
    stringHelper.add("confidenceThreshold", super.getConfidenceThreshold());
    stringHelper.add("remoteModel", remoteModel);
    return stringHelper.toString();
  }

  public LocalModel getLocalModel() {
    return localModel;
  }

  public int getMaxResultCount() {
    return maxResultCount;
  }

  public CustomRemoteModel getRemoteModel() {
    return remoteModel;
  }
}
