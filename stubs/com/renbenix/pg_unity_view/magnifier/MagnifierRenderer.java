// Stand-in for the maker's GL magnifier renderer (com.renbenix.pg_unity_view.magnifier.MagnifierRenderer), not rebuilt.
// It keeps the renderer's state (running flag, surface, texture and size, render counts) and draws nothing.
package com.renbenix.pg_unity_view.magnifier;

import android.graphics.SurfaceTexture;
import android.util.Log;

/**
 * Keeps the magnifier renderer's state without any OpenGL work. init sets running and zeroes both
 * counters, and stop clears only the running flag. render counts frames only while running, while
 * requestRender counts every request, running or not.
 */
public class MagnifierRenderer {
    private static final String TAG = "MagnifierRenderer";

    private boolean running;
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private int width;
    private int height;
    private int renderCount;
    private int renderRequestCount;

    public MagnifierRenderer() {
    }

    public void init() {
        Log.d(TAG, "init");
        running = true;
        renderCount = 0;
        renderRequestCount = 0;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        Log.d(TAG, "stop");
        running = false;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "setSurfaceTexture(" + surfaceTexture + ")");
        this.surfaceTexture = surfaceTexture;
    }

    /** Counts a frame while running; draws nothing. */
    public void render() {
        if (!running) {
            Log.d(TAG, "render: not running");
            return;
        }
        renderCount++;
        Log.d(TAG, "render #" + renderCount);
    }

    public void updateSize(int textureId, int width, int height) {
        Log.d(TAG, "updateSize(" + textureId + ", " + width + ", " + height + ")");
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public void requestRender() {
        renderRequestCount++;
        Log.d(TAG, "requestRender #" + renderRequestCount);
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRenderCount() {
        return renderCount;
    }

    public int getRenderRequestCount() {
        return renderRequestCount;
    }
}
