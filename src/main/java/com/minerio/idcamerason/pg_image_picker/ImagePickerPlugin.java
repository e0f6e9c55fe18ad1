/*
 * Lets Flutter pick an image from the camera or the gallery and returns its file path.
 * onMethodCall stores the Result, requests a permission and starts an activity with request code
 * 0. activityResultListener later matches that code, queries the returned URI's "_data" column
 * through the activity's ContentResolver, and answers the stored Result with the path or an error.
 * Companion.register must run first, because it creates the channel, stores the activity and adds
 * the listener that both paths rely on. Only one pick can be pending at a time, since each new
 * pickImage call overwrites the stored Result.
 */
package com.minerio.idcamerason.pg_image_picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import renbenix.com.pg_common_params.CommonParamsReporter;
import renbenix.com.pg_common_params.PermissionUtil;

/**
 * Handles the "plugins.flutter.io/image_picker" channel. All state is static, so every instance
 * shares the last registered activity and the result of the most recent pickImage call.
 */
public final class ImagePickerPlugin implements MethodChannel.MethodCallHandler {

    /**
     * The pickImage call waiting for its activity result; cleared once it is answered.
     */
    private static MethodChannel.Result mPendingResult;
    /**
     * Set from registrar.activity() during register, and read both to launch the picker and to get
     * the ContentResolver when the result arrives.
     */
    private static Activity mActivity;
    /**
     * Values of the "source" argument: 0 opens the camera and 1 the gallery; any other value, or
     * none, launches nothing and returns with the Result kept as pending.
     */
    private static final int SOURCE_CAMERA = 0;
    private static int SOURCE_GALLERY = 1;
    public static final Companion companion = new Companion();

    /**
     * Answers the pending pick from the first activity result with request code 0, whatever its
     * resultCode. Returning false lets other listeners still handle the same result.
     */
    private static final PluginRegistry.ActivityResultListener activityResultListener = new PluginRegistry.ActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Code 0 is the one both launches use, and with no pending call there is nothing to
            // answer, so the result is left to other listeners.
            if (requestCode != 0 || mPendingResult == null) {
                return false;
            }
            Cursor cursor = null;
            try {
                Uri imageUri;
                // A cancelled or empty reply brings no Intent, which is handled the same way as a
                // missing URI.
                if (data != null) {
                    imageUri = data.getData();
                } else {
                    imageUri = null;
                }

                if (imageUri == null) {
                    MethodChannel.Result pendingResult = ImagePickerPlugin.getPendingResult();
                    if (pendingResult != null) {
                        pendingResult.error("pickImage", "The ImageUri is Null", null);
                    }
                    mPendingResult = null;
                    return false;
                }

                // "_data" is the MediaStore column that holds the file path of the picked item.
                String[] filePathColumn = new String[]{"_data"};
                Activity activity = getActivity();
                ContentResolver contentResolver;
                // Without an activity or a resolver the cursor stays null, and the pick is then
                // answered with success(null) below.
                if (activity != null && (contentResolver = activity.getContentResolver()) != null) {
                    cursor = contentResolver.query(imageUri, filePathColumn, null, null, null);
                } else {
                    cursor = null;
                }

                if (cursor != null) {
                    // The return value is ignored; on an empty cursor the getString calls below
                    // throw, and the catch block answers with an error.
                    cursor.moveToFirst();
                }

                // getColumnIndex gives -1 when the column is absent, which also makes getString
                // throw into the catch block.
                Integer columnIndex = cursor != null ? cursor.getColumnIndex(filePathColumn[0]) : null;
                CommonParamsReporter.INSTANCE.logEvent(cursor != null ? cursor.getString(columnIndex.intValue()) : null);
                MethodChannel.Result pendingResult = getPendingResult();
                if (pendingResult != null) {
                    String filePath = cursor != null ? cursor.getString(columnIndex.intValue()) : null;
                    // Cleared before replying, so a later code-0 result finds nothing pending and
                    // returns early.
                    mPendingResult = null;
                    pendingResult.success(filePath);
                }
            } catch (Exception e) {
                // a failure while reading the picked image answers the pick with an error
                if (mPendingResult != null) {
                    mPendingResult.error("pickImage", e.getMessage(), null);
                    mPendingResult = null;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
    };

    public static final PluginRegistry.ActivityResultListener getActivityResultListener() {
        return activityResultListener;
    }

    public static final MethodChannel.Result getPendingResult() {
        return mPendingResult;
    }

    public static final Activity getActivity() {
        return mActivity;
    }

    public static final void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static final void registerWith(PluginRegistry.Registrar registrar) {
        companion.register(registrar);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "pickImage":
                    // Stored so the activity-result listener can answer the call later.
                    mPendingResult = result;
                    // Read as an Integer: source 1 takes the gallery branch, while a missing key
                    // gives null and skips both branches.
                    Integer source = call.argument("source");
                    if (source != null && source == SOURCE_CAMERA) {
                        if (mActivity == null) {
                            // Thrown after mPendingResult is already set, so a missing activity
                            // leaves that Result stored while the exception leaves the handler.
                            throw new NullPointerException();
                        }
                        // The camera is started right after this call returns, without checking
                        // whether the permission was granted.
                        PermissionUtil.INSTANCE.requestCameraPermission(mActivity);
                        // The answer arrives later through activityResultListener.
                        mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
                    } else if (source != null && source == SOURCE_GALLERY) {
                        if (mActivity == null) {
                            throw new NullPointerException();
                        }
                        PermissionUtil.INSTANCE.requestStoragePermissions(mActivity);
                        // Picks from external image media, and setDataAndType then narrows the
                        // type to any image.
                        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        if (mActivity != null) {
                            mActivity.startActivityForResult(intent, 0);
                        }
                    }
                    return;
                case "getPlatformVersion":
                    result.success("Android " + Build.VERSION.RELEASE);
                    return;
            }

        }

        // Reached for a null or unrecognised method name.
        result.notImplemented();
    }

    public static final class Companion {
        /**
         * Creates a fresh handler on the fixed channel name, stores the registrar's activity and
         * adds the shared result listener; all of this state is static, so every instance sees the
         * same values.
         */
        public final void register(PluginRegistry.Registrar registrar) {
            MethodChannel channel = new MethodChannel(registrar.messenger(), "plugins.flutter.io/image_picker");
            channel.setMethodCallHandler(new ImagePickerPlugin());
            ImagePickerPlugin.setActivity(registrar.activity());
            registrar.addActivityResultListener(ImagePickerPlugin.getActivityResultListener());
        }

        /**
         * Private, so the static companion field is the only instance.
         */
        private Companion() {
        }
    }
}
