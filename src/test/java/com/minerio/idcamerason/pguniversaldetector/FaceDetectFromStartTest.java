/*
 * Sends detectFace over the pg_universal_detector channel with a generated picture. It checks that
 * the answer comes later on the main thread and describes one face as a rect, an image size and
 * 106 feature points in brace-formatted strings. A blank picture must answer an error, and the
 * detector must be initialised only once across both calls. releaseDetector and ShadowLog.clear
 * run first so that the init count starts from zero in this test.
 */
package com.minerio.idcamerason.pguniversaldetector;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectFromStartTest {

    /** A 120x160 light picture; with a face, a dark box from (30, 40) to (90, 120). */
    public static byte[] picture(boolean face) {
        Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(230, 230, 220));
        // The dark box spans x 30 to 89 and y 40 to 119, i.e. 60 by 80 pixels, which the answer's
        // faceRect must match.
        for (int y = 40; face && y < 120; y++) for (int x = 30; x < 90; x++) b.setPixel(x, y, Color.rgb(60, 40, 30));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void detectFaceAnswersTheMainFaceOnTheUiThreadAfterOneSetUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UniversalDetectorPlugin.UniversalDetectorCompanion.releaseDetector();
        ShadowLog.clear();
        final Object[] got = new Object[2];
        // A raw MethodChannel.Result records the value and the calling thread, so the test can
        // check where the answer was delivered.
        activity.getMessenger().send("pg_universal_detector", new MethodCall("detectFace", picture(true)), new MethodChannel.Result() {
            public void success(Object r) { got[0] = r; got[1] = Thread.currentThread(); }
            public void error(String c, String m, Object d) { }
            public void notImplemented() { }
        });
        // Nothing is answered synchronously: detection runs off the call and posts its answer
        // back.
        assertTrue("answered inside the call", got[0] == null);
        ChannelConsole.idleUntil(() -> got[0] != null, ChannelConsole.TIMEOUT_MS);
        assertSame(Looper.getMainLooper().getThread(), got[1]);
        List<?> faces = (List<?>) got[0];
        assertEquals(1, faces.size());
        Map<?, ?> face = (Map<?, ?>) faces.get(0);
        // faceRect is written as {{x, y}, {width, height}}.
        assertEquals("{{30, 40}, {60, 80}}", face.get("faceRect"));
        assertEquals("{120, 160}", face.get("imageSize"));
        List<?> points = (List<?>) face.get("allFeaturePoints");
        assertEquals(106, points.size());
        assertEquals("{84.0, 80.0}", points.get(0)); // the stand-in's landmark 0: (cx + 0.4 w, cy)

        ChannelConsole.Answer blank = ChannelConsole.call(activity, "pg_universal_detector", "detectFace", picture(false));
        assertTrue(blank.toString(), blank.isError());
        assertEquals("pg_universal_detector", blank.errorCode());
        assertEquals("detectFace no faces", blank.errorMessage());

        // Counting init( log lines from the FaceDetector tag across both calls proves that the
        // second detection reused the detector already set up.
        long inits = ShadowLog.getLogsForTag("FaceDetector").stream().filter(l -> l.msg.startsWith("init(")).count();
        assertEquals(1, inits);
    }
}
