// Stand-in for the RenderScript blur intrinsic's computation (android.renderscript.ScriptIntrinsicBlur) under
// Robolectric: a shadow that runs the real validation, then does a separable gaussian blur in plain Java
// (sigma = 0.7 * radius, kernel half-width ceil(2 * sigma), edges clamped) on the pixels kept by ShadowRsAllocation.
package com.selnozo.timeduck.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowRsScriptIntrinsicBlur {
    @RealObject
    private ScriptIntrinsicBlur realBlur;

    private Allocation input;
    // the real intrinsic starts with radius 5
    private float radius = 5f;

    @Implementation
    protected void setInput(Allocation ain) {
        reflector(BlurReflector.class, realBlur).setInput(ain);
        this.input = ain;
    }

    @Implementation
    protected void setRadius(float r) {
        reflector(BlurReflector.class, realBlur).setRadius(r);
        this.radius = r;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        reflector(BlurReflector.class, realBlur).forEach(aout);
        ShadowRsAllocation out = ShadowRsAllocation.of(aout);
        int w = out.getWidth();
        int h = out.getHeight();
        float[] src = input == null ? new float[w * h * 4] : resample(ShadowRsAllocation.of(input), w, h);
        // The output stays as unrounded floats, where a device's byte allocation would hold whole
        // channel values.
        out.setData(blur(src, w, h, radius), w, h);
    }

    /** The input's pixels on a w x h grid (the same grid unless sizes differ; then edges are clamped). */
    private static float[] resample(ShadowRsAllocation in, int w, int h) {
        float[] px = in.getData();
        int iw = in.getWidth();
        int ih = in.getHeight();
        if (iw == w && ih == h) {
            return px;
        }
        float[] res = new float[w * h * 4];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(y, ih - 1);
            for (int x = 0; x < w; x++) {
                int sx = Math.min(x, iw - 1);
                System.arraycopy(px, (sy * iw + sx) * 4, res, (y * w + x) * 4, 4);
            }
        }
        return res;
    }

    static float[] blur(float[] src, int w, int h, float radius) {
        double sigma = Math.max(0.7 * radius, 1e-3);
        int half = Math.max(1, (int) Math.ceil(2 * sigma));
        float[] kernel = new float[2 * half + 1];
        double sum = 0;
        for (int i = -half; i <= half; i++) {
            double v = Math.exp(-(i * i) / (2 * sigma * sigma));
            kernel[i + half] = (float) v;
            sum += v;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= (float) sum;
        }
        float[] tmp = new float[src.length];
        // horizontal pass
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0, a = 0;
                for (int k = -half; k <= half; k++) {
                    int sx = Math.min(w - 1, Math.max(0, x + k));
                    int p = (row + sx) * 4;
                    float kw = kernel[k + half];
                    r += src[p] * kw;
                    g += src[p + 1] * kw;
                    b += src[p + 2] * kw;
                    a += src[p + 3] * kw;
                }
                int o = (row + x) * 4;
                tmp[o] = r;
                tmp[o + 1] = g;
                tmp[o + 2] = b;
                tmp[o + 3] = a;
            }
        }
        float[] dst = new float[src.length];
        // vertical pass
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0, a = 0;
                for (int k = -half; k <= half; k++) {
                    int sy = Math.min(h - 1, Math.max(0, y + k));
                    int p = (sy * w + x) * 4;
                    float kw = kernel[k + half];
                    r += tmp[p] * kw;
                    g += tmp[p + 1] * kw;
                    b += tmp[p + 2] * kw;
                    a += tmp[p + 3] * kw;
                }
                int o = (y * w + x) * 4;
                dst[o] = r;
                dst[o + 1] = g;
                dst[o + 2] = b;
                dst[o + 3] = a;
            }
        }
        return dst;
    }

    @ForType(ScriptIntrinsicBlur.class)
    interface BlurReflector {
        @Direct
        void setInput(Allocation ain);

        @Direct
        void setRadius(float r);

        @Direct
        void forEach(Allocation aout);
    }
}
