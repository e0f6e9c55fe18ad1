/*
 * Saves or re-encodes JPEG images for the Dart side over the "pg_albums" method channel.
 * registerWith installs the handler and stores the shared appContext, which must be set before
 * "savePhoto" runs. For "savePhoto", onMethodCall builds a timestamped file name under DCIM, and
 * saveCompressedImage decodes the bytes, shrinks them through compressBitmap and writes the file.
 * insertImage then adds a media-store row and a scan. "compressImage" runs only the
 * decode-and-compress step and returns the bytes.
 */
package com.minerio.idcamerason.pg_albums

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * AlbumsPlugin
 */
class AlbumsPlugin : MethodChannel.MethodCallHandler {

    /**
     * Re-encodes as JPEG, lowering quality by 5 per pass until the result fits compressKB, so a
     * full run encodes at 100, then 100, 95 and so on down to 0.
     */
    private fun compressBitmap(bitmap: Bitmap, compressKB: Double?): ByteArray {
        // 压缩图片
        val byteArrayOutputStream = ByteArrayOutputStream()

        // 压缩图片, 循环压缩到指定尺寸
        var quality = 100

        // A null or zero limit means no size target: one quality-100 encoding is returned.
        if (compressKB == null || compressKB == 0.0) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            return byteArrayOutputStream.toByteArray()
        }

        // The first encoding gives the loop a size to test, so an image already under the limit is
        // encoded once.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        // Sizes are compared in KB as bytes / 1024, so 2,048,000 bytes is 2000 KB against a
        // compressKB of, say, 300.
        // quality 0 is the last pass; a limit it can't reach gets that smallest encoding
        while (byteArrayOutputStream.size().div(1024.0) > compressKB && quality >= 0) {
            // 清除之前的压缩结果
            byteArrayOutputStream.reset()
            // The reset keeps only this pass's bytes in the buffer; quality is lowered afterwards,
            // so the logged quality is the next one to try.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
            quality -= 5

            Log.e("compressImage", quality.toString())
            Log.e("compressImage", byteArrayOutputStream.size().div(1024.0).toString())
        }

        return byteArrayOutputStream.toByteArray()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")
            "getPhotos" -> {
            }
            "updatePhoto" -> {
            }
            "savePhoto" -> {
                try {
                    // The folder sits directly under the public DCIM directory and is created with
                    // any missing parents.
                    val assetsDirectory = File(dcimDirectory.toString() + "/时光鸭")
                    if (!assetsDirectory.exists()) {
                        assetsDirectory.mkdirs()
                    }
                    val timeNow = System.currentTimeMillis()
                    // The name is 14 digits of local time, an underscore and the first four hex
                    // characters of a random UUID, as in yyyyMMddHHmmss_3f9a.jpg.
                    val fileName = formatTimestamp(timeNow) + '_' + UUID.randomUUID().toString().substring(0, 4) + ".jpg"
                    val file = File(assetsDirectory.path + "/" + fileName)

                    // A missing argument reaches saveCompressedImage as null, and its !! throws
                    // into the catch below.
                    val assetData = call.argument<ByteArray>("assetData")

                    val compressKB = call.argument<Double?>("compressKB")

                    saveCompressedImage(assetData, file.path, compressKB)

                    // 下面的方法用于被刷到媒体库
                    insertImage(appContext.contentResolver, 0, file, fileName, timeNow);

                    // The Dart side receives the path of the written file.
                    result.success(file.path)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while writing or registering the file is reported with the error
                    // code "savePhoto" and the exception message.
                    result.error("savePhoto", e.message, null)
                }

            }
            "deletePhoto" -> {
            }
            "compressImage" -> {

                // Unlike "savePhoto", this branch has no catch, so its exceptions leave
                // onMethodCall.
                val assetData = call.argument<ByteArray>("assetData")!!

                val compressKB = call.argument<Double?>("compressKB")
                val bitmap =
                    BitmapFactory.decodeByteArray(assetData, 0, assetData.size)

                val byteArray = compressBitmap(bitmap, compressKB)

                result.success(byteArray)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Formats in the device's default time zone; Locale.CHINA only fixes how digits are written.
     */
    fun formatTimestamp(timeStamp: Long): String {
        val df =
            SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        return df.format(Date(timeStamp))
    }

    /**
     * Registers an already written JPEG with the media store so gallery apps can list it.
     */
    fun insertImage(
        resolver: ContentResolver,
        orientation: Int,
        file: File,
        title: String,
        timestamp: Long
    ) {
        val filePath = file.absolutePath
        val filename = file.name
        val fileSize = file.length()

        // Save the name and description of the image
        val values = ContentValues(9)
        var nameWithoutExtension = title
        // The title is used only when the file name has no dot past its first character;
        // "x_ab12.jpg" gives "x_ab12".
        val dotPos = filename.indexOf('.')
        if (dotPos > 0) {
            nameWithoutExtension = filename.substring(0, dotPos)
        }

        values.put(MediaStore.Images.Media.TITLE, nameWithoutExtension)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
        values.put(
            MediaStore.Images.Media.DATE_TAKEN,
            timestamp
        ) // Milliseconds since 1970

        // Save the MymeType and Path of the image
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.ORIENTATION, orientation)
        values.put(MediaStore.Images.Media.DATA, filePath)
        values.put(MediaStore.Images.Media.SIZE, fileSize)

        // If either the insert or the scan throws, the older scan broadcast for the file URI is
        // sent instead.
        try {
            resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
            MediaScannerConnection.scanFile(
                appContext, arrayOf(filePath),
                arrayOf("image/jpeg"), null
            )
        } catch (e: Throwable) {
            // 发送广播，通知刷新图库的显示
            val intent =
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(
                file
            )
            appContext.sendBroadcast(intent)
        }
    }

    fun saveCompressedImage(jpgBytes: ByteArray?, filePath: String, compressKB: Double?) {

        // Null bytes throw here, before the output file is opened.
        val bitmap = BitmapFactory.decodeByteArray(jpgBytes, 0, jpgBytes!!.size)
        val file = File(filePath)
        var fop: FileOutputStream? = null
        try {
            // Opening the stream creates or truncates the file before compression starts.
            fop = FileOutputStream(file)
            val byteArray = compressBitmap(bitmap, compressKB)

            val sizeBuffer = 1024
            val buf = ByteArray(sizeBuffer)
            val bais = ByteArrayInputStream(byteArray)

            var size = 0;
            // Copies in 1024-byte chunks; read returns -1 once all bytes are consumed.
            while (bais.read(buf).also { size = it } != -1) {
                fop.write(buf, 0, size)
            }
            bais.close();

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Both exceptions are rethrown after logging so the "savePhoto" catch can report them.
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            // Closed in finally, so the file handle is released on success and on failure.
            fop?.close()
        }
    }

    companion object {
        /**
         * Resolved once, when the companion object is first loaded.
         */
        private val dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absoluteFile;

        /**
         * Reading this before registerWith runs throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context

        /** Plugin registration.  */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            //把flutterView对应的Messenger句柄传入MethodChannel，并指定该通道的名字，该名字必须与dart一侧保持一致
            val channel = MethodChannel(registrar.messenger(), "pg_albums")
            // Each registration creates a new handler, while every instance reads the one shared
            // appContext.
            channel.setMethodCallHandler(AlbumsPlugin())
            appContext = registrar.context()
        }
    }
}
