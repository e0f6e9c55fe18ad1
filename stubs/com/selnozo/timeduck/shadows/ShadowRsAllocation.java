// Stand-in for the RenderScript allocation memory (android.renderscript.Allocation) under Robolectric:
// a Robolectric shadow that keeps the pixels in Java, so the intrinsics' shadows can compute on them.
// Real Allocation code still runs (validation, Robolectric's RenderScript shadow gives the ids); only the
// pixel data is added. Pixels are kept as premultiplied RGBA floats (0..255), 4 per pixel, row by row.
package com.selnozo.timeduck.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(Allocation.class)
public class ShadowRsAllocation {
    @RealObject
    private Allocation realAllocation;

    private float[] data;
    private int dataWidth;
    private int dataHeight;

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = reflector(AllocationReflector.class).createFromBitmap(rs, b);
        ShadowRsAllocation shadow = of(allocation);
        int w = b.getWidth();
        int h = b.getHeight();
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        // Kept as floats, unlike a real bitmap allocation whose RGBA channels are bytes, so values
        // passed between kernels are not rounded until copyTo.
        float[] px = new float[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            float a = (c >>> 24) & 0xff;
            float k = a / 255f;
            px[i * 4] = ((c >> 16) & 0xff) * k;
            px[i * 4 + 1] = ((c >> 8) & 0xff) * k;
            px[i * 4 + 2] = (c & 0xff) * k;
            px[i * 4 + 3] = a;
        }
        shadow.setData(px, w, h);
        return allocation;
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        reflector(AllocationReflector.class, realAllocation).copyTo(b);
        int w = getWidth();
        int h = getHeight();
        float[] px = getData();
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            float a = px[i * 4 + 3];
            int ai = clamp(a);
            if (ai == 0) {
                argb[i] = 0;
                continue;
            }
            float k = 255f / a;
            argb[i] = (ai << 24)
                    | (clamp(px[i * 4] * k) << 16)
                    | (clamp(px[i * 4 + 1] * k) << 8)
                    | clamp(px[i * 4 + 2] * k);
        }
        b.setPixels(argb, 0, w, 0, 0, Math.min(w, b.getWidth()), Math.min(h, b.getHeight()));
    }

    @Implementation
    protected void destroy() {
        reflector(AllocationReflector.class, realAllocation).destroy();
        data = null;
    }

    static ShadowRsAllocation of(Allocation allocation) {
        return (ShadowRsAllocation) Shadow.extract(allocation);
    }

    /** Width in pixels: the kept data's, else the allocation type's X. */
    int getWidth() {
        if (data != null) {
            return dataWidth;
        }
        Type t = realAllocation.getType();
        return Math.max(1, t.getX());
    }

    /** Height in pixels: the kept data's, else the allocation type's Y (1 for a 1D type). */
    int getHeight() {
        if (data != null) {
            return dataHeight;
        }
        Type t = realAllocation.getType();
        return Math.max(1, t.getY());
    }

    /** The pixels (premultiplied RGBA floats); an allocation never written is all zeros. */
    float[] getData() {
        if (data == null) {
            data = new float[getWidth() * getHeight() * 4];
            dataWidth = getWidth();
            dataHeight = getHeight();
        }
        return data;
    }

    void setData(float[] px, int w, int h) {
        this.data = px;
        this.dataWidth = w;
        this.dataHeight = h;
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }

    @ForType(Allocation.class)
    interface AllocationReflector {
        @Static
        @Direct
        Allocation createFromBitmap(RenderScript rs, Bitmap b);

        @Direct
        void copyTo(Bitmap b);

        @Direct
        void destroy();
    }
}
