/*
 * Checks face-landmark geometry: how FaceDetectionResult turns and mirrors each face's 106
 * landmarks and its rect inside a frame, how FaceMapper pairs left and right landmarks, which face
 * counts as main, and the six extra points read past index 105. The face helper builds a FaceInfo
 * from (id, x, y) triples over an otherwise zero array, so each test sets only the landmarks it
 * reads. Transforms change the FaceInfo itself, which is why the tests keep a reference and read
 * it after the call.
 */
package app.face.track.model;

import static org.junit.Assert.*;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceModelTest {

    /**
     * Packs triples (landmark id, x, y) into a 212-float array, two floats per landmark for 106
     * landmarks; e.g. (16, 10, 20) writes points[32] = 10 and points[33] = 20. Landmarks not
     * listed stay at (0, 0).
     */
    private static FaceInfo face(Rect rect, float... idXY) {
        float[] points = new float[212];
        for (int i = 0; i < idXY.length; i += 3) {
            points[(int) idXY[i] * 2] = idXY[i + 1];
            points[(int) idXY[i] * 2 + 1] = idXY[i + 2];
        }
        return new FaceInfo(0, rect, points, 1f, 0f, 0f, 0f);
    }

    @Test
    public void transformFacesTurnsAndMirrorsPointsAndRectWithinTheFrame() {
        // frame 100x200; point (10, 20) and rect (10, 20, 30, 60): degrees, mirror, point x, y, rect l, t, r, b
        int[][] cases = {
            {0, 0, 10, 20, 10, 20, 30, 60}, {0, 1, 90, 20, 70, 20, 90, 60},
            {90, 0, 180, 10, 140, 10, 180, 30}, {90, 1, 20, 10, 20, 10, 60, 30},
            {180, 0, 90, 180, 70, 140, 90, 180}, {180, 1, 10, 180, 10, 140, 30, 180},
            {270, 0, 20, 90, 20, 70, 60, 90}, {270, 1, 180, 90, 140, 70, 180, 90}};
        // Each case builds a new face, because the previous transform already moved the old one's
        // points and rect.
        for (int[] c : cases) {
            // point 16 stays point 16; point 32 becomes point 0 when mirrored
            FaceInfo f = face(new Rect(10, 20, 30, 60), 16, 10, 20, 32, 10, 20);
            new FaceDetectionResult(new FaceInfo[]{f}, 100, 200).transformFaces(c[0], c[1] == 1, 100, 200);
            String at = Arrays.toString(c);
            // Unmirrored, landmarks 16 and 32 both sit at (10, 20) and both are checked; mirrored,
            // point 32's value moves to slot 0, so slot 0 is read instead. E.g. case {0, 1}: x
            // becomes 100 - 10 = 90 and y stays 20.
            for (int id : new int[]{16, c[1] == 1 ? 0 : 32}) {
                assertEquals(at, c[2], f.getX(id), 1e-3f);
                assertEquals(at, c[3], f.getY(id), 1e-3f);
            }
            // Rect corners must stay ordered after mirroring: (10, 20, 30, 60) in width 100 gives
            // left 100 - 30 = 70 and right 100 - 10 = 90.
            assertEquals(at, new Rect(c[4], c[5], c[6], c[7]), f.getRect());
        }
    }

    @Test
    public void mirrorLandmarksSwapsLeftAndRightAndTwiceIsTheIdentity() {
        // Point i holds (i, -i), so after mirroring each slot's x names the landmark that moved
        // there and its y must still be the negative of that.
        float[] points = new float[212];
        for (int i = 0; i < 106; i++) {
            points[2 * i] = i;
            points[2 * i + 1] = -i;
        }
        float[] original = points.clone();
        FaceMapper.INSTANCE.mirrorLandmarks(points);
        List<Integer> kept = new ArrayList<>();
        for (int i = 0; i < 106; i++) {
            int j = (int) points[2 * i];
            assertEquals(-j, points[2 * i + 1], 0f);
            // Finding i at the partner's slot proves the mapping is a set of pair swaps, each
            // landmark with exactly one partner.
            assertEquals("partner of " + i, i, (int) points[2 * j]); // each point has one partner
            if (i == j) kept.add(i);
        }
        // These ten landmarks map to themselves; any change to the pair table shows up here.
        assertEquals(Arrays.asList(16, 43, 44, 45, 46, 49, 87, 93, 98, 102), kept);
        assertEquals(32, (int) points[0]);
        // Because every move is a pair swap, a second mirror must restore the array exactly.
        FaceMapper.INSTANCE.mirrorLandmarks(points);
        assertArrayEquals(original, points, 0f);
    }

    @Test
    public void mainFaceHasTheWidest74To77AndIsKept() {
        // Width is the distance between landmarks 74 and 77: narrow 10, widest 30 (along y, so not
        // just the x span), middle 20.
        FaceInfo narrow = face(new Rect(), 74, 0, 0, 77, 10, 0);
        FaceInfo widest = face(new Rect(), 74, 0, 0, 77, 0, 30);
        FaceInfo middle = face(new Rect(), 74, 5, 5, 77, 25, 5);
        FaceDetectionResult result = new FaceDetectionResult(new FaceInfo[]{narrow, widest, middle}, 100, 100);
        assertSame(widest, result.getMainFace());
        // Stretching middle's landmark 77 to x = 500 after the first call still returns widest, so
        // the main face chosen first is kept rather than recomputed.
        middle.getPoints()[77 * 2] = 500;
        assertSame(widest, result.getMainFace());
    }

    @Test
    public void extraPointsFollowTheNoseLineAndSwapWhenMirrored() {
        FaceInfo f = face(new Rect(), 43, 50, 40, 46, 50, 60, 49, 50, 50, 78, 40, 70, 79, 60, 70, 37, 30, 20, 38, 70, 20);
        // on the ray from 46 toward 43: 1.59 and 2.3 times |43-49| = 10; sideways 0.91 * 3 * (79 - 78)
        float[][] expected = {{104.6f, 44.1f}, {-4.6f, 44.1f}, {104.6f, 37f}, {-4.6f, 37f}, {50f, 37f}, {50f, 20f}};
        // Traced: sideways 0.91 * 3 * 20 = 54.6 from x 50 gives 104.6 and -4.6; along the ray from
        // y 60, 60 - 1.59 * 10 = 44.1 and 60 - 2.3 * 10 = 37.
        for (int i = 0; i < 6; i++) {
            assertEquals("x" + (106 + i), expected[i][0], f.getX(106 + i), 1e-3f);
            assertEquals("y" + (106 + i), expected[i][1], f.getY(106 + i), 1e-3f);
        }
        // Mirroring in width 100 maps 104.6 to -4.6 and back, so 106 and 109 now hold the opposite
        // sides.
        new FaceDetectionResult(new FaceInfo[]{f}, 100, 100).mirrorAllFaces();
        assertEquals(-4.6f, f.getX(106), 1e-3f);
        assertEquals(104.6f, f.getX(109), 1e-3f);
        // turned and mirrored with the landmarks: (x, y) goes to (y, x) in a 100 x 100 frame, 106 and 107 swap
        new FaceDetectionResult(new FaceInfo[]{f}, 100, 100).transformFaces(90, true, 100, 100);
        assertEquals(44.1f, f.getX(107), 1e-3f);
        assertEquals(-4.6f, f.getY(107), 1e-3f);
    }
}
