// Stand-in for the Flutter engine's TextureRegistry: each createSurfaceTexture() makes a new SurfaceTexture
// under the next id (0, 1, 2, ...); release() releases it.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.HashMap;
import java.util.Map;

public final class TextureRegistry {
    private long nextId;
    private final Map<Long, SurfaceTextureEntry> entries = new HashMap<>();

    public synchronized SurfaceTextureEntry createSurfaceTexture() {
        // No engine receives the texture. It is not registered for drawing, so frames written to
        // it are shown nowhere.
        SurfaceTextureEntry entry = new SurfaceTextureEntry(nextId++, new SurfaceTexture(0));
        entries.put(entry.id(), entry);
        return entry;
    }

    /** For tests: the entry created with this id, or null. */
    public synchronized SurfaceTextureEntry entry(long id) {
        return entries.get(id);
    }

    public static final class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public long id() {
            return id;
        }

        public synchronized void release() {
            if (released) {
                return;
            }
            released = true;
            surfaceTexture.release();
        }

        /** For tests: whether release() was called. */
        public synchronized boolean isReleased() {
            return released;
        }
    }
}
