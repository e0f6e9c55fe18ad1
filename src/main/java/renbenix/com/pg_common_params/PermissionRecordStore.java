/*
 * Records whether the camera and read-external-storage permissions have been requested, as two
 * booleans in the private permission_record SharedPreferences file, so the answer survives app
 * restarts.
 */
package renbenix.com.pg_common_params;

import android.content.Context;
import android.content.SharedPreferences;

public final class PermissionRecordStore {
    public static final PermissionRecordStore INSTANCE = new PermissionRecordStore();

    private PermissionRecordStore() {
    }

    public final SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("permission_record", Context.MODE_PRIVATE);
    }

    public final void setCameraPermissionRequested(Context context, boolean requested) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("key_camera_permission_request", requested);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public final boolean isCameraPermissionRequested(Context context) {
        // Returns false when nothing has been stored yet, so a fresh install reads as not
        // requested.
        return getPrefs(context).getBoolean("key_camera_permission_request", false);
    }

    public final void setStoragePermissionRequested(Context context, boolean requested) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("key_read_external_storage_permission_request", requested);
        editor.apply();
    }

    public final boolean isStoragePermissionRequested(Context context) {
        return getPrefs(context).getBoolean("key_read_external_storage_permission_request", false);
    }
}
