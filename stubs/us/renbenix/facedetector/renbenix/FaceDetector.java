// Stand-in for the maker's native face detector SDK (us.renbenix.facedetector.renbenix.FaceDetector), not served here.
// detect() "finds" one face: the bounding box of the pixels that differ clearly from the top-left corner's colour,
// with its 106 landmarks laid on an ellipse inside that box. It needs no init() to detect.
package us.renbenix.facedetector.renbenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import app.face.track.FaceTrackConfig;
import app.face.track.model.FaceDetectionResult;
import app.face.track.model.FaceInfo;

public class FaceDetector {
    private static final String TAG = "FaceDetector";
    private static final int LANDMARKS = 106;
    /** A channel (A, R, G or B) that differs from the corner's by more than this makes a pixel differ clearly. */
    private static final int CLEAR_DIFFERENCE = 48;

    private FaceTrackConfig config = new FaceTrackConfig();
    private boolean initialized;

    public FaceDetector() {
    }

    /** Loads the (absent) model; there is no picture yet, so there is no result. */
    public FaceDetectionResult init(Context context, byte[] model) {
        Log.d(TAG, "init(" + context + ", " + (model == null ? "null" : model.length + " bytes") + ")");
        initialized = true;
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        Log.d(TAG, "release");
        initialized = false;
    }

    public FaceTrackConfig getConfig() {
        return config;
    }

    public void setConfig(FaceTrackConfig config) {
        this.config = config;
    }

    public FaceDetectionResult detect(Bitmap bitmap) {
        if (bitmap == null) {
            Log.d(TAG, "detect(null) -> null");
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int corner = pixels[0];

        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                if (differsClearly(pixels[row + x], corner)) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            Log.d(TAG, "detect(" + width + "x" + height + ") -> no face");
            return null;
        }

        Rect box = new Rect(left, top, right + 1, bottom + 1);
        float cx = (box.left + box.right) / 2f;
        float cy = (box.top + box.bottom) / 2f;
        float rx = box.width() * 0.4f;
        float ry = box.height() * 0.4f;
        float[] points = new float[LANDMARKS * 2];
        for (int i = 0; i < LANDMARKS; i++) {
            double angle = 2.0 * Math.PI * i / LANDMARKS;
            points[i * 2] = (float) (cx + rx * Math.cos(angle));
            points[i * 2 + 1] = (float) (cy + ry * Math.sin(angle));
        }
        FaceInfo face = new FaceInfo(0, box, points, 1.0f, 0f, 0f, 0f);
        Log.d(TAG, "detect(" + width + "x" + height + ") -> 1 face " + box.toShortString());
        return new FaceDetectionResult(new FaceInfo[]{face}, width, height);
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
