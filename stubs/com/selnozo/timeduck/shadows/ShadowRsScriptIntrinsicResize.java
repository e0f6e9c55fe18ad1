// Stand-in for the RenderScript resize intrinsic's computation (android.renderscript.ScriptIntrinsicResize) under
// Robolectric: a shadow that runs the real validation, then resizes bicubically (Keys cubic, a = -0.5, pixel
// centres aligned, edges clamped) in plain Java on the pixels kept by ShadowRsAllocation.
package com.selnozo.timeduck.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicResize;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ScriptIntrinsicResize.class)
public class ShadowRsScriptIntrinsicResize {
    @RealObject
    private ScriptIntrinsicResize realResize;

    private Allocation input;

    @Implementation
    protected void setInput(Allocation ain) {
        reflector(ResizeReflector.class, realResize).setInput(ain);
        this.input = ain;
    }

    @Implementation
    protected void forEach_bicubic(Allocation aout) {
        reflector(ResizeReflector.class, realResize).forEach_bicubic(aout);
        ShadowRsAllocation out = ShadowRsAllocation.of(aout);
        int dw = out.getWidth();
        int dh = out.getHeight();
        if (input == null) {
            out.setData(new float[dw * dh * 4], dw, dh);
            return;
        }
        ShadowRsAllocation in = ShadowRsAllocation.of(input);
        out.setData(resize(in.getData(), in.getWidth(), in.getHeight(), dw, dh), dw, dh);
    }

    static float[] resize(float[] src, int sw, int sh, int dw, int dh) {
        float[] dst = new float[dw * dh * 4];
        float sx = sw / (float) dw;
        float sy = sh / (float) dh;
        float[] wx = new float[4];
        float[] wy = new float[4];
        for (int y = 0; y < dh; y++) {
            // Maps each output pixel centre to a source coordinate. For example, shrinking 4 rows
            // to 2 gives sy = 2, so y = 0 lands on fy = 0.5, iy = 0 and t = 0.5, and the taps
            // -1..2 clamp to rows 0, 0, 1 and 2.
            float fy = (y + 0.5f) * sy - 0.5f;
            int iy = (int) Math.floor(fy);
            weights(fy - iy, wy);
            for (int x = 0; x < dw; x++) {
                float fx = (x + 0.5f) * sx - 0.5f;
                int ix = (int) Math.floor(fx);
                weights(fx - ix, wx);
                float r = 0, g = 0, b = 0, a = 0;
                for (int j = 0; j < 4; j++) {
                    int py = Math.min(sh - 1, Math.max(0, iy - 1 + j));
                    for (int i = 0; i < 4; i++) {
                        int px = Math.min(sw - 1, Math.max(0, ix - 1 + i));
                        float k = wx[i] * wy[j];
                        int p = (py * sw + px) * 4;
                        r += src[p] * k;
                        g += src[p + 1] * k;
                        b += src[p + 2] * k;
                        a += src[p + 3] * k;
                    }
                }
                int o = (y * dw + x) * 4;
                // keep premultiplied values valid: alpha in 0..255, colours in 0..alpha
                a = Math.min(255f, Math.max(0f, a));
                dst[o] = Math.min(a, Math.max(0f, r));
                dst[o + 1] = Math.min(a, Math.max(0f, g));
                dst[o + 2] = Math.min(a, Math.max(0f, b));
                dst[o + 3] = a;
            }
        }
        return dst;
    }

    /** Cubic convolution weights for the four taps at offsets -1, 0, 1, 2 around a fraction t in [0, 1). */
    private static void weights(float t, float[] w) {
        for (int i = 0; i < 4; i++) {
            w[i] = cubic(Math.abs(t - (i - 1)));
        }
    }

    private static float cubic(float d) {
        final float a = -0.5f;
        if (d <= 1f) {
            return ((a + 2f) * d - (a + 3f)) * d * d + 1f;
        } else if (d < 2f) {
            return ((a * d - 5f * a) * d + 8f * a) * d - 4f * a;
        }
        return 0f;
    }

    @ForType(ScriptIntrinsicResize.class)
    interface ResizeReflector {
        @Direct
        void setInput(Allocation ain);

        @Direct
        void forEach_bicubic(Allocation aout);
    }
}
