/*
 * Exercises the pg_image_editor channel: reading EXIF rotation, turning a JPEG upright, filling
 * under a transparent picture with a gradient or an original, reading sizes, scaling three ways,
 * cropping into the cache and compressing. Every call goes through call, which fails the test
 * unless the answer is success, so bad input shows up as a null, empty or unchanged value rather
 * than as a channel error. Pictures are built in code with filled, jpeg and png, and assertColor
 * allows 16 per channel so that JPEG and blending drift don't fail the pixel checks.
 */
package com.renbenix.pg_image_editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PgImageEditorTest {
    /**
     * Opaque ARGB ints, in the same form Bitmap.getPixel returns.
     */
    private static final int GREEN = 0xff00ff00, RED = 0xffff0000, BLUE = 0xff0000ff;
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void exifInfoGivesTheJpegsRotationInDegrees() throws Exception {
        // EXIF orientation values map to degrees, ROTATE_90 to 90 and so on; a JPEG with no tag
        // gives 0.
        assertEquals(90, exifInfo(jpeg(ExifInterface.ORIENTATION_ROTATE_90)));
        assertEquals(180, exifInfo(jpeg(ExifInterface.ORIENTATION_ROTATE_180)));
        assertEquals(270, exifInfo(jpeg(ExifInterface.ORIENTATION_ROTATE_270)));
        assertEquals(0, exifInfo(jpeg(0)));
    }

    @Test
    public void fixImageOrientationTurnsA90DegreeJpeg() throws Exception {
        // The 60 x 40 picture tagged ROTATE_90 comes back 40 x 60.
        Bitmap out = decode(call("fixImageOrientation", args("data", jpeg(ExifInterface.ORIENTATION_ROTATE_90))));
        assertEquals(40, out.getWidth());
        assertEquals(60, out.getHeight());
        // the green left half comes up to the top
        assertColor(GREEN, out.getPixel(20, 5));
        assertColor(Color.WHITE, out.getPixel(20, 55));
        // Bytes that do not decode answer null, still as a success.
        assertNull(call("fixImageOrientation", args("data", "no picture".getBytes())));
    }

    @Test
    public void bgColorPutsATopToBottomGradientUnderThePicture() {
        // A new ARGB bitmap is transparent, so every pixel except the green one shows the
        // background.
        Bitmap picture = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
        picture.setPixel(9, 20, GREEN);
        Bitmap out = decode(call("dealImageBGColor",
                args("data", png(picture), "colorUp", "ff0000", "colorDown", "0000ff")));
        // Row 0 is the colorUp end and row 39 the colorDown end of the gradient; colors are six
        // hex digits without alpha.
        assertColor(RED, out.getPixel(0, 0));
        assertColor(BLUE, out.getPixel(0, 39));
        assertColor(GREEN, out.getPixel(9, 20));
        // bytes that are no picture come back as they are
        assertArrayEquals("no picture".getBytes(), (byte[]) call("dealImageBGColor",
                args("data", "no picture".getBytes(), "colorUp", "ff0000", "colorDown", "0000ff")));
    }

    @Test
    public void noColorDrawsThePictureOverTheOriginal() {
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.setPixel(15, 5, RED);
        byte[] original = png(filled(20, 10, BLUE));
        // Transparent pixels of the picture let the blue original show through at (5, 5), while
        // the red pixel covers it at (15, 5).
        Bitmap out = decode(call("dealImageNOColor", args("data", png(picture), "oringinalData", original)));
        assertColor(RED, out.getPixel(15, 5));
        assertColor(BLUE, out.getPixel(5, 5));
        assertNull(call("dealImageNOColor", args("data", "no picture".getBytes(), "oringinalData", original)));
    }

    @Test
    public void sizesOfBytesAndOfAFile() throws Exception {
        // Sizes come back as a map of doubles, so the expected map uses Double values.
        Map<String, Double> size = new HashMap<>();
        size.put("width", 60.0);
        size.put("height", 40.0);
        byte[] picture = png(filled(60, 40, RED));
        assertEquals(size, call("getImageSize", picture));
        // Undecodable bytes, null data and a missing file all answer null.
        assertNull(call("getImageSize", "no picture".getBytes()));
        assertNull(call("getImageSize", null));
        assertNull(call("getImageOptions", args("path", new File(activity.getCacheDir(), "missing.png").getPath())));
        File file = new File(activity.getCacheDir(), "size.png");
        Files.write(file.toPath(), picture);
        assertEquals(size, call("getImageOptions", args("path", file.getPath())));
    }

    @Test
    public void scalesGiveTheSizesEachComputes() {
        byte[] wide = png(filled(400, 200, RED));
        // 400 x 200 into a 100 x 100 box keeps the 2:1 ratio: factor min(100/400, 100/200) = 0.25
        // gives 100 x 50.
        assertSize(100, 50, call("scaleImage", args("data", wide, "maxWidth", 100, "maxHeight", 100)));
        // scaleImage only shrinks
        assertSize(40, 20, call("scaleImage", args("data", png(filled(40, 20, RED)), "maxWidth", 100, "maxHeight", 100)));
        // a missing maximum leaves that side unbounded
        assertSize(100, 50, call("scaleImage", args("data", wide, "maxWidth", 100)));
        // scaleWithMax covers width x height
        assertSize(200, 100, call("scaleWithMax", args("data", wide, "width", 100, "height", 100)));
        // scaleWithMax above used factor max(100/400, 100/200) = 0.5 for 200 x 100;
        // scaleWithTarget instead gives exactly 50 x 20, ignoring the ratio.
        assertSize(50, 20, call("scaleWithTarget", args("data", wide, "width", 50, "height", 20)));
        assertNull(call("scaleWithTarget", args("data", "no picture".getBytes(), "width", 50, "height", 20)));
    }

    @Test
    public void scaleWithTargetBlursAndResizes() {
        // Left half black, right half white; shrinking 200 x 20 to 20 x 2 puts the edge between
        // output columns 9 and 10.
        Bitmap halves = filled(200, 20, Color.BLACK);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 20; y++) {
                halves.setPixel(x, y, Color.WHITE);
            }
        }
        Bitmap out = decode(call("scaleWithTarget", args("data", png(halves), "width", 20, "height", 2)));
        assertSize(20, 2, out);
        assertColor(Color.BLACK, out.getPixel(0, 0));
        assertColor(Color.WHITE, out.getPixel(19, 1));
        // a bicubic resize alone keeps these pure black and white; the blur spreads the edge
        int nearBlack = Color.red(out.getPixel(9, 0)), nearWhite = Color.red(out.getPixel(10, 0));
        assertTrue("" + nearBlack, nearBlack > 10 && nearBlack < 100);
        assertTrue("" + nearWhite, nearWhite > 155 && nearWhite < 245);
    }

    @Test
    public void cropImageShrinksANegativeAreaAndSavesInTheCache() throws Exception {
        // Red at (0, 5) marks where the crop's top-left corner should land.
        Bitmap picture = filled(60, 40, BLUE);
        picture.setPixel(0, 5, RED);
        File file = new File(activity.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // left -10 with width 40 covers x -10 to 29; clamped to 0, that is 30 wide, so the crop is
        // 30 x 20 and starts on the red pixel.
        String path = (String) call("cropImage", args("path", file.getPath(), "left", -10, "top", 5, "width", 40, "height", 20));
        // The crop is saved under the cache dir's 3020 subfolder, and its path is the answer.
        assertTrue(path, path.startsWith(activity.getCacheDir().getPath() + "/3020/"));
        Bitmap crop = BitmapFactory.decodeFile(path);
        assertSize(30, 20, crop);
        assertColor(RED, crop.getPixel(0, 0));
        // A missing path argument and a missing file both answer an empty string.
        assertEquals("", call("cropImage", args("left", 0, "top", 0, "width", 10, "height", 10)));
        assertEquals("", call("cropImage", args("path", new File(activity.getCacheDir(), "missing.png").getPath(),
                "left", 0, "top", 0, "width", 10, "height", 10)));
    }

    @Test
    public void compressImageKBReachesTheTarget() {
        // Fixed-seed random opaque noise compresses badly, so the 15 KB target forces a real
        // search.
        Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        int[] px = new int[200 * 200];
        Random random = new Random(7);
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xff000000 | random.nextInt();
        }
        noise.setPixels(px, 0, 200, 0, 0, 200, 200);
        byte[] out = (byte[]) call("compressImageKB", args("data", png(noise), "compressKB", 15));
        // The limit is compressKB * 1024 bytes, and the result keeps the 200 x 200 size.
        assertTrue("" + out.length, out.length <= 15 * 1024);
        assertSize(200, 200, decode(out));
        // a target beyond reach gets the quality-0 encoding
        ByteArrayOutputStream smallest = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 0, smallest);
        assertArrayEquals(smallest.toByteArray(), (byte[]) call("compressImageKB", args("data", png(noise), "compressKB", 0.01)));
        assertNull(call("compressImageKB", args("data", "no picture".getBytes(), "compressKB", 15)));
    }

    @Test
    public void compressImageAnswersTheEncodedPicture() {
        Bitmap picture = filled(30, 20, RED);
        // The answer matches png(picture) byte for byte, so for this input the plugin answers a
        // PNG encoding.
        byte[] out = (byte[]) call("compressImage", args("data", png(picture), "compression", 0.5));
        assertArrayEquals(png(picture), out);
        assertNull(call("compressImage", args("data", "no picture".getBytes(), "compression", 0.5)));
    }

    private int exifInfo(byte[] jpeg) {
        // The EXIF answer is a map whose orientation entry is the rotation in degrees.
        return (Integer) ((Map<?, ?>) call("getImageExifInfo", args("data", jpeg))).get("orientation");
    }

    private Object call(String method, Object args) {
        ChannelConsole.Answer answer = ChannelConsole.call(activity, "pg_image_editor", method, args);
        assertTrue(answer.toString(), answer.isSuccess());
        return answer.value();
    }

    /**
     * Alternating key, value pairs go into a map; values keep their boxed types, so ints stay
     * Integer and doubles stay Double.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A 60 x 40 JPEG, left half green, right half white, with the EXIF orientation given (none for 0). */
    private byte[] jpeg(int orientation) throws Exception {
        Bitmap picture = filled(60, 40, Color.WHITE);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setPixel(x, y, GREEN);
            }
        }
        // The JPEG goes through a file because ExifInterface saves attributes to a file path; the
        // file is then read back as bytes.
        File file = new File(activity.getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // An orientation of 0 means no tag is written.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return Files.readAllBytes(file.toPath());
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(Object bytes) {
        return BitmapFactory.decodeByteArray((byte[]) bytes, 0, ((byte[]) bytes).length);
    }

    private static void assertSize(int w, int h, Object picture) {
        // Accepts either a Bitmap or encoded bytes, decoding the bytes.
        Bitmap bitmap = picture instanceof Bitmap ? (Bitmap) picture : decode(picture);
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void assertColor(int expected, int actual) {
        // Compares all four bytes, alpha included, each within 16: 0xff00ff00 against 0xf00aff10
        // passes, since the largest channel gap is exactly 16.
        for (int shift = 0; shift < 32; shift += 8) {
            int diff = ((expected >>> shift) & 0xff) - ((actual >>> shift) & 0xff);
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(diff) <= 16);
        }
    }
}
