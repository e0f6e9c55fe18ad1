/*
 * Decodes picture bytes off the main thread and runs face detection. It then answers the Flutter
 * call with the main face's rectangle, the image size and the feature points, or with an error
 * when no main face is found.
 */
package com.minerio.idcamerason.pguniversaldetector

import android.graphics.BitmapFactory
import app.face.util.log.Logger
import io.flutter.plugin.common.MethodChannel.Result

internal class DetectFaceTask(private val picBytes: ByteArray, private val result: Result) : Runnable {
    override fun run() {
        val bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.size)
        // This call answers from its own result, not the one stored for later readers.
        val detected = UniversalDetectorPlugin.detect(bitmap)


        val results = ArrayList<HashMap<String, Any>>()


        detected?.mainFace?.let {

            val faceData = HashMap<String, Any>()
            // Rectangle text is {{left, top}, {width, height}}; a rect from (10, 20) to (110, 170)
            // gives "{{10, 20}, {100, 150}}".
            faceData["faceRect"] = "{{${it.rect.left}, ${it.rect.top}}, {${it.rect.width()}, ${it.rect.height()}}}"
            faceData["imageSize"] = "{${bitmap.width}, ${bitmap.height}}"
            Logger.log("face left: ${it.rect.left} top: ${it.rect.top} width: ${it.rect.width()} height: ${it.rect.height()}")
            val featureData = ArrayList<String>()
            // The points array holds two values per point, so size / 2 points are read.
            for (i in 0 until it.points.size / 2) {
                val x = it.getX(i)
                val y = it.getY(i)
                featureData.add("{$x, $y}")
            }
            faceData["allFeaturePoints"] = featureData
            results.add(faceData)


            // Replies go through runOnUiThread because Flutter results must be answered on the
            // platform thread.
            UniversalDetectorPlugin.activity.runOnUiThread {
                result.success(results)
            }

        }



        if (detected?.mainFace == null) {
            UniversalDetectorPlugin.activity.runOnUiThread {
                result.error("pg_universal_detector", "detectFace no faces", "")
            }
        }
    }
}
