/*
 * Reads the EXIF orientation of image bytes held in memory and turns it into a rotation of 0, 90,
 * 180 or 270 degrees.
 */
package com.renbenix.pg_image_editor

import android.media.ExifInterface
import java.io.ByteArrayInputStream

object ExifUtils {
    /**
     * The rotation in degrees that the picture's EXIF orientation asks for; 0 when there is no
     * EXIF or the bytes can't be read.
     */
    fun getOrientation(bytes: ByteArray?): Int {
        if (bytes == null) return 0
        return try {
            // A missing tag defaults to ORIENTATION_NORMAL and lands in else; flipped and
            // transposed orientations also give 0, so mirroring is dropped.
            when (ExifInterface(ByteArrayInputStream(bytes)).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}
