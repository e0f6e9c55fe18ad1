// Stand-in for the maker's native deep-masking library (com.renbenix.pg_unity_view.nativeSdk.PgDeepMaskingNDK).
// The "subject" is every pixel that differs clearly from the top-left corner's colour.
package com.renbenix.pg_unity_view.nativeSdk;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

public class PgDeepMaskingNDK {
    private static final String TAG = "PgDeepMaskingNDK";
    /** A channel (A, R, G or B) that differs from the corner's by more than this makes a pixel differ clearly. */
    private static final int CLEAR_DIFFERENCE = 48;

    public PgDeepMaskingNDK() {
    }

    /** The bitmap's ARGB pixels, row by row. */
    public int[] prepare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Log.d(TAG, "prepare(" + width + "x" + height + ")");
        return pixels;
    }

    /**
     * A width*height*4 byte mask for Bitmap.copyPixelsFromBuffer on an ARGB_8888 bitmap: all four bytes 0xFF
     * (opaque white) where a pixel differs clearly from the corner colour, else all zero (transparent).
     */
    public byte[] deepMasking(AssetManager assets, int[] pixels, int width, int height) {
        int count = width * height;
        byte[] mask = new byte[count * 4];
        if (pixels == null || pixels.length < count || count == 0) {
            Log.w(TAG, "deepMasking: " + (pixels == null ? 0 : pixels.length) + " pixels for " + width + "x" + height);
            return mask;
        }
        int corner = pixels[0];
        int subject = 0;
        for (int i = 0; i < count; i++) {
            if (differsClearly(pixels[i], corner)) {
                int o = i * 4;
                mask[o] = (byte) 0xFF;
                mask[o + 1] = (byte) 0xFF;
                mask[o + 2] = (byte) 0xFF;
                mask[o + 3] = (byte) 0xFF;
                subject++;
            }
        }
        Log.d(TAG, "deepMasking(" + width + "x" + height + ") -> " + subject + " subject pixels");
        return mask;
    }

    private static boolean differsClearly(int pixel, int corner) {
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (pixel >>> shift) & 0xFF;
            int b = (corner >>> shift) & 0xFF;
            if (Math.abs(a - b) > CLEAR_DIFFERENCE) {
                return true;
            }
        }
        return false;
    }
}
