/*
 * Exercises the image_picker channel's pickImage under Robolectric: the call asks for permissions,
 * starts a pick or capture activity, and answers only when that activity's result arrives. pick
 * sends asynchronously and idles the main looper, so the permission request and the activity start
 * have happened before any assertion. assertAsked checks the last permission request and the flag
 * the plugin records in shared preferences. Source 1 starts a gallery pick and 0 a camera capture;
 * results are fed back through the shadow activity to reach the plugin's result listener.
 */
package com.minerio.idcamerason.pg_image_picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    private ChannelConsole.Answer pick(int source) {
        // send returns at once with an Answer that is not yet answered; the idle afterwards runs
        // the posted permission request and activity start.
        ChannelConsole.Answer answer = ChannelConsole.send(activity.getMessenger(),
                "plugins.flutter.io/image_picker", "pickImage", Collections.singletonMap("source", source));
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private void assertAsked(int code, String key, String... permissions) {
        assertEquals(code, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadow.getLastRequestedPermission().requestedPermissions);
        // The flag under key in the permission_record preferences must be true once the request
        // has been made.
        assertTrue(key, activity.getSharedPreferences("permission_record", 0).getBoolean(key, false));
    }

    @Test
    public void galleryPickAnswersTheStorePathOrNullUriError() {
        ChannelConsole.Answer answer = pick(1);
        assertAsked(200, "key_read_external_storage_permission_request",
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals("image/*", started.getType());
        // The pick stays open until the picker activity reports back.
        assertFalse(answer.isAnswered());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        // A real media-store row gives a content URI whose _data column the plugin resolves; the
        // cursor reads the same column for the expected path.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(cursor.getString(0), answer.value());

        answer = pick(1);
        // A cancelled pick carries no data, so the plugin answers an error instead of a path.
        shadow.receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("pickImage", answer.errorCode());
        assertEquals("The ImageUri is Null", answer.errorMessage());
    }

    @Test
    public void cameraPickIsAnsweredByItsOwnResultOnlyAndAReadFailureIsAnError() {
        ChannelConsole.Answer camera = pick(0);
        assertAsked(100, "key_camera_permission_request", Manifest.permission.CAMERA);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // neither another call nor another request's result takes the pick's answer
        assertTrue(ChannelConsole.call(activity, "plugins.flutter.io/image_picker", "getPlatformVersion", null).isSuccess());
        ImagePickerPlugin.getActivityResultListener().onActivityResult(5, Activity.RESULT_OK, null);
        assertFalse(camera.isAnswered());
        // Row 999 was never inserted, so reading it fails and the camera pick answers an error.
        Uri noRow = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999");
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(noRow));
        assertEquals("pickImage", camera.errorCode());

        ChannelConsole.Answer other = pick(2);
        // the camera's permission request is the latest start left
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertFalse(other.isAnswered());
    }
}
