/*
 * Drives the pg_albums channel methods through ChannelConsole against a live MainActivity.
 * savePhoto writes a JPEG compressed to a size limit into a DCIM subfolder and makes it known to
 * the media store. compressImage answers JPEG bytes under a limit. The png helper gives a
 * fixed-seed noisy image large enough that the 20 KB limit forces real compression. The tests also
 * cover null data, a folder path blocked by a plain file, a zero limit and a limit that no quality
 * can reach.
 */
package com.minerio.idcamerason.pg_albums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumsPluginTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** A noisy PNG, over 20 KB as a quality-100 JPEG. */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int i = 0; i < 40000; i++) {
            // Seed 7 makes the picture identical on every run; random red and blue over a green
            // ramp by row keep the quality-100 JPEG above 20 KB.
            bitmap.setPixel(i % 200, i / 200, 0xff000000 | random.nextInt(60) << 16 | i / 200 << 8 | random.nextInt(60));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private ChannelConsole.Answer call(String method, byte[] data, Double compressKB) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("assetData", data);
        args.put("compressKB", compressKB);
        return ChannelConsole.call(activity, "pg_albums", method, args);
    }

    @Test
    public void savePhotoWritesSmallJpegUnderDcimAndAnnouncesIt() throws Exception {
        long now = System.currentTimeMillis();
        // The answer value is the absolute path of the saved file.
        File file = new File((String) call("savePhoto", png(), 20.0).value());
        assertTrue(file.getPath(), file.getPath().matches(".*/DCIM/时光鸭/\\d{14}_[0-9a-f]{4}\\.jpg"));
        // SimpleDateFormat parses the leading 14 digits and ignores the rest of the name; the time
        // must be within 5 s of the call.
        long named = new SimpleDateFormat("yyyyMMddHHmmss").parse(file.getName()).getTime();
        assertTrue(file.getName(), Math.abs(named - now) < 5000);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // bytes[1] being 0xD8 is the second byte of the JPEG start marker FF D8, so the file is a
        // JPEG and at most 20 KB.
        assertTrue(bytes.length + " bytes", bytes.length <= 20 * 1024 && (bytes[1] & 0xff) == 0xd8);
        // Robolectric's media store refuses _data (as Android 10 does); the app then sends a scan broadcast.
        boolean announced = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{file.getPath()}, null).getCount() == 1;
        // Either route counts: a media-store row with this _data path, or a scan broadcast whose
        // data path is the file.
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            announced |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && file.getPath().equals(intent.getData().getPath());
        }
        assertTrue(announced);

        // Null data answers an error whose code is the method name.
        assertEquals("savePhoto", call("savePhoto", null, 20.0).errorCode());
        // a failed write is an error, not a saved path
        File folder = file.getParentFile();
        for (File saved : folder.listFiles()) {
            assertTrue(saved.delete());
        }
        // Replacing the emptied folder with a plain file of the same name makes the next write
        // fail.
        assertTrue(folder.delete() && folder.createNewFile());
        assertEquals("savePhoto", call("savePhoto", png(), 20.0).errorCode());
    }

    @Test
    public void compressImageShrinksToTheLimitOrEncodesOnceAtQuality100When0() {
        byte[] png = png();
        byte[] small = (byte[]) call("compressImage", png, 20.0).value();
        assertTrue(small.length + " bytes", small.length <= 20 * 1024 && (small[1] & 0xff) == 0xd8);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        BitmapFactory.decodeByteArray(png, 0, png.length).compress(Bitmap.CompressFormat.JPEG, 100, full);
        // A limit of 0 skips the size search: the result equals a single quality-100 encode, byte
        // for byte.
        assertArrayEquals(full.toByteArray(), (byte[]) call("compressImage", png, 0.0).value());
        // a limit beyond reach gets the quality-0 encoding
        ByteArrayOutputStream smallest = new ByteArrayOutputStream();
        BitmapFactory.decodeByteArray(png, 0, png.length).compress(Bitmap.CompressFormat.JPEG, 0, smallest);
        // 0.01 KB is about 10 bytes, which no JPEG of this picture reaches.
        assertArrayEquals(smallest.toByteArray(), (byte[]) call("compressImage", png, 0.01).value());
    }
}
