/*
 * Converts NV21 camera frames and JPEG data between byte arrays, Bitmaps and JPEG bytes, with
 * cropping, scaling and rotation driven by FrameMetadata. The Bitmap path encodes the frame to
 * JPEG, decodes it, optionally scales it and then rotates it with a Matrix. The JPEG path instead
 * turns the raw NV21 bytes in its own loops before encoding, so the crop box applies to the turned
 * image. cropJpegBytes, convertYuvToBitmap and cropYuvToJpeg log any exception under BitmapUtils
 * and return null, and the wrappers pass that null on.
 */
package com.lordabex.onboarding.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageCropper {

    // METHODS FOR BITMAPS

    public static Bitmap cropBitmap(Bitmap bitmap, android.graphics.Rect boundingBox) {
        // The input is recycled unless createBitmap returned that same object, so callers must not
        // touch it afterwards. A box outside the bitmap throws, and nothing here catches it.
        Matrix matrix = new Matrix();
        Bitmap croppedBitmap = Bitmap.createBitmap(
                bitmap,
                boundingBox.left,
                boundingBox.top,
                boundingBox.width(),
                boundingBox.height(),
                matrix,
                true
        );
        if (croppedBitmap != bitmap) bitmap.recycle();

        return croppedBitmap;
    }

    public static byte[] cropJpegBytes(byte[] bytes, android.graphics.Rect boundingBox) {
        try {
            // If the bytes can't be decoded, bitmap1 is null, createBitmap throws, and the catch
            // returns null.
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Bitmap bitmap2 = Bitmap.createBitmap(
                    bitmap1,
                    boundingBox.left,
                    boundingBox.top,
                    boundingBox.width(),
                    boundingBox.height()
            );
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            byte[] byteArray = stream.toByteArray();
            bitmap2.recycle();

            return byteArray;
        } catch (Exception e) {
            Log.e("BitmapUtils", "Error: " + e.getMessage());
            return null;
        }
    }

    // METHOD TO CONVERT YUV IMAGE INTO BITMAP

    public static Bitmap yuvToBitmap(byte[] data, FrameMetadata metadata) {
       return convertYuvToBitmap(data, metadata, 80, false);
    }

    public static Bitmap convertYuvToBitmap(byte[] data, FrameMetadata metadata, int quality, boolean resize) {
        // get image
        try {
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, metadata.getWidth(), metadata.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, metadata.getWidth(), metadata.getHeight()), quality, out);
            byte[] imageBytes = out.toByteArray();
            Bitmap rawBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            // resize bitmap
            if (resize) {
                // Scales to 60 percent, truncates, then rounds odd sides up, all before rotation.
                // A 1280x720 frame becomes 768x432, or 432x768 after a 90 turn, and a width of
                // 1285 gives 771, then 772.
                int resizeWidth = (int) (metadata.getWidth()*0.6);
                int resizeHeight = (int) (metadata.getHeight()*0.6);
                if (resizeWidth % 2 != 0) resizeWidth += 1;
                if (resizeHeight % 2 != 0) resizeHeight += 1;
                rawBitmap = Bitmap.createScaledBitmap(rawBitmap, resizeWidth, resizeHeight, false);
            }

            // free memory
            out.close();

            // rotate bitmap
            return rotateBitmap(rawBitmap, metadata.getRotation(), metadata.getStride());
        } catch (Exception e) {
            Log.e("BitmapUtils", "Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The recycle check keeps the result alive when createBitmap hands back the input, as it can
     * for a 0 rotation.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotation, int stride) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotatedBitmap != bitmap) bitmap.recycle();

        return rotatedBitmap;
    }

    // METHOD TO CONVERT YUV IMAGE INTO JPEG

    public static byte[] yuvToJpeg(byte[] data, FrameMetadata metadata) {
        // For a 90 or 270 rotation the box takes the frame height as its width because cropYuvToJpeg
        // encodes with the sides swapped. For example, a 1280x720 frame gives a 720x1280 box.
        boolean swapped = metadata.getRotation() == 90 || metadata.getRotation() == 270;
        return cropYuvToJpeg(data, metadata, new Rect(0, 0,
                swapped ? metadata.getHeight() : metadata.getWidth(),
                swapped ? metadata.getWidth() : metadata.getHeight()));
    }

    /**
     * boundingBox is in the swapped (height x width) coordinates for a 90 or 270 rotation, and in
     * the frame (width x height) coordinates otherwise. A box outside them makes
     * compressToJpeg throw, and the result is null.
     */
    public static byte[] cropYuvToJpeg(byte[] data, FrameMetadata metadata, Rect boundingBox) {
        try {
            // create image
            byte[] rotatedData = data;
            YuvImage yuvImage = new YuvImage(rotatedData, ImageFormat.NV21, metadata.getWidth(), metadata.getHeight(), null);

            // rotate image
            if (metadata.getRotation() == 270) {
                rotatedData = rotateYuv270(yuvImage.getYuvData(), metadata.getWidth(), metadata.getHeight());
            } else if (metadata.getRotation() == 90) {
                rotatedData = rotateYuv90(yuvImage.getYuvData(), metadata.getWidth(), metadata.getHeight());
            } else if (metadata.getRotation() == 180) {
                // Only 90 and 270 swap the sides of the encoded image. Any rotation other than 90,
                // 180 or 270 leaves the buffer as it is.
                rotatedData = reorderNv21(yuvImage.getYuvData(), metadata.getWidth(), metadata.getHeight());
            } else {
                rotatedData = yuvImage.getYuvData();
            }

            // create final image
            boolean swapped = metadata.getRotation() == 90 || metadata.getRotation() == 270;
            YuvImage encodedImage = new YuvImage(rotatedData, ImageFormat.NV21,
                    swapped ? metadata.getHeight() : metadata.getWidth(),
                    swapped ? metadata.getWidth() : metadata.getHeight(), null);

            // encode image
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            encodedImage.compressToJpeg(boundingBox, 80, out);
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("BitmapUtils", "Error: " + e.getMessage());
            return null;
        }
    }

    // reverses the Y plane and the VU pairs of an NV21 buffer (a 180 degree turn)
    private static byte[] reorderNv21(byte[] data, int width, int height) {
        // For a 4x2 frame the buffer has 12 bytes. The Y bytes are copied from index 7 down to 0,
        // then the chroma as data[10], data[11], data[8], data[9]. Stepping back by two keeps each
        // V ahead of its U.
        byte[] buffer = new byte[width*height*3/2];
        int bufIdx = 0;
        for (int i = width*height-1; i >= 0; i--) buffer[bufIdx++] = data[i];
        for (int i = buffer.length-1; i >= width*height; i-=2) {
            buffer[bufIdx++] = data[i-1];
            buffer[bufIdx++] = data[i];
        }
        return buffer;
    }

    /**
     * reorderNv21 gets the unswapped width and height, but it uses only their product, which the
     * 90 turn leaves the same.
     */
    public static byte[] rotateYuv270(byte[] data, int width, int height) {
        byte[] buffer = rotateYuv90(data, width, height);
        return reorderNv21(buffer, width, height);
    }

    private static byte[] rotateYuv90(byte[] data, int width, int height) {
        byte[] buffer = new byte[width*height*3/2];
        int bufIdx = 0;
        // rotate the Y plane
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) buffer[bufIdx++] = data[x + y * width];
        }
        // rotate the interleaved VU plane, filling the buffer from its end
        bufIdx = buffer.length -1;
        for (int x = width-1; x > 0; x=x-2) {
            for (int y = 0; y < height/2; y++) {
                int ib = (height + y)*width + x;
                buffer[bufIdx--] = data[ib];
                buffer[bufIdx--] = data[ib-1];
            }
        }
        return buffer;
    }
}
