/*
 * Holds a camera frame's width, height, rotation and stride as an immutable value. The constructor
 * is private, so only the nested builder can create one. ImageCropper reads width and height as
 * the NV21 frame size and compares rotation against 90, 180 and 270 degrees.
 */
package com.lordabex.onboarding.vision;

public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;
    private final int stride;

    private FrameMetadata(int width, int height, int rotation, int stride) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.stride = stride;
    }

    public int getWidth() {
        return this.width;
    }

    public int getStride() {
        return this.stride;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRotation() {
        return this.rotation;
    }

    public static class FrameMetadataBuilder {

        /**
         * A field whose setter is never called stays 0 in the built frame, and no value is
         * checked.
         */
        private int width;
        private int height;
        private int rotation;
        private int stride;

        /**
         * Each setter returns this, so the calls can be chained before build.
         */
        public FrameMetadataBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FrameMetadataBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FrameMetadataBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FrameMetadataBuilder setStride(int stride) {
            this.stride = stride;
            return this;
        }

        /**
         * Copies the current values, so the builder can be reused and later setter calls leave
         * frames already built unchanged.
         */
        public FrameMetadata build() {
            return new FrameMetadata(width, height, rotation, stride);
        }
    }
}
