/*
 * Checks how face detection results become the face data the engine reads. The first test runs the
 * detector through the activity's channel, then asks the edit callback handler for the data of a
 * 120x160 frame and compares each landmark with the detector's own points. It also requires that a
 * later failed detection leaves the engine with no faces and no commands. The second test calls
 * NativeFacesKt.toNativeFacesData directly on a hand-built result to check scaling, face order and
 * angle offsets.
 */
package com.renbenix.pg_unity_view;

import static org.junit.Assert.*;

import android.graphics.Rect;

import app.face.track.model.FaceDetectionResult;
import app.face.track.model.FaceInfo;
import com.minerio.idcamerason.pguniversaldetector.FaceDetectFromStartTest;
import com.minerio.idcamerason.pguniversaldetector.UniversalDetectorPlugin;
import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import us.renbenix.u3dengine.api.NativeFacesData;
import us.renbenix.u3dengine.edit.UnityEditCaller;

@RunWith(RobolectricTestRunner.class)
public class FaceDataToEngineTest {
    /**
     * A quarter turn in radians; the expected roll values are offset by multiples of it.
     */
    private static final float HALF_PI = (float) (Math.PI / 2);

    @Test
    public void engineGetsTheLastDetectionFlippedAndNormalisedOrNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ChannelConsole.call(activity, "pg_universal_detector", "detectFace", FaceDetectFromStartTest.picture(true)).isSuccess());
        // The first face's landmarks are copied before the engine asks for them and serve as the
        // reference for every point check below.
        float[] before = UniversalDetectorPlugin.UniversalDetectorCompanion.getDetectionResult().getFaces()[0].getPoints().clone();
        // Clears the recorded commands so that only those sent during editUpdateFaceData are
        // inspected.
        UnityEditCaller.reset();

        // The frame is 120 wide and 160 high; the expected coordinates below divide by these two
        // numbers.
        NativeFacesData data = UnityEditCallbackHandler.getInstance().editUpdateFaceData(120, 160, 0);
        assertEquals(1, data.getFaceCount());
        float[] p = data.getPointsPtr();
        // One face of 106 landmarks gives 212 floats as x, y pairs.
        assertEquals(212, p.length);
        for (int k = 0; k < 106; k++) { // turned 180 and mirrored = upside down, each landmark keeps its number
            assertEquals("x" + k, before[2 * k] / 120, p[2 * k], 1e-5f);
            // y is measured from the bottom and normalised, so a detector point at y = 40 is
            // expected as (160 - 40) / 160 = 0.75.
            assertEquals("y" + k, (160 - before[2 * k + 1]) / 160, p[2 * k + 1], 1e-5f);
        }
        assertEquals(0f, data.getFace1().getPitch(), 0f); // the stand-in's pitch 0, not its score 1
        assertEquals(-HALF_PI, data.getFace1().getRoll(), 1e-5f);
        assertTrue(UnityEditCaller.sent().toString(), UnityEditCaller.sent().contains("setAutoDeformationFaceIndex(0)"));

        // After this failed detection the engine must get zero faces, null points and no
        // setAutoDeformationFaceIndex command, so the earlier success is not reused.
        assertTrue(ChannelConsole.call(activity, "pg_universal_detector", "detectFace", FaceDetectFromStartTest.picture(false)).isError());
        UnityEditCaller.reset();
        NativeFacesData none = UnityEditCallbackHandler.getInstance().editUpdateFaceData(120, 160, 0);
        assertEquals(0, none.getFaceCount());
        assertNull(none.getPointsPtr());
        assertTrue(UnityEditCaller.sent().isEmpty());
    }

    /**
     * Builds a face whose first landmark is (x0, y0) and whose other points are zero; the last
     * three floats come back as pitch, yaw and roll (0.1, 0.2, 0.3) in the second test.
     */
    private static FaceInfo face(int id, float x0, float y0) {
        float[] points = new float[212];
        points[0] = x0;
        points[1] = y0;
        return new FaceInfo(id, new Rect(), points, 0.9f, 0.1f, 0.2f, 0.3f);
    }

    @Test
    public void landscapeSwapsTheScaleAndThreeFacesFillThreeItems() {
        FaceInfo[] faces = {face(7, 50, 25), face(8, 0, 0), face(9, 0, 0)};
        FaceDetectionResult result = new FaceDetectionResult(faces, 200, 100);
        NativeFacesData back = NativeFacesKt.toNativeFacesData(result, false, false);
        assertEquals(3 * 212, back.getPointsPtr().length);
        // The scales are swapped for this 200x100 result: x 50 is divided by 100 and gives 0.5,
        // and y 25 is divided by 200 and gives 0.125.
        assertEquals(0.5f, back.getPointsPtr()[0], 0f);
        assertEquals(0.125f, back.getPointsPtr()[1], 0f);
        assertEquals(7, back.getFace1().getFaceID());
        assertEquals(8, back.getFace2().getFaceID());
        assertEquals(9, back.getFace3().getFaceID());
        assertEquals(0.1f, back.getFace3().getPitch(), 0f);
        assertEquals(0.2f, back.getFace3().getYaw(), 0f);
        // With both flags false, roll gets 3 * HALF_PI added: 0.3 + 4.712... ≈ 5.012.
        assertEquals(0.3f + 3 * HALF_PI, back.getFace3().getRoll(), 1e-5f);
        // With both flags true, the sign of yaw flips from 0.2 to -0.2.
        assertEquals(-0.2f, NativeFacesKt.toNativeFacesData(result, true, true).getFace3().getYaw(), 0f);
    }
}
