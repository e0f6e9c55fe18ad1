/*
 * Checks and requests the storage and camera runtime permissions for an Activity. On API 23 and
 * above, the request methods ask the system for whichever permissions are not yet granted, and the
 * has-methods read the current grant state. Below API 23, the request methods only pass true to
 * PermissionRecordStore and the has-methods read that flag back. So on those devices a has-method
 * returns true only after its matching request method has been called.
 */
package renbenix.com.pg_common_params

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import java.util.ArrayList

object PermissionUtil {
    /**
     * Returns true only on API 23+ when both storage permissions are already granted. In every
     * other case it returns false, including right after it launches the system dialog, so the
     * caller learns the outcome from the Activity's onRequestPermissionsResult with request code
     * 200.
     */
    fun requestStoragePermissions(activity: Activity):Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Collects only the missing permissions, so a device with read granted but write
            // denied is asked for write alone.
            var permissionList:ArrayList<String> = arrayListOf()
            val hasReadPermissions =  activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            if (hasReadPermissions) {
                //有存储的读的权限
            }else{
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            val hasWritePermissions =  activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            if (hasWritePermissions) {
                //有存储的写的权限
            }else{
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if(permissionList.size==0){
                return true
            }
            //没有存储的写的权限 ! 和读的权限!
            activity.requestPermissions(  permissionList.toTypedArray(),200)
        }
        // Runs both after a request on API 23+ and on older versions. The all-granted case has
        // already returned and never reaches this line.
        PermissionRecordStore.INSTANCE.setStoragePermissionRequested(activity, true)
        return false
    }
    fun hasStoragePermissions(activity: Activity):Boolean{
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val hasReadPermissions =  activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            val hasWritePermissions =  activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            //读和写的权限都要有
            return hasReadPermissions && hasWritePermissions

        } else {
            // Below API 23 the answer is the flag stored by requestStoragePermissions, not a grant
            // check.
            return PermissionRecordStore.INSTANCE.isStoragePermissionRequested(activity)
        }
    }

    /**
     * Follows the same steps as requestStoragePermissions for CAMERA alone, and uses request code
     * 100 in onRequestPermissionsResult.
     */
    fun requestCameraPermission(activity: Activity ):Boolean {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            var permissionList:ArrayList<String> = arrayListOf()
            var hasCameraPermission =  activity.checkSelfPermission(Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED
            if (hasCameraPermission) {
                //有调用相机的权限
            }else{
                permissionList.add(Manifest.permission.CAMERA)
            }
            if(permissionList.size==0){
                return true
            }
            //没有调用相机的权限，进行申请
            activity.requestPermissions(  permissionList.toTypedArray(),100)
        }
        PermissionRecordStore.INSTANCE.setCameraPermissionRequested(activity, true)
        return false
    }
    fun hasCameraPermission(activity: Activity):Boolean{
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val hasCameraPermission =  activity.checkSelfPermission(Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED
            if (hasCameraPermission) {
                //有调用相机的权限
                return true
            }
            //没有调用相机的权限
            return false
        } else {
            // Below API 23 this reports the flag set by requestCameraPermission.
            return PermissionRecordStore.INSTANCE.isCameraPermissionRequested(activity)
        }
    }
}
