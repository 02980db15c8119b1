// Stand-in for ML Kit image labeling's options base class (com.google.mlkit image labeling is not served); the
// project's own com.google.mlkit.vision.label.custom.CustomImageLabelerOptions extends it.
package com.google.mlkit.vision.label;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

/**
 * Keeps the confidence threshold (0.5 unless set) and the executor that a subclass builder hands
 * in; equality compares both, and the setters return the concrete builder type for chaining.
 */
public abstract class ImageLabelerOptionsBase {
    private final float confidenceThreshold;
    private final Executor executor;

    protected ImageLabelerOptionsBase(Builder<?> builder) {
        this.confidenceThreshold = builder.confidenceThreshold;
        this.executor = builder.executor;
    }

    public float getConfidenceThreshold() {
        return confidenceThreshold;
    }

    public Executor getExecutor() {
        return executor;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageLabelerOptionsBase)) {
            return false;
        }
        ImageLabelerOptionsBase that = (ImageLabelerOptionsBase) obj;
        return confidenceThreshold == that.confidenceThreshold && Objects.equal(executor, that.executor);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(confidenceThreshold, executor);
    }

    public abstract static class Builder<B extends Builder<B>> {
        private float confidenceThreshold = 0.5f;
        private Executor executor;

        @SuppressWarnings("unchecked")
        public B setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setExecutor(Executor executor) {
            this.executor = executor;
            return (B) this;
        }

        public abstract ImageLabelerOptionsBase build();
    }
}
