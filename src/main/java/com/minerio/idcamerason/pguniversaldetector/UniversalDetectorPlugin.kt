/*
 * Serves the Flutter channel "pg_universal_detector": detectFace lazily configures one shared face
 * detector against the registered activity, then hands the image bytes to a DetectFaceTask on a
 * new thread. The companion holds the detector, its ready flag, the latest detection result and
 * the activity, so all handler instances share them. registerWith must run first, because
 * detectFace reads the lateinit activity. releaseDetector clears the ready flag, so the next
 * detectFace initializes the detector again.
 */
package com.minerio.idcamerason.pguniversaldetector

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import app.face.track.model.FaceDetectionResult
import app.face.track.FaceTrackConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import renbenix.com.pg_common_params.CommonParamsReporter
import us.renbenix.facedetector.renbenix.FaceDetector

class UniversalDetectorPlugin : MethodCallHandler {


    private fun detectFace(call: MethodCall, result: Result) {
        val picBytes = call.arguments as ByteArray
        // Each request gets its own thread; the lock in detect keeps those threads from running
        // the detector at the same time.
        Thread(DetectFaceTask(picBytes, result)).start()
    }


    override fun onMethodCall(call: MethodCall, result: Result) {

        // Every incoming method name is logged through CommonParamsReporter before dispatch,
        // including unknown ones.
        CommonParamsReporter.INSTANCE.logEventWithValue("PGSDK pg_universal_detector onMethodCall ", call.method)
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "detectFace" -> {
                UniversalDetectorPlugin.initDetector(UniversalDetectorPlugin.activity)
                detectFace(call, result)
            }
            else -> result.notImplemented()
        }
    }


    companion object UniversalDetectorCompanion {

        private var detectorReady: Boolean = false

        /**
         * One FaceDetector is shared by every call, and each detection overwrites the result held
         * in detectionResult.
         */
        internal val faceDetector: FaceDetector = FaceDetector()

        private var detectionResult: FaceDetectionResult? = null


        fun getDetectionResult(): FaceDetectionResult? {
            return detectionResult
        }

        fun setDetectionResult(detectionResult: FaceDetectionResult?) {
            UniversalDetectorPlugin.detectionResult = detectionResult
        }

        fun releaseDetector() {
            if (UniversalDetectorPlugin.faceDetector != null) {
                UniversalDetectorPlugin.detectorReady = false
                UniversalDetectorPlugin.faceDetector.release()
            }
        }

        private fun initDetector(context: Context) {
            if (!UniversalDetectorPlugin.detectorReady) {
                // The value returned by init is stored as the current detection result until the
                // first detect replaces it.
                UniversalDetectorPlugin.setDetectionResult(UniversalDetectorPlugin.faceDetector.init(context, ByteArray(0)))
                // The config is read, set to static detection with a 0.3 threshold and no
                // mirroring, then written back.
                val config = UniversalDetectorPlugin.faceDetector.config
                config.mode = FaceTrackConfig.Mode.STATIC_NORMAL
                config.threshold = 0.3f
                config.isMirror = false
                UniversalDetectorPlugin.faceDetector.config = config
                UniversalDetectorPlugin.detectorReady = true
            }
        }

        /**
         * Null bytes return without detecting; otherwise the result is kept only in
         * detectionResult, for getDetectionResult.
         */
        fun detectFromBytes(picBytes: ByteArray?) {
            if (picBytes == null) return
            UniversalDetectorPlugin.detect(BitmapFactory.decodeByteArray(picBytes, 0, picBytes.size))
        }

        /** One detection at a time on the shared detector; the result is stored and returned. */
        internal fun detect(bitmap: Bitmap?): FaceDetectionResult? {
            val detected = synchronized(UniversalDetectorPlugin.faceDetector) {
                UniversalDetectorPlugin.faceDetector.detect(bitmap)
            }
            UniversalDetectorPlugin.setDetectionResult(detected)
            return detected
        }


        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "pg_universal_detector")
            channel.setMethodCallHandler(UniversalDetectorPlugin())
            // The handler reads activity only when a call arrives, so setting it after the handler
            // is attached still works for later calls.
            UniversalDetectorPlugin.activity = registrar.activity()
        }

        internal lateinit var activity: Activity
    }
}
