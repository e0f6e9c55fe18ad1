/*
 * Drives the Unity platform view through its method channel as the Flutter side would. Each test
 * checks the command strings the engine receives, as recorded by UnityEditCaller, along with the
 * answers sent back and the values stored in MakeupSettings. setUp clears the recorded commands
 * and resets the shared settings, starts the activity, creates view 0 and waits until UnityManager
 * reports a loaded player. Most tests then call pg_unity_view_0 through ok() and compare
 * UnityEditCaller.sent() with exact strings. The helpers at the end build argument maps and test
 * pictures, pick commands out of the record and control the memory size the view reads.
 */
package com.selnozo.timeduck;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renbenix.pg_unity_view.StyleMakeupLoader;
import com.renbenix.pg_unity_view.StyleMakeupLoader.MakeupSettings;
import com.renbenix.pg_unity_view.UnityEditCallbackHandler;
import com.renbenix.pg_unity_view.UnityPlatformView;
import com.renbenix.pg_unity_view.UnityView;
import com.renbenix.pg_unity_view.magnifier.MagnifierRenderer;
import com.renbenix.pg_unity_view.unity.UnityManager;
import com.unity3d.player.UnityPlayer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.view.TextureRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import us.renbenix.u3dengine.edit.UnityEditCallback;
import us.renbenix.u3dengine.edit.UnityEditCaller;

@RunWith(RobolectricTestRunner.class)
public class UnityPlatformViewTest {
    /**
     * Bytes in one GiB, used to build the total-memory values passed to setMemory.
     */
    private static final long GIB = 1024L * 1024 * 1024;
    /**
     * Background colour of the test picture that png() draws the face oval on.
     */
    private static final int FACE_BG = 0xFF3060C0;
    private MainActivity activity;
    private UnityPlatformView view;
    /**
     * A single shared instance, so values set in one test stay visible in the next unless setUp
     * sets them again.
     */
    private final MakeupSettings settings = MakeupSettings.instance;

    @Before
    public void setUp() {
        // Clears the previous test's commands, so index 0 of sent() is this test's first command.
        UnityEditCaller.reset();
        // Process-wide values that the bodies read and no call below sets.
        settings.setDarkCircles(0.2f);
        settings.setNasolabialFolds(0.1f);
        settings.setBrightEyes(0.6f);
        settings.setLevel(0);
        settings.setBackgroundGradient("1,ffffff,3060c0");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = createView(0);
        // The player loads asynchronously; waitUntil keeps running the main looper until loading
        // is done, so every test starts with a loaded player.
        waitUntil(UnityManager.INSTANCE::isLoaded);
    }

    @Test
    public void buildingTheViewInitialisesOrReusesThePlayerExtractsMakeupAndRegistersTheHandler() {
        // Building a view registers the handler as the engine's callback implementation.
        assertSame(UnityEditCallbackHandler.getInstance(), UnityEditCallback.getImpl());
        // Building a view also extracts the makeup folders into the cache directory, each with its
        // own index.json.
        assertTrue(new File(activity.getCacheDir(), "makeup/default/makeup_default5/index.json").isFile());

        // With the player destroyed, the next view starts without one; the loaded player is
        // attached only once loading finishes, with that view as its parent.
        UnityManager.INSTANCE.destroyPlayer();
        UnityView first = (UnityView) createView(1).getView();
        assertNull(first.getUnityPlayer());
        waitUntil(UnityManager.INSTANCE::isLoaded);
        UnityPlayer player = UnityManager.INSTANCE.getLoadedPlayer();
        assertSame(player, first.getUnityPlayer());
        assertSame(first, player.getParent());

        // Disposing a view pauses the player rather than dropping it, so view 2 gets the same
        // player, now parented to it and resumed.
        assertEquals(true, ChannelConsole.call(activity, "pg_unity_view_1", "dispose", null).value());
        assertTrue(UnityManager.INSTANCE.isPaused());
        UnityView next = (UnityView) createView(2).getView();
        assertSame(player, next.getUnityPlayer());
        assertSame(next, player.getParent());
        assertFalse(UnityManager.INSTANCE.isPaused());
    }

    @Test
    public void lifecycleMethodsAnswerAndReachThePlayer() {
        // ok() fails the test unless the channel answers with success, so each line checks both
        // the answer and that the call was accepted.
        assertEquals(0, ok("create", null));
        assertEquals(true, ok("createUnity", null));
        assertEquals(true, ok("isReady", null));
        assertEquals(true, ok("pause", null));
        // The latest UnityPlayer log line is taken as evidence that the call reached the player.
        assertEquals("pause", lastPlayerLog());
        assertTrue(UnityManager.INSTANCE.isPaused());
        assertEquals(true, ok("resume", null));
        assertEquals("resume", lastPlayerLog());
        assertFalse(UnityManager.INSTANCE.isPaused());
        assertEquals(true, ok("quit", null));
        assertEquals("quit", lastPlayerLog());
        assertEquals(true, ok("sendMessage", map("gameObject", "Main", "methodName", "Ping", "message", "hi")));
        assertEquals("UnitySendMessage(Main, Ping, hi)", lastPlayerLog());
        assertEquals(true, ok("dispose", null));
        // Of all the calls above, only dispose sends an edit command, and it leaves the player
        // hidden and paused.
        assertEquals(Arrays.asList("editEngineExit()"), UnityEditCaller.sent());
        assertFalse(UnityManager.INSTANCE.isShown());
        assertTrue(UnityManager.INSTANCE.isPaused());
    }

    @Test
    public void setImageAnswersOnlyOnceTheEngineIsPreparedWithPictureFacesAndMask() {
        setMemory(4 * GIB);
        // The answer is built and sent by hand rather than through ok(), because setImage replies
        // later; isAnswered being false right after send shows the reply is not synchronous.
        ChannelConsole.Answer answer = new ChannelConsole.Answer("pg_unity_view_0", "setImage");
        activity.getMessenger().send("pg_unity_view_0", new MethodCall("setImage", map("inputData", png(FACE_BG, true),
                "color1", "ffffff", "color2", "000000", "gradient", 2)), answer);
        assertFalse(answer.isAnswered());
        // The first two commands are editEngineLaunch and then the source texture: width 120,
        // height 160 and the path of a file written to the external cache.
        String source = group("setEditSourceTexture\\(0,120,160,(.+)\\)", UnityEditCaller.sent().get(1));
        assertEquals("editEngineLaunch()", UnityEditCaller.sent().get(0));
        assertTrue(source.startsWith(activity.getExternalCacheDir().getPath()));
        assertEquals(120, BitmapFactory.decodeFile(source).getWidth());

        // Keeps running the main looper until the delayed answer arrives; after that, face
        // detection has run and the mask has been sent.
        waitUntil(answer::isAnswered);
        assertEquals(true, answer.value());
        assertTrue(UnityEditCaller.sent().contains("setAutoDeformationFaceIndex(0)"));
        assertEquals(1, UnityEditCallback.getImpl().editUpdateFaceData(120, 160, 0).getFaceCount());
        // 7.5 % of the shorter side, 120, with 4 GiB of memory; the masking library's mask.
        Bitmap mask = BitmapFactory.decodeFile(group("setBackgroundMaskTexture\\((.+),120,160,9\\)", last("setBackgroundMask")));
        // The point (60, 70) lies inside the oval drawn from (30, 30) to (90, 110), so the mask is
        // bright there and dark in the corner.
        assertTrue(Color.red(mask.getPixel(60, 70)) > 200);
        assertTrue(Color.red(mask.getPixel(2, 2)) < 50);
        // The gradient arguments are stored as "gradient,color1,color2".
        assertEquals("2,ffffff,000000", settings.getBackgroundGradient());
    }

    @Test
    public void maskLevelFollowsTheMemoryRuleAndMaskDataIsUsedWhenGiven() {
        // Each row gives a total memory size and the mask level expected as the last argument of
        // setBackgroundMaskTexture.
        long[][] cases = {{(long) (2.9 * GIB), 0}, {(long) (3.8 * GIB), 20}, {5 * GIB, 9}};
        for (long[] c : cases) {
            setMemory(c[0]);
            // Here maskData is a plain grey picture, and the centre of the mask texture must be
            // that grey within 8 levels; this shows the given mask is sent instead of one computed
            // from the picture.
            assertEquals(true, ok("setImage", map("inputData", png(FACE_BG, true), "maskData", png(Color.GRAY, false),
                    "color1", "ffffff", "color2", "3060c0", "gradient", 1)));
            // last() takes the newest setBackgroundMask command, because each round of the loop
            // adds one.
            String maskPath = group("setBackgroundMaskTexture\\((.+),120,160," + c[1] + "\\)", last("setBackgroundMask"));
            assertEquals(Color.red(Color.GRAY), Color.red(BitmapFactory.decodeFile(maskPath).getPixel(60, 70)), 8);
        }
    }

    @Test
    public void slidersStoreLevelOverHundredAndSendTypeIdLevelAndEnd() {
        // Each row holds the channel method, the type and name expected in setStrengthWithMode,
        // and the getter of the stored value.
        Object[][] sliders = {
                {"liangyan", "2,liangyan", (Supplier<Float>) settings::getBrightEyes},
                {"skinStrength", "2,mopi", (Supplier<Float>) settings::getSkinSmoothing},
                {"yinying", "2,yinying", (Supplier<Float>) settings::getShadow},
                {"heiyanquan", "2,heiyanquan", (Supplier<Float>) settings::getDarkCircles},
                {"falingwen", "2,falingwen", (Supplier<Float>) settings::getNasolabialFolds},
                {"whiteFace", "2,meibai", (Supplier<Float>) settings::getWhitening},
                {"xiaolian", "4,xiaolian", (Supplier<Float>) settings::getVFace},
                {"thinFace", "4,shouxiae", (Supplier<Float>) settings::getFaceSlim},
                {"fajixian", "4,fajixian", (Supplier<Float>) settings::getHairline},
        };
        boolean end = false;
        for (Object[] s : sliders) {
            // end alternates between true and false, so both bEnd values are checked; the first
            // slider sends end true and expects a trailing 1.
            end = !end;
            UnityEditCaller.reset();
            // A level of 70.0 arrives as a percent and is stored and sent as 0.7.
            assertEquals(true, ok((String) s[0], map("level", 70.0, "bEnd", end)));
            assertEquals(Arrays.asList("setStrengthWithMode(" + s[1] + ",0.7," + (end ? 1 : 0) + ")"), UnityEditCaller.sent());
            @SuppressWarnings("unchecked") Supplier<Float> stored = (Supplier<Float>) s[2];
            assertEquals((String) s[0], 0.7f, stored.get(), 1e-6f);
        }
        UnityEditCaller.reset();
        // qudou answers with success but sends no command.
        assertEquals(true, ok("qudou", map("level", 70.0, "bEnd", true)));
        assertEquals(0, UnityEditCaller.sent().size());
    }

    @Test
    public void paintStepsAnswerTheEnginesStepStateOnceAndSendTheBrushStrings() {
        // The answered texture id is kept so that the release after paintCommit can be checked at
        // the end.
        int texture = (Integer) ok("initMagnifier", map("vWidth", 200.0, "vHeight", 100.0, "tWidth", 400.0, "tHeight", 200.0));
        assertEquals(steps(false, false), ok("enterPaintMode", map("mode", "1", "isEnterMode", "1")));
        // An "update" action answers null; only "end" answers with the step state, and after one
        // stroke only previousEnable is true.
        assertNull(ok("paintUpdate", map("x", 10.0, "y", 20.0, "action", "update")));
        assertEquals(steps(true, false), ok("paintUpdate", map("x", 12.0, "y", 22.0, "action", "end")));
        // Undo moves the single stroke to the redo side; redo moves it back.
        assertEquals(steps(false, true), ok("undo", null));
        assertEquals(steps(true, false), ok("redo", null));
        assertEquals(steps(false, false), ok("paintReset", null));
        assertEquals(true, ok("paintCanvasScale", map("x", 10.0, "y", 5.0, "scale", 1.5, "minScale", 1.0,
                "maxScale", 3.0, "action", "end", "reset", true)));
        assertNull(ok("setEraserSize", map("value", 20.0)));
        assertNull(ok("setPaintSize", map("value", 12.0)));
        assertNull(ok("showOriginal", map("isShow", true)));
        // Two step reports follow (mask reset, brush mode); the second must find no pending answer.
        assertEquals(steps(false, false), ok("paintCommit", map("bOk", true)));
        // Runs pending main-looper work before checking that the magnifier texture was released
        // after the commit.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getTextures().entry(texture).isReleased());
        // Action "end" appears as 2 in both the brush and canvas-scale strings; the eraser size
        // goes to brush 2 and the paint size to brush 1.
        assertTrue(UnityEditCaller.sent().containsAll(Arrays.asList("onBrushTouchPositionChanged(12.0,22.0,2)",
                "onCanvasScaleTransformWithTouchChange(10.0,5.0,1.5,1.0,3.0,2,1,1)", "setBrushSize(2,20.0)",
                "setBrushSize(1,12.0)", "showOriginalTexture(true)", "resetBrushMaskToNormalState(1)")));
    }

    @Test
    public void initMagnifierAnswersANewTextureAndTheEnginesReportsReachTheRenderer() throws Exception {
        int id = (Integer) ok("initMagnifier", map("vWidth", 200.0, "vHeight", 100.0, "tWidth", 400.0, "tHeight", 200.0));
        shadowOf(getMainLooper()).idle();
        TextureRegistry.SurfaceTextureEntry entry = activity.getTextures().entry(id);
        assertFalse(entry.isReleased());
        // The view size is sent as whole numbers (200, 100) and the texture size as floats (400.0,
        // 200.0).
        assertEquals(Arrays.asList("requestMagnifierTexture(200, 100, 400.0, 200.0)"), UnityEditCaller.sent());
        // Reads the view's private magnifierRenderer field by reflection to check that it uses the
        // registered entry's SurfaceTexture.
        Field field = UnityPlatformView.class.getDeclaredField("magnifierRenderer");
        field.setAccessible(true);
        MagnifierRenderer renderer = (MagnifierRenderer) field.get(view);
        assertSame(entry.surfaceTexture(), renderer.getSurfaceTexture());
        // Expected renderer values: texture id 1, size 200x100 taken from vWidth and vHeight, one
        // render request and one render.
        assertEquals(Arrays.asList(1, 200, 100, 1, 1), Arrays.asList(renderer.getTextureId(), renderer.getWidth(),
                renderer.getHeight(), renderer.getRenderRequestCount(), renderer.getRenderCount()));
    }

    @Test
    public void stickerStringCarriesPathPositionExposureScaleAndLevel() throws Exception {
        // The sticker is a real red PNG written to the cache directory.
        String path = stickerFile();
        assertEquals(true, ok("changeClothe", map("path", path, "x", 0.5, "y", 0.4, "scale", 1.2, "action", "end")));
        assertEquals(true, ok("clotheGestureUpdate", map("x", 0.6, "y", 0.3, "scale", 1.1, "action", "update")));
        assertEquals(true, ok("changeClothe", map("path", "none")));
        // Each sticker string is path, x, y, 0.0, scale and action code ("end" 2, "update" 1); the
        // path "none" sends only cancelSticker().
        assertEquals(Arrays.asList("updateStickerTransformation(" + path + ",0.5,0.4,0.0,1.2,2)",
                "updateStickerTransformation(" + path + ",0.6,0.3,0.0,1.1,1)", "cancelSticker()"), UnityEditCaller.sent());
    }

    @Test
    public void makeupSendsTheStyleStringOfTheChosenFolderOrItsStrength() {
        // The resPath default5 resolves to makeup/default/makeup_default5 under the cache
        // directory.
        String dir = activity.getCacheDir() + "/makeup/default/makeup_default5";
        assertEquals(true, ok("makeup", map("level", 80.0, "resPath", "default5", "selected", true, "bEnd", true)));
        assertEquals(true, ok("makeup", map("level", 50.0, "selected", false, "bEnd", false)));
        assertEquals(true, ok("makeupClearSuit", null));
        // When selected, the level is divided by 100 and joined by "|" with the folder's bundle
        // paths; when not selected, only the strength is sent (0.5) with end flag 0; clearing the
        // suit sends cancelStyleMakeup().
        assertEquals(Arrays.asList("changeMakeup(0.8|" + dir + "/lip.bundle|" + dir + "/eyeshadow.bundle|" + dir
                + "/blush.bundle)", "setStrengthWithMode(3,,0.5,0)", "cancelStyleMakeup()"), UnityEditCaller.sent());
    }

    @Test
    public void portraitValuesGoAsOneBodyAndLeavingAModuleResendsOnlyWhatChanged() throws Exception {
        // The body has four '#'-separated parts: skin values, makeup strength and bundles, shape
        // values together with the three values from setUp, and the background gradient.
        String dir = activity.getCacheDir() + "/makeup/default/makeup_default2";
        // Above 1 a value is a percent (-30 counts by its size); 0.2 stays.
        String body = "mopi,0.4|meibai,0.3|yinying,0.2#0.8|" + dir + "/lip.bundle|" + dir + "/blush.bundle"
                + "#shouxiae,0.1|xiaolian,0.2|fajixian,-0.3|heiyanquan,0.2|falingwen,0.1|liangyan,0.6#1,ffffff,3060c0";
        Map<String, Object> params = portrait(40.0, "default2");
        assertEquals(true, ok("setDefaultPortraitValue", map("params", params)));
        assertEquals(Arrays.asList("setRenderingParams(" + body + ")"), UnityEditCaller.sent());

        UnityEditCaller.reset();
        // According to the assertions, exiting the SoftSkin module sends nothing when mopi is
        // unchanged, and nothing when mopi is 60 with needCommit true. Only mopi 80 with
        // needCommit false resends the whole body, with mopi 0.8.
        assertEquals(true, ok("enterModule", map("params", map("type", "SoftSkin"))));
        params.put("needCommit", false);
        assertEquals(0, ok("exitCurrentModule", map("params", params)));
        params.put("mopi", 60.0);
        params.put("needCommit", true);
        assertEquals(0, ok("exitCurrentModule", map("params", params)));
        assertEquals(0, UnityEditCaller.sent().size());
        params.put("mopi", 80.0);
        params.put("needCommit", false);
        assertEquals(0, ok("exitCurrentModule", map("params", params)));
        assertEquals(Arrays.asList("setRenderingParams(" + body.replace("mopi,0.4", "mopi,0.8") + ")"), UnityEditCaller.sent());

        UnityEditCaller.reset();
        String sticker = stickerFile();
        // When the Clothes module exits with a new clothe, the sticker is sent from clotheX,
        // clotheY and clotheScale with action 0; "none" cancels it.
        assertEquals(true, ok("enterModule", map("params", map("type", "Clothes"))));
        params.put("clothe", sticker);
        assertEquals(0, ok("exitCurrentModule", map("params", params)));
        params.put("clothe", "none");
        assertEquals(0, ok("exitCurrentModule", map("params", params)));
        assertEquals(Arrays.asList("updateStickerTransformation(" + sticker + ",0.5,0.5,0.0,1.0,0)", "cancelSticker()"),
                UnityEditCaller.sent());
    }

    @Test
    public void readRawImageAnswersBothRendersAndDeletesTheirFiles() {
        // setImage runs first so there is a source picture to render; from marks where this test's
        // own commands begin.
        assertEquals(true, ok("setImage", map("inputData", png(FACE_BG, true), "color1", "ffffff", "color2", "3060c0", "gradient", 1)));
        int from = UnityEditCaller.sent().size();
        // The answer maps "advanced" and "normal" to encoded images that BitmapFactory can decode
        // at the source height of 160.
        @SuppressWarnings("unchecked") Map<String, Object> images = (Map<String, Object>) ok("readRawImage",
                map("normalParams", portrait(0.0, "none"), "advancedParams", portrait(60.0, "none")));
        for (String key : Arrays.asList("advanced", "normal")) {
            byte[] bytes = (byte[]) images.get(key);
            assertEquals(key, 160, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight());
        }
        // The two render requests come in order: advanced (mode 1) first, then normal (mode 0),
        // each starting with its output file path.
        List<String> sent = UnityEditCaller.sent().subList(from, from + 2);
        String advanced = group("requestFinalTexture\\(1#(.+)\\)", sent.get(0));
        String normal = group("requestFinalTexture\\(0#(.+?)#.*", sent.get(1));
        // Makeup "none" leaves the makeup part empty, and clothe "none" leaves the path field of
        // the sticker part empty before ",0.5,0.5,0.0,1.0,0".
        assertEquals("requestFinalTexture(0#" + normal + "#mopi,0.0|meibai,0.3|yinying,0.2##shouxiae,0.1|xiaolian,0.2"
                + "|fajixian,-0.3|heiyanquan,0.2|falingwen,0.1|liangyan,0.6#1,ffffff,3060c0#,0.5,0.5,0.0,1.0,0#0)", sent.get(1));
        // Both output files are deleted once their bytes have been read into the answer.
        assertFalse(new File(advanced).exists());
        assertFalse(new File(normal).exists());
        // The stored skin smoothing ends at the advanced value 0.6, not the normal 0.0.
        assertEquals(0.6f, settings.getSkinSmoothing(), 1e-6f);
    }

    @Test
    public void loadStyleParamIsNullForAMissingFolderOrBadJson() throws Exception {
        StyleMakeupLoader loader = StyleMakeupLoader.instance;
        File folder = new File(activity.getCacheDir(), "makeup/default/makeup_default1");
        // The bundle path read from index.json starts with a slash and is relative to the folder.
        assertEquals("/lip.bundle", loader.loadStyleParam(folder.getPath()).getItems().get(0).get("bundle"));
        assertNull(loader.loadStyleParam(new File(activity.getCacheDir(), "makeup/missing").getPath()));
        File bad = new File(activity.getCacheDir(), "bad");
        assertTrue(bad.mkdirs());
        // The JSON is truncated and invalid, so it must not parse.
        Files.write(new File(bad, "index.json").toPath(), "{\"items\": {\"bundle\"}".getBytes(StandardCharsets.UTF_8));
        assertNull(loader.loadStyleParam(bad.getPath()));
    }

    // ------------------------------------------------------------------ helpers

    private UnityPlatformView createView(int id) {
        // Creates a Unity view through the platform-views channel and checks that the answer is
        // the id it was given.
        assertEquals(id, ChannelConsole.call(activity, "flutter/platform_views", "create",
                map("id", id, "viewType", "pg_unity_view")).value());
        return (UnityPlatformView) activity.getMessenger().getPlatformView(id);
    }

    /**
     * Calls view 0's channel and fails the test with the method name and the answer text unless
     * the call succeeds.
     */
    private Object ok(String method, Object args) {
        ChannelConsole.Answer answer = ChannelConsole.call(activity, "pg_unity_view_0", method, args);
        assertTrue(method + ": " + answer, answer.isSuccess());
        return answer.value();
    }

    /**
     * Checks the condition every 5 ms for up to 5 seconds, running the main looper on each round,
     * so work that ends with a message on the main thread can finish.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /**
     * Reads the arguments as alternating keys and values; keys must be Strings, and an odd count
     * fails on the missing last value.
     */
    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The answer shape of paint calls that report whether undo (previous) and redo (next) are
     * possible.
     */
    private static Map<String, Object> steps(boolean previous, boolean next) {
        return map("previousEnable", previous, "nextEnable", next);
    }

    /**
     * Values above 1 are percents (mopi 40 becomes 0.4, shoulian 10 is sent as shouxiae 0.1),
     * while yinying 0.2 is passed on unchanged; makeup names a folder suffix or "none".
     */
    private static HashMap<String, Object> portrait(double mopi, String makeup) {
        return map("makeupValue", 80.0, "makeup", makeup, "clothe", "none", "clotheScale", 1.0, "clotheX", 0.5,
                "clotheY", 0.5, "mopi", mopi, "meibai", 30.0, "yinying", 0.2, "shoulian", 10.0, "xiaolian", 20.0,
                "fajixian", -30.0);
    }

    /**
     * matches() requires the whole text to fit the pattern, not just a part of it, and group 1 is
     * returned.
     */
    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(text, m.matches());
        return m.group(1);
    }

    /**
     * Returns the newest recorded command starting with the prefix, and fails if there is none.
     */
    private static String last(String prefix) {
        List<String> hits = new ArrayList<>();
        for (String s : UnityEditCaller.sent()) {
            if (s.startsWith(prefix)) hits.add(s);
        }
        assertFalse(prefix, hits.isEmpty());
        return hits.get(hits.size() - 1);
    }

    /**
     * Assumes at least one UnityPlayer log line exists; with none, get() throws.
     */
    private static String lastPlayerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Sets the total memory reported by the shadowed ActivityManager, which the mask level in
     * setImage depends on.
     */
    private void setMemory(long totalMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMem;
        ActivityManager am = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
    }

    /** 120x160 in one colour, with a skin-coloured oval (the face) when asked. */
    private static byte[] png(int color, boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (face) {
            Paint paint = new Paint();
            paint.setColor(0xFFF0C8A0);
            // The oval spans x 30 to 90 and y 30 to 110; the mask tests sample (60, 70) inside it
            // and (2, 2) outside it.
            new Canvas(bitmap).drawOval(30, 30, 90, 110, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the exact colours reach the decoder.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String stickerFile() throws Exception {
        // Every call writes the same cache file again, so the returned path is always the same.
        File file = new File(activity.getCacheDir(), "sticker.png");
        Files.write(file.toPath(), png(Color.RED, false));
        return file.getPath();
    }
}
