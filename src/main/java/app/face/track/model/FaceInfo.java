/*
 * Stores one detected face: its bounding box, head angles, score, a flat x,y array of landmarks,
 * and six extra points derived from those landmarks at construction. Through getX and getY, ids
 * below 106 read the landmark array and ids 106 to 111 read the extra array. Both arrays and the
 * Rect are returned directly, so FaceMapper rewrites them in place. The extra points are computed
 * only once and are afterwards moved together with the landmarks rather than recomputed.
 */
package app.face.track.model;

import android.graphics.PointF;
import android.graphics.Rect;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FaceInfo {
    private final int id;
    private final Rect rect;
    private final float pitch;
    private final float yaw;
    private final float roll;
    private final float[] points;
    private final float[] extraPoints;
    private final float score;

    static {
        // Creates a FaceInfoHelper that nothing keeps.
        new FaceInfoHelper(null);
    }

    public final int getId() {
        return this.id;
    }

    public final Rect getRect() {
        return this.rect;
    }

    public final float getPitch() {
        return this.pitch;
    }

    public final float getYaw() {
        return this.yaw;
    }

    public final float getRoll() {
        return this.roll;
    }

    public final float[] getPoints() {
        return this.points;
    }

    public final float[] getExtraPoints() {
        return this.extraPoints;
    }

    public final float getScore() {
        return this.score;
    }

    // Ids from 106 on address the computed extra points.
    public final float getX(int id) {
        // Example: getX(107) reads extraPoints[2], the x of p9.
        return id < 106 ? this.points[id * 2] : this.extraPoints[(id - 106) * 2];
    }

    public final float getY(int id) {
        return id < 106 ? this.points[id * 2 + 1] : this.extraPoints[(id - 106) * 2 + 1];
    }



    /**
     * Reads only ids below 106, so it can run before extraPoints is assigned.
     */
    private final float[] computeExtraPoints() {
        float scale = 3.0F;
        float dx = (this.getX(79) - this.getX(78));
        float dy = (this.getY(79) - this.getY(78));
        // The offset is three times the vector from landmark 78 to 79. Adding or subtracting 0.91
        // of it places each pair symmetrically about its base point.
        Pair<Float, Float> mouseOffset = new Pair<>((dx * scale), (dy * scale));

        // d, the distance from landmark 43 to 49, scales both reaches along the line from 46
        // towards 43: 1.59·d for p7 and 2.3·d for p10.
        float d = this.distance(this.getX(43), this.getY(43), this.getX(49), this.getY(49));
        float dScale7 = 1.59F * d;
        PointF p7 = this.extendPoint(this.getX(46), this.getY(46), this.getX(43), this.getY(43), dScale7);
        PointF p8 = new PointF(p7.x + 0.91F * mouseOffset.getFirst(), p7.y + 0.91F * mouseOffset.getSecond());
        PointF p9 = new PointF(p7.x - 0.91F * mouseOffset.getFirst(), p7.y - 0.91F * mouseOffset.getSecond());

        float scaleL = 2.3F;
        float dScaleL = scaleL * d;
        PointF p10 = this.extendPoint(this.getX(46), this.getY(46), this.getX(43), this.getY(43), dScaleL);
        PointF p11 = new PointF(p10.x + 0.91F * mouseOffset.getFirst(), p10.y + 0.91F * mouseOffset.getSecond());
        PointF p12 = new PointF(p10.x - 0.91F * mouseOffset.getFirst(), p10.y - 0.91F * mouseOffset.getSecond());
        PointF p13 = new PointF(this.getX(37), this.getY(37));
        PointF p14 = new PointF(this.getX(38), this.getY(38));
        PointF center = this.midpoint(p13, p14);
        // This order fixes extra ids 106 to 111; swapExtraPoints relies on p8/p9 and p11/p12 being
        // pairs 0/1 and 2/3.
        return new float[]{p8.x, p8.y, p9.x, p9.y, p11.x, p11.y, p12.x, p12.y, p10.x, p10.y, center.x, center.y};
    }

    private final float distance(float startX, float startY, float endX, float endY) {
        float dx = startX - endX;
        float dy = startY - endY;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    private final PointF extendPoint(float startX, float startY, float endX, float endY, float length) {
        float d = this.distance(startX, startY, endX, endY);
        // Steps length units from start towards end, passing beyond end when length exceeds their
        // distance. Example: start (0,0), end (10,0), length 15 gives (15,0). If start and end
        // coincide, d is 0 and the float division gives NaN.
        return new PointF(startX - length * ((startX - endX) / d), startY - length * ((startY - endY) / d));
    }

    private final PointF midpoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2F, (p1.y + p2.y) / 2F);
    }

    public FaceInfo(int id, Rect rect, float[] points, float score, float pitch, float yaw, float roll) {
        this.id = id;
        this.rect = rect;
        this.points = points;
        this.score = score;
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
        // Runs last because computeExtraPoints reads the points array through getX and getY.
        this.extraPoints = this.computeExtraPoints();
    }

    /**
     * Has no members besides its two constructors.
     */
    public static final class FaceInfoHelper {
        private FaceInfoHelper() {
        }

        public FaceInfoHelper(DefaultConstructorMarker marker) {
            this();
        }
    }
}
