/*
 * Flutter plugin for the "pg_image_editor" channel that decodes images from byte arrays or file
 * paths and returns processed results. It fills a gradient or black background behind an image,
 * rotates by EXIF orientation, blurs and resizes, crops to a cached PNG file and re-encodes to a
 * size target. onMethodCall routes each method name to a handler, and most handlers start a new
 * Thread so decoding and encoding stay off the calling thread. Workers reply through the shared
 * companion activity with runOnUiThread. registerWith must set that activity and the context
 * before any call that uses them.
 */
package com.renbenix.pg_image_editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapFactory.decodeByteArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.ScriptIntrinsicResize
import android.renderscript.Type
import android.util.Log

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

import kotlin.math.PI
import kotlin.math.min
import kotlin.math.roundToInt

import org.json.JSONException

import renbenix.com.pg_common_params.CommonParamsReporter

/**
 * Receives every call on the channel; onActivityResult always returns false, so this class claims
 * no activity results.
 */
class PgImageEditor : MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {

    /**
     * Passes the raw image and two hex color strings, written without '#', to a GradientTask on a
     * new thread; the task sends the reply itself.
     */
    private fun dealImageBGColor(call: MethodCall, result: MethodChannel.Result) {
        val bytes = call.argument<ByteArray>("data")
        val colorDown = call.argument<String>("colorDown")
        val colorUp = call.argument<String>("colorUp")
        Thread(GradientTask(this, bytes, colorUp, colorDown, result)).start()
    }

    private fun dealImageNOColor(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")
        val originalData = call.argument<ByteArray>("oringinalData")
        // Composites the image in "data" over the one in "oringinalData" on a canvas the size of
        // the original; replies null when either array is missing or fails to decode.
        val runnable = Runnable {
            var byte: ByteArray? = null
            if (originalData != null && data != null) {
                val bitmap = decodeByteArray(data, 0, data.size)
                val originalBitmap = decodeByteArray(originalData, 0, originalData.size)
                if (originalBitmap == null || bitmap == null)  {
                    activity.runOnUiThread(Runnable { result.success(byte) })
                    return@Runnable
                }
                val originalBitmapWidth = originalBitmap.width
                val originalBitmapHeight = originalBitmap.height
                val newBitmap = Bitmap.createBitmap(originalBitmapWidth, originalBitmapHeight, Bitmap.Config.ARGB_8888)
                if (newBitmap != null) {
                    val canvas = Canvas(newBitmap)
                    val paint = Paint()
                    paint.isAntiAlias = true
                    // A default Paint is opaque black, so this rect makes every pixel left
                    // transparent by both images come out black.
                    canvas.drawRect(0.0f,0.0f,originalBitmapWidth.toFloat(),originalBitmapHeight.toFloat(),paint)
                    canvas.drawBitmap(originalBitmap, 0.0f,0.0f,paint)
                    // The overlay is drawn at the origin without scaling, so any part of it beyond
                    // the original's size is cut off.
                    canvas.drawBitmap(bitmap,0.0f,0.0f,paint)
                    canvas.save()
                    canvas.restore()
                    byte = encodePng(newBitmap)
                }
            }
            activity.runOnUiThread(Runnable { result.success(byte) })
        }
        Thread(runnable).start()
    }

    private fun compressImageKB(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")
        // The target is in kilobytes; the !! throws on this calling thread, before any task
        // starts, when the argument is absent.
        val compressKB = call.argument<Number>("compressKB")!!.toDouble()
        Thread(CompressKbTask(data, compressKB, result)).start()
    }

    private fun getImageOptions(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        Thread(ImageOptionsTask(path, result)).start()
    }

    private fun fixImageOrientation(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")
        // Rotates by the value ExifUtils.getOrientation returns, used as degrees, and replies with
        // PNG bytes, or null when decoding fails.
        val r = Runnable {
            val orientation = ExifUtils.getOrientation(data)
            val byteArray = data!!
            val resultBitmap = decodeByteArray(byteArray, 0, byteArray.size)
            if (resultBitmap == null) {
                activity.runOnUiThread(Runnable { result.success(null) })
                return@Runnable
            }

            val matrix = Matrix()

            val dstWidth = resultBitmap.width
            val dstHeight = resultBitmap.height
            matrix.postRotate(orientation.toFloat())

            // createBitmap with a matrix sizes the result to the rotated bounds, so a 400x300
            // source rotated 90 degrees gives 300x400; filter false uses nearest-pixel sampling.
            val rotatedBitmap = Bitmap.createBitmap(resultBitmap,0,0,dstWidth,dstHeight,matrix,false)

            val byte = encodePng(rotatedBitmap)
            activity.runOnUiThread(Runnable { result.success(byte) })
        }
        Thread(r).start()
    }

    private fun scaleWithTarget(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")
        val width = call.argument<Int>("width")
        val height = call.argument<Int>("height")
        val r = Runnable {
            // The width and height are used as given, so the aspect ratio is not kept, and
            // decodeAndScaleBitmap also blurs the image.
            decodeAndScaleBitmap(data!!, width!!, height!!)?.let {
                val byte = encodePng(it)
                activity.runOnUiThread(Runnable { result.success(byte) })
            } ?: activity.runOnUiThread(Runnable { result.success(null) })
        }
        Thread(r).start()
    }

    private fun getImageSize(call: MethodCall, result: MethodChannel.Result) {
        // The whole argument is the byte array rather than a map entry; a null argument gets a
        // null reply at once, without a thread.
        val bytes = call.arguments as ByteArray?
        bytes?.let {
            Thread(ImageSizeTask(bytes, result)).start()
        } ?: result.success(null)
    }

    // 按 maxWidth/maxHeight 等比缩小（不放大）并模糊图片，返回 PNG 数据
    private fun scaleImage(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")!!
        // A missing bound becomes Int.MAX_VALUE so that side never limits the scale.
        val maxWidth = if (call.hasArgument("maxWidth")) call.argument<Number>("maxWidth")!!.toInt() else Int.MAX_VALUE
        val maxHeight = if (call.hasArgument("maxHeight")) call.argument<Number>("maxHeight")!!.toInt() else Int.MAX_VALUE
        // 用于模糊化图片的宽度
        var blurWidth = 0
        var blurHeight = 0

        BitmapFactory.Options().inJustDecodeBounds = true
        // Decoding here runs on the calling thread; decodeAndScaleBitmap decodes the same bytes
        // again on the worker.
        val bitmap = decodeByteArray(data, 0, data.size)

        var originWidth = bitmap.width.toFloat()
        var originHeight = bitmap.height.toFloat()

        val widthScale = maxWidth / originWidth
        val heightScale = maxHeight / originHeight
        //只是缩小，不放大
        val scale = min(min(widthScale, heightScale), 1f)

        // Example: 2000x1000 with maxWidth 500 and no maxHeight gives widthScale 0.25, so scale
        // 0.25 and a 500x250 result.
        blurWidth = (scale * originWidth).roundToInt()
        blurHeight = (scale * originHeight).roundToInt()

        Thread(Runnable {
            // A reply is sent only when decodeAndScaleBitmap returns a bitmap.
            decodeAndScaleBitmap(data, blurWidth, blurHeight)?.let {
                val byte = encodePng(it)
                activity.runOnUiThread(Runnable {
                    result.success(byte)
                })
            }
        }).start()

    }

    // 等比缩放到刚好覆盖 width x height 并模糊图片，返回 PNG 数据
    private fun scaleWithMax(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")!!
        val maxWidth = call.argument<Number>("width")!!.toInt()
        val maxHeight = call.argument<Number>("height")!!.toInt()
        // 用于模糊化图片的宽度
        var blurWidth = 0
        var blurHeight = 0
        
        val optionsF = BitmapFactory.Options()
        optionsF.inJustDecodeBounds = true
        
        val bitmap = decodeByteArray(data, 0, data.size)
        
        var originWidth = bitmap.width.toFloat()
        var originHeight = bitmap.height.toFloat()
        
        // These are source-to-target ratios; dividing both sides by the smaller one makes one side
        // match exactly and the other equal or exceed its target.
        val widthScale = originWidth / maxWidth
        val heightScale = originHeight / maxHeight

        val scale = min(widthScale, heightScale)

        // Example: 2000x1000 into 500x500 gives ratios 4 and 2, scale 2, result 1000x500; a
        // 200x100 source gives ratios 0.4 and 0.2 and is enlarged to 1000x500.
        blurWidth = (originWidth / scale).roundToInt()
        blurHeight = (originHeight / scale).roundToInt()

        Thread(Runnable {
            decodeAndScaleBitmap(data, blurWidth, blurHeight)?.let {
                val byte = encodePng(it)
                activity.runOnUiThread(Runnable {
                    result.success(byte)
                })
            }
        }).start()

    }

    /**
     * Runs on the calling thread and replies with a map holding only "orientation".
     */
    private fun getImageExifInfo(call: MethodCall, result: MethodChannel.Result) {
        val bytes = call.argument<ByteArray>("data")
        val orientation = ExifUtils.getOrientation(bytes)
        val rMap = HashMap<String, Any>()
        rMap["orientation"] = orientation
        result.success(rMap)
    }

    private fun cropImage(call: MethodCall, result: MethodChannel.Result) {
        val path = call.argument<String>("path")
        // Any rectangle value that is not sent stays 0.
        var x = 0 // 裁切区域的X坐标
        var y = 0 // 裁切区域的Y坐标
        var width = 0 //裁切区域的宽
        var height = 0 //裁切区域的高
        if (call.hasArgument("left"))
            x = call.argument<Number>("left")!!.toInt()

        if (call.hasArgument("top"))
            y = call.argument<Number>("top")!!.toInt()

        if (call.hasArgument("width"))
            width = call.argument<Number>("width")!!.toInt()

        if (call.hasArgument("height"))
            height = call.argument<Number>("height")!!.toInt()

        // A negative origin is folded into the size so the far edge stays put: left -20 with width
        // 100 becomes left 0 with width 80.
        if (y < 0) {
            height += y
            y = 0
        }
        if (x < 0) {
            width += x
            x = 0
        }

        Thread(Runnable {
            // Replies with the saved PNG's path, or an empty string when the path is null, the
            // file does not decode, or no cropped bitmap is produced.
            path?.let {
                val srcBitmap = BitmapFactory.decodeFile(path)
                if (srcBitmap == null) {
                    activity.runOnUiThread(Runnable { result.success("") })
                    return@Runnable
                }
                CommonParamsReporter.INSTANCE.logPage("PGSDK cropImage path: $path")
                CommonParamsReporter.INSTANCE.logScreen("PGSDK cropImage left: $x top: $y width: $width height: $height bitmapW: ${srcBitmap.width} bitmapH: ${srcBitmap.height}")
                // Bitmap.createBitmap throws IllegalArgumentException when the rectangle reaches
                // past the decoded image or its width or height is not positive.
                val resultBitmap = Bitmap.createBitmap(srcBitmap, x, y, width, height)
                resultBitmap?.let {
                    // The cache subfolder is the width and height joined, so a 300x200 crop is
                    // saved under "300200".
                    val file = saveBitmapToFile(resultBitmap, "$width" + "$height")
                    val path = file.path
                    activity.runOnUiThread(Runnable { result.success(path) })
                }
                if(resultBitmap == null){
                    activity.runOnUiThread(Runnable { result.success("") })
                }
            }
            if (path == null) {
                activity.runOnUiThread(Runnable { result.success("") })
            }
        }).start()
    }

    /**
     * Returns null only when the bytes fail to decode; the RenderScript context is built from the
     * shared context and destroyed after each call.
     */
    private fun decodeAndScaleBitmap(data: ByteArray, newWidth: Int, newHeight: Int): Bitmap? {
        val bitmap = decodeByteArray(data, 0, data.size) ?: return null
        val rs = RenderScript.create(context)
        val scaled = blurAndResizeBitmap(rs, bitmap, newWidth, newHeight)
        rs.destroy()
        return scaled
    }

    /**
     * Writes under cacheDir/dirName, defaulting to "PGIC_temp" for a null or empty name, with the
     * current milliseconds as the file name.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, newDirName: String?): File {
        var dirName = "PGIC_temp"
        if (!newDirName.isNullOrEmpty()) dirName = newDirName
        val path = context.cacheDir.absolutePath + File.separator + dirName
        val dirs = File(path)
        dirs.mkdirs()
        val file = File(path, System.currentTimeMillis().toString() + ".png")
        file.createNewFile()
        // A write failure is only printed, and the File is still returned.
        try {
            val fout = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout)
            fout.flush()
            fout.close()
        } catch (e: Exception){
            e.printStackTrace()
        }
        CommonParamsReporter.INSTANCE.logPage("PGSDK saveImage: ${file.path}")
        return file
    }

    private fun compressImage(call: MethodCall, result: MethodChannel.Result) {
        val data = call.argument<ByteArray>("data")
        // The fraction sent, for example 0.8, is logged, scaled to 80 and logged again on the
        // worker.
        var compression = call.argument<Number>("compression")!!.toDouble()
        CommonParamsReporter.INSTANCE.logPageWithValue("compressImage", "compression: $compression")
        compression *= 100
        Thread(Runnable {
            CommonParamsReporter.INSTANCE.logPageWithValue("compressImage", "compression: $compression")
            // The !! throws on the worker thread when "data" was not sent; an undecodable image
            // replies null.
            val bitmap = decodeByteArray(data!!, 0, data.size)
            if (bitmap == null) {
                activity.runOnUiThread(Runnable { result.success(null) })
                return@Runnable
            }
            val byte = encodePngCompressed(bitmap, compression.toInt())
            byte?.let {
                activity.runOnUiThread(Runnable {
                    result.success(byte)
                })
            }
        }).start()
    }

    /**
     * Replies true without checking or requesting any permission.
     */
    private fun requestPermissions(result: MethodChannel.Result?) {
        result?.success(true)
    }

    /**
     * Lossless PNG encoding; Android ignores the quality value for PNG.
     */
    private fun encodePng(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    private fun encodePngCompressed(bitmap: Bitmap, compression: Int): ByteArray? {
        var byte: ByteArray? = null
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // The array is copied out before reset, so clearing the stream does not change the
        // returned bytes.
        byte = stream.toByteArray()
        stream.reset()
        return byte
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent): Boolean {
        return false
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Logs every incoming method name before dispatch; names not matched below get
        // notImplemented.
        CommonParamsReporter.INSTANCE.logEventWithValue("PGSDK pg_image_editor onMethodCall " , call.method)

        when (call.method) {
            "getImageExifInfo" -> {
                getImageExifInfo(call, result)
            }
            "fixImageOrientation" -> {
                fixImageOrientation(call, result)
            }
            "dealImageBGColor" -> {
                dealImageBGColor(call, result)
            }
            "getImageSize" -> {
                getImageSize(call, result)
            }
            "scaleWithMax" -> {
                scaleWithMax(call, result)
            }
            "scaleWithTarget" -> {
                scaleWithTarget(call, result)
            }
            "dealImageNOColor" -> {
                dealImageNOColor(call, result)
            }
            "getImageOptions" -> {
                getImageOptions(call, result)
            }
            "cropImage" -> {
                cropImage(call, result)
            }
            "compressImageKB" -> {
                compressImageKB(call, result)
            }
            "requestPermissions" -> {
                requestPermissions(result)
            }
            "compressImage" -> {
                compressImage(call, result)
            }
            "scaleImage" -> {
                scaleImage(call, result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Blurs at the full source size first, then bicubic-resizes the blurred allocation into a new
     * bitmap of the requested size, using the source's config.
     */
    fun blurAndResizeBitmap(rs: RenderScript, src: Bitmap, newWidth: Int, newHeight: Int): Bitmap {

        val bitmapConfig = src.config
        // blur radius grows with the downscale ratio, clamped to (0, 25]
        val blurRadius = min(25f, Math.max(0.0001f, src.width / newWidth.toFloat() / PI.toFloat() * 2.5f - 1.5f))
        // Allocate memory for Renderscript to work with
        val input = Allocation.createFromBitmap(
                rs,
                src
        )
        val output = Allocation.createTyped(rs, input.type)

        // Load up an instance of the specific script that we want to use.
        val script = ScriptIntrinsicBlur.create(rs, input.element)
        script.setInput(input)
        // Only the width ratio sets the radius: 2000 to 500 gives 4/π·2.5−1.5 ≈ 1.68, and an
        // unchanged width gives a negative value that clamps to 0.0001, which is almost no blur;
        // ScriptIntrinsicBlur accepts radii only in (0, 25].
        script.setRadius(blurRadius)
        // Start the ScriptIntrinisicBlur
        script.forEach(output)
        // Destroy the temp bitmap
        input.destroy()
        script.destroy()

        // The new bitmap shares the source's config, so its element matches the resized allocation
        // that copyTo writes into it.
        val newBitmap = Bitmap.createBitmap(
                newWidth,
                newHeight,
                bitmapConfig
        )
        //缩小图片
        val scaleType = Type.createXY(
                rs,
                output.element,
                newWidth,
                newHeight
        )
        val scaleOut = Allocation.createTyped(rs, scaleType)
        val scaleScript = ScriptIntrinsicResize.create(rs)

        scaleScript.setInput(output)
        scaleScript.forEach_bicubic(scaleOut)
        scaleOut.copyTo(newBitmap)
        // output can only be destroyed here, after the resize script has read it.
        output.destroy()
        scaleOut.destroy()
        scaleScript.destroy()
        return newBitmap
    }
    companion object Companion {
        /**
         * These lateinit statics are shared by all instances; using one before registerWith
         * assigns it throws UninitializedPropertyAccessException, and a later registration
         * overwrites both.
         */
        @JvmStatic lateinit var activity: Activity
        @JvmStatic lateinit var context: Context
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val channel = MethodChannel(registrar.messenger(), "pg_image_editor")
            channel.setMethodCallHandler(PgImageEditor())
            activity = registrar.activity()
            context = registrar.context()
        }
    }

    // 图片渐变背景：从上到下由 colorUp 渐变到 colorDown。 参数{colorDown, colorUp, data}
    private class GradientTask(private val editor:PgImageEditor, private val bytes:ByteArray?, private val colorUp:String?, private val colorDown:String?, private val result: MethodChannel.Result) : Runnable {
        override fun run() {
            // Missing or undecodable input replies with the input bytes unchanged rather than with
            // null.
            bytes?.let {
                val resultBitmap = decodeByteArray(bytes, 0, bytes.size)
                if (resultBitmap == null) {
                    activity.runOnUiThread(GradientErrorCallback())
                    return
                }
                val dstWidth = resultBitmap.width
                val dstHeight = resultBitmap.height
                val newBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                val dst = Rect(0, 0, dstWidth, dstHeight)
                canvas.clipRect(dst)
                val paint = Paint()
                // The gradient runs down the vertical center line from colorUp at the top to
                // colorDown at the bottom; '#' is added here, so "FF0000" or "80FF0000" are
                // expected, and Color.parseColor throws IllegalArgumentException on a malformed
                // string.
                paint.shader = LinearGradient(dstWidth / 2f, 0.0f, dstWidth / 2f, dstHeight.toFloat(), Color.parseColor("#$colorUp"), Color.parseColor("#$colorDown"), Shader.TileMode.CLAMP)
                paint.isAntiAlias = true
                paint.style = Paint.Style.FILL
                canvas.drawRect(0.0f, 0.0f, dstWidth.toFloat(), dstHeight.toFloat(), paint)
                // The image is drawn over the gradient, which shows only through its transparent
                // or semi-transparent pixels.
                canvas.drawBitmap(resultBitmap, 0.0f, 0.0f, paint)
                canvas.save()
                canvas.restore()
                val byte = editor.encodePng(newBitmap)
                activity.runOnUiThread(GradientSuccessCallback(byte))
            } ?: run {
                activity.runOnUiThread(GradientErrorCallback())
            }
        }

        /**
         * Both inner callbacks read result and bytes from the enclosing task and run on the UI
         * thread.
         */
        private inner class GradientSuccessCallback(private val output: ByteArray) : Runnable {
            override fun run() {
                result.success(output)
            }
        }

        private inner class GradientErrorCallback : Runnable {
            override fun run() {
                result.success(bytes)
            }
        }
    }

    private class CompressKbTask(private val bytes:ByteArray?, private val compressKB:Double, private val result: MethodChannel.Result) : Runnable {
        override fun run() {
            // Example: at a 200 KB target, a 500 KB encoding is redone at 100, 95, 90 and so on
            // until an encoding fits.
            var quality = 100
            val stream = ByteArrayOutputStream()
            // The !! throws when no bytes were sent; an undecodable image replies null.
            val bitmap = decodeByteArray(bytes!!, 0, bytes.size)
            if (bitmap == null) {
                activity.runOnUiThread(Runnable { result.success(null) })
                return
            }

            //首先进行一次大范围压缩

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            // quality 0 is the last pass; a target it can't reach gets that smallest encoding
            while (compressKB != 0.0 && quality >= 0) {
                // A target of 0 skips the loop and returns the quality-100 encoding; a target the
                // quality-0 pass cannot reach, including a negative one, ends the loop when
                // quality falls to -5.
                if (stream.size() / 1024.0 <= compressKB) {
                    break //跳出循环
                } else {
                    stream.reset()//重置stream即清空stream
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)//这里按quality%压缩，把压缩后的数据存放到stream中
                    quality -= 5//每次都减少5
                    Log.e("compressImage", "" + quality)
                    Log.e("compressImage", "" + stream.size() / 1024.0)
                }
            }
            activity.runOnUiThread(Runnable { result.success(stream.toByteArray()) })
        }
    }

    private class ImageOptionsTask(private val path:String?, private val result: MethodChannel.Result) : Runnable {
        override fun run() {
            // Decodes the whole file just to read its size; the reply maps "width" and "height" to
            // doubles, or is null when decoding fails.
            val bitmap = BitmapFactory.decodeFile(path)
            if (bitmap == null) {
                activity.runOnUiThread(Runnable { result.success(null) })
                return
            }
            val width = bitmap.width //根据Bitmap对象获取宽
            val height = bitmap.height //获取高
            val map = HashMap<String, Double?>()
            try {
                map["width"] = width.toDouble()
                map["height"] = height.toDouble()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            activity.runOnUiThread(Runnable { result.success(map) })
        }
    }

    private class ImageSizeTask(private val bytes:ByteArray?, private val result: MethodChannel.Result) : Runnable {
        override fun run() {
            // Same width/height map as ImageOptionsTask, built from bytes; the bytes are never
            // null here because getImageSize checks them first.
            val bitmap = decodeByteArray(bytes!!, 0, bytes.size)
            bitmap?.let {
                val width = bitmap.width //根据Bitmap对象获取宽
                val height = bitmap.height //获取高
                val map = HashMap<String, Double?>()
                map["width"] = width.toDouble()
                map["height"] = height.toDouble()
                activity.runOnUiThread(Runnable { result.success(map) })
            }  ?: activity.runOnUiThread(Runnable { result.success(null) })
        }
    }

}
