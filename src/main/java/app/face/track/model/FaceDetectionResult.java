/*
 * Holds the faces found in one frame with that frame's width and height, and changes every face's
 * coordinates in place through FaceMapper. The hasFaces flag is set once in the constructor from
 * the array length, and mirrorAllFaces, transformFaces and getMainFace all return early when it is
 * false. getMainFace picks the face whose landmarks 74 and 77 lie farthest apart and caches its
 * index in selectedIndex. Later calls then return that same face even if the coordinates have
 * since been transformed.
 */
package app.face.track.model;

public final class FaceDetectionResult {

    private final int height;
    private final int width;
    private final FaceInfo[] faces;
    private final boolean hasFaces;
    /**
     * -1 means no face has been chosen yet; it is only ever set when there is more than one face.
     */
    private int selectedIndex;

    public final FaceInfo[] getFaces() {
        return faces;
    }
    
    public final void mirrorAllFaces() {
        if (!hasFaces) {
            return;
        } else {
            for (final FaceInfo faceInfo : faces) {
                // mirrorLandmarks and swapExtraPoints only trade paired indices; the coordinate
                // values themselves are not flipped here.
                FaceMapper.INSTANCE.mirrorLandmarks(faceInfo.getPoints());
                FaceMapper.INSTANCE.swapExtraPoints(faceInfo.getExtraPoints());
            }
        }
    
    }
    
    public FaceDetectionResult(FaceInfo[] faces, int width, int height) {
        this.faces = faces;
        this.width = width;
        this.height = height;
        this.hasFaces = this.faces.length != 0;
        this.selectedIndex = -1;
    }


    public final int getFaceCount() {
        return faces.length;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    // Picks the face with the largest distance between landmarks 74 and 77 and remembers the choice.
    public final FaceInfo getMainFace() {
        if (!this.hasFaces) {
            return null;
        }

        int i;
        if (this.faces.length == 1) {
            i = 0;
        } else {
            // Returning the cached index keeps the choice stable across calls.
            if (this.selectedIndex != -1) {
                return this.faces[this.selectedIndex];
            }

            // Squared lengths are compared, so no square root is needed. Example: squared spreads
            // 9, 25 and 16 pick index 1. Because maxSize starts at 0 and the test is strict, index
            // 0 wins if every spread is 0.
            float maxSize = 0.0F;
            int index = 0;
            int faceIndex = 0;

            for(FaceInfo faceInfo : this.faces) {
                float dx = faceInfo.getX(74) - faceInfo.getX(77);
                float dy = faceInfo.getY(74) - faceInfo.getY(77);
                float dd = dx * dx + dy * dy;
                if (dd > maxSize) {
                    index = faceIndex;
                    maxSize = dd;
                }

                ++faceIndex;
            }

            this.selectedIndex = index;
            i = index;
        }

        return this.faces[i];
    }

    // Bit 4 of mask falls back to this result's width, bit 8 to its height.
    public static /* synthetic */ void transformFaces$default(FaceDetectionResult result, int degrees, boolean mirror, int width, int height, int mask, Object marker) {
        // Example: mask 12 sets both bits, so both the width and height arguments are replaced by
        // this result's own size.
        if ((mask & 4) != 0) {
            width = result.width;
        }

        if ((mask & 8) != 0) {
            height = result.height;
        }

        result.transformFaces(degrees, mirror, width, height);
    }

    /**
     * Only the faces change; this result's width and height fields stay as they were.
     */
    public final void transformFaces(int degrees, boolean mirror, int width, int height) {
        if (!this.hasFaces) {
            return;
        }

        for (FaceInfo face : this.faces) {
            FaceMapper.INSTANCE.transformFace(face, width, height, degrees, mirror);
        }

    }
}
