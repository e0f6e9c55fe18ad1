/*
 * Checks PermissionUtil's storage and camera checks against grants made on the Robolectric
 * application shadow. It grants READ alone first, then WRITE and CAMERA as well. Once everything
 * is held, both request methods must answer true without sending any permission request to the
 * activity.
 */
package renbenix.com.pg_common_params;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    /**
     * setup() takes the activity through create, start and resume, so the util sees a live
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowApplication app = shadowOf(activity.getApplication());
    private final PermissionUtil util = PermissionUtil.INSTANCE;

    @Test
    public void heldPermissionsAnswerTrueAtOnceAndHasFollowsTheGrants() {
        app.grantPermissions(READ_EXTERNAL_STORAGE);
        // With only READ granted, storage must still be false, so READ alone is not enough; camera
        // is not granted yet.
        assertFalse(util.hasStoragePermissions(activity) || util.hasCameraPermission(activity));
        app.grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        assertTrue(util.hasStoragePermissions(activity) && util.hasCameraPermission(activity));
        assertTrue(util.requestStoragePermissions(activity) && util.requestCameraPermission(activity));
        // No request reached the activity, so asking for permissions already held only answers
        // true.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
