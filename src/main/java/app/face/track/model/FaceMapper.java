/*
 * Singleton of stateless helpers that map a face's landmarks, extra points and bounding box into a
 * rotated and optionally mirrored frame. transformFace builds one Matrix from the rotation and
 * mirror flag, maps both point arrays and the rectangle in place, and when mirroring also swaps
 * paired indices through mirrorLandmarks and swapExtraPoints.
 */
package app.face.track.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public final class FaceMapper {
    public static final FaceMapper INSTANCE = new FaceMapper();

    private FaceMapper() {
    }

    private final Matrix buildMatrix(int width, int height, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.reset();

        // Each rotation is followed by a shift that brings coordinates back to non-negative
        // values. Example for 90 with height 480: (10,20) rotates to (-20,10), then shifts to
        // (460,10). Any other remainder, including negative ones such as -90, leaves the rotation
        // as identity.
        switch(degrees % 360) {
            case 90:
                matrix.postRotate(90.0F);
                matrix.postTranslate(height, 0.0F);
                break;
            case 180:
                matrix.postRotate(180.0F);
                matrix.postTranslate(width, height);
                break;
            case 270:
                matrix.postRotate(270.0F);
                matrix.postTranslate(0.0F, width);
        }

        // Scaling x by -1 makes it negative; the shift is by the rotated frame's width, which is
        // the height for 90 and 270.
        if (mirror) {
            matrix.postScale(-1.0F, 1.0F);
            switch(degrees) {
                case 0:
                case 180:
                    matrix.postTranslate(width, 0.0F);
                    break;
                case 90:
                case 270:
                    matrix.postTranslate(height, 0.0F);
            }
        }

        return matrix;
    }

    /**
     * Indices count points, not floats, so point i occupies slots 2i and 2i+1.
     */
    private final void swapPoints(float[] points, int i, int j) {
        float x = points[i * 2];
        float y = points[i * 2 + 1];
        points[i * 2] = points[j * 2];
        points[i * 2 + 1] = points[j * 2 + 1];
        points[j * 2] = x;
        points[j * 2 + 1] = y;
    }

    public final void mirrorLandmarks(float[] points) {
        int i = 0;

        int j;
        // The three loops pair 0–15 with 32–17, 33–37 with 42–38 and 64–67 with 71–68. The fixed
        // swaps then follow, and no index appears twice, so running this method twice restores the
        // original order.
        for(j = 32; i <= 15; --j) {
            this.swapPoints(points, i, j);
            ++i;
        }

        i = 33;

        for(j = 42; i <= 37; --j) {
            this.swapPoints(points, i, j);
            ++i;
        }

        i = 64;

        for(j = 71; i <= 67; --j) {
            this.swapPoints(points, i, j);
            ++i;
        }

        this.swapPoints(points, 52, 61);
        this.swapPoints(points, 53, 60);
        this.swapPoints(points, 72, 75);
        this.swapPoints(points, 54, 59);
        this.swapPoints(points, 55, 58);
        this.swapPoints(points, 56, 63);
        this.swapPoints(points, 73, 76);
        this.swapPoints(points, 57, 62);
        this.swapPoints(points, 78, 79);
        this.swapPoints(points, 104, 105);
        this.swapPoints(points, 74, 77);
        this.swapPoints(points, 80, 81);
        this.swapPoints(points, 82, 83);
        this.swapPoints(points, 47, 51);
        this.swapPoints(points, 48, 50);
        this.swapPoints(points, 84, 90);
        this.swapPoints(points, 85, 89);
        this.swapPoints(points, 86, 88);
        this.swapPoints(points, 96, 100);
        this.swapPoints(points, 97, 99);
        this.swapPoints(points, 103, 101);
        this.swapPoints(points, 95, 91);
        this.swapPoints(points, 94, 92);
    }

    public final void transformFace(FaceInfo faceInfo, int width, int height, int degrees, boolean mirror) {
        Matrix faceMatrix = this.buildMatrix(width, height, degrees, mirror);
        faceMatrix.mapPoints(faceInfo.getPoints());
        faceMatrix.mapPoints(faceInfo.getExtraPoints());

        // mapRect stores the bounds of the mapped corners, so left stays below right after a flip.
        // The (int) casts truncate towards zero.
        RectF faceRect = new RectF(faceInfo.getRect());
        faceMatrix.mapRect(faceRect);

        faceInfo.getRect().set((int)faceRect.left, (int)faceRect.top, (int)faceRect.right, (int)faceRect.bottom);
        if (mirror) {
            this.mirrorLandmarks(faceInfo.getPoints());
            this.swapExtraPoints(faceInfo.getExtraPoints());
        }

    }

    public final void swapExtraPoints(float[] points) {
        // Swaps p12 with p11 and p9 with p8; p10 and the centre point at indices 4 and 5 keep
        // their places.
        this.swapPoints(points, 3, 2);
        this.swapPoints(points, 1, 0);
    }

}
