/*
 * Bridges a Flutter method channel to a Unity photo editor. Each platform view hosts the shared
 * Unity player and receives calls on its own channel. It stores beauty, makeup, sticker and
 * background values in MakeupSettings and forwards comma-, pipe- and '#'-delimited strings to
 * UnityEditCaller. Setup runs in declaration order: the activity, then the view (which reuses or
 * starts the player), then the channel handler, the Unity callbacks and the extracted makeup
 * resources. Simple calls answer at once, while undo, redo, painting, image setup and export
 * register a callback on UnityEditCallbackHandler and answer later on the UI thread.
 */
package com.renbenix.pg_unity_view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.renbenix.pg_unity_view.magnifier.MagnifierRenderer
import com.renbenix.pg_unity_view.nativeSdk.PgDeepMaskingNDK
import com.renbenix.pg_unity_view.StyleMakeupLoader.MakeupCategory
import com.renbenix.pg_unity_view.StyleMakeupLoader.MakeupSettings
import com.renbenix.pg_unity_view.StyleMakeupLoader
import com.renbenix.pg_unity_view.unity.UnityManager
import com.renbenix.pg_unity_view.unity.ZipExtractor
import com.minerio.idcamerason.pguniversaldetector.UniversalDetectorPlugin
import common.log.util.debug.DebugLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import io.flutter.view.TextureRegistry
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID
import renbenix.com.pg_common_params.PgCommonParamsPlugin
import us.renbenix.nativeinterface.UnityInterface
import us.renbenix.u3dengine.UnityControlCaller
import us.renbenix.u3dengine.edit.EditModel
import us.renbenix.u3dengine.edit.UnityEditCaller

/**
 * Implements PlatformView so Flutter embeds unityView, MethodCallHandler for its own
 * 'pg_unity_view_<id>' channel, and UnityManager.Listener so it is added to the shared manager's
 * listener set.
 */
@SuppressLint("NewApi")
class UnityPlatformView(
        private val registrar: PluginRegistry.Registrar,
        id: Int)
    : PlatformView, MethodChannel.MethodCallHandler, UnityManager.Listener {

    /**
     * Initialized before unityView because createUnityView passes it to UnityManager.initPlayer;
     * property initializers and init blocks run in declaration order.
     */
    internal val activity: Activity = registrar.activity()
    private val magnifierRenderer = MagnifierRenderer()

    init {
        DebugLog.debug("getUnityView", "getUnityView")
    }

    /**
     * Built during construction: if UnityManager already has a loaded player it is attached at
     * once and resumed when paused, otherwise the player is started and set on this view later
     * through SetViewPlayerCallback.
     */
    private val unityView = createUnityView(registrar)
    private val channel = MethodChannel(registrar.messenger(), "pg_unity_view_$id")
    /**
     * Set by prepareMakeupResources in the init block; the 'default' makeup names in
     * applyMakeupParams and in the makeup call resolve to folders under it, and reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var makeupResPath: File

    /**
     * Assigned in the init block from UnityEditCallbackHandler.getInstance(); EditRequestFunction
     * also reaches it through its owner to register the second export callback.
     */
    internal val callbackHandler: UnityEditCallbackHandler

    private var magnifierTextureRegistry: TextureRegistry? = null
    /**
     * Assigned only by initMagnifier; paintCommit releases it, so a paintCommit call before any
     * initMagnifier call throws UninitializedPropertyAccessException.
     */
    private lateinit var flutterSurfaceTexture: TextureRegistry.SurfaceTextureEntry


    init {
        channel.setMethodCallHandler(this)
        UnityManager.addListener(this)

        /**
         * 注册Unity回调
         */
        callbackHandler = UnityEditCallbackHandler.getInstance()
        callbackHandler.registerCallbacks()

        // Must set makeupResPath before any method call resolves a 'default' makeup name.
        prepareMakeupResources()
    }

    /**
     * 拷贝美妆资源
     */
    private fun prepareMakeupResources() {
        // Both branches create the folder and extract makeup_android.zip into it; when the folder
        // already holds files it is first passed to deleteOnExit, which only schedules removal for
        // when the VM exits and leaves the current files in place.
        makeupResPath = File("${activity.cacheDir}/makeup/default")

        if (makeupResPath.exists() && makeupResPath.listFiles()?.isNotEmpty() == true) {
            makeupResPath.deleteOnExit()
            DebugLog.info("makeup res: delete")

            makeupResPath.mkdirs()
            ZipExtractor.instance.extract(activity, "makeup_android.zip", makeupResPath.path)
            DebugLog.info("makeup unzip: is Ok")
        } else {
            makeupResPath.mkdirs()
            ZipExtractor.instance.extract(activity, "makeup_android.zip", makeupResPath.path)
        }
    }

    /**
     * Rebuilds clotheParams, the sticker string sent to Unity, as 'path,x,y,exposure,scale,level'.
     * With no sticker the path slot is empty, so the string starts with a comma. With a sticker
     * the image file is decoded to record its width and height, and if decoding returns null the
     * earlier dimensions are kept. Example: path '/s.png', x 0.5, y 0.25, exposure E, scale 1.0,
     * level 2 gives '/s.png,0.5,0.25,E,1.0,2'.
     */
    private fun sendEditParams() {
        if (MakeupSettings.instance.clothePath.isEmpty()) {
            MakeupSettings.instance.clotheParams = "," +
                    "${MakeupSettings.instance.clotheX}," +
                    "${MakeupSettings.instance.clotheY}," +
                    "${MakeupSettings.instance.exposure}," +
                    "${MakeupSettings.instance.clotheScale}," +
                    "${MakeupSettings.instance.level}"
        } else {
            val bitmap = BitmapFactory.decodeFile(MakeupSettings.instance.clothePath)
            if (bitmap != null) {
                MakeupSettings.instance.setClotheWidth(bitmap.width)
                MakeupSettings.instance.setClotheHeight(bitmap.height)
            }
            MakeupSettings.instance.clotheParams = "${MakeupSettings.instance.clothePath}," +
                    "${MakeupSettings.instance.clotheX}," +
                    "${MakeupSettings.instance.clotheY}," +
                    "${MakeupSettings.instance.exposure}," +
                    "${MakeupSettings.instance.clotheScale}," +
                    "${MakeupSettings.instance.level}"
        }
    }

    /**
     * Snapshot of the twelve values applyMakeupParams reads, keyed by the same names Flutter uses.
     * exitCurrentModule compares two snapshots to decide whether Unity needs the values again.
     * Settings outside this map, such as dark circles, nasolabial folds, bright eyes and the
     * background, therefore never count as a change.
     */
    private fun buildParamsMap(): Map<String, Any> {
        return mapOf(
                "makeup" to MakeupSettings.instance.makeupPath,
                "yinying" to MakeupSettings.instance.shadow,
                "mopi" to MakeupSettings.instance.skinSmoothing,
                "clotheY" to MakeupSettings.instance.clotheY,
                "clotheX" to MakeupSettings.instance.clotheX,
                "fajixian" to MakeupSettings.instance.hairline,
                "makeupValue" to MakeupSettings.instance.makeupStrength,
                "meibai" to MakeupSettings.instance.whitening,
                "shoulian" to MakeupSettings.instance.faceSlim,
                "xiaolian" to MakeupSettings.instance.vFace,
                "clotheScale" to MakeupSettings.instance.clotheScale,
                "clothe" to MakeupSettings.instance.clothePath
        )
    }

    /**
     * Reads the whole file in 1024-byte chunks and deletes it only after a full read. A missing
     * file throws FileNotFoundException from the FileInputStream constructor, before the try
     * block. An IOException while reading returns null and leaves the file on disk. Both export
     * renders are read through this method.
     */
    @Throws(FileNotFoundException::class)
    internal fun readAndDeleteFile(filePath: String): ByteArray?{
        val file = File(filePath)
        val fis = FileInputStream(file)
        val buf = ByteArray(1024)
        var len = -1
        try {
            val outStream = ByteArrayOutputStream()
            while (true) {
                len = fis.read(buf)
                if (len == -1) {
                    break
                }
                outStream.write(buf, 0, len)
            }
            val data = outStream.toByteArray()
            outStream.close()
            fis.close()
            File(filePath).delete()
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Turns the selected style folder into makeupParams. An empty makeupPath gives an empty
     * string; otherwise the strength is followed by one '|'-prefixed bundle path per item of the
     * style index. Example: strength 0.6, makeupPath '/m/' and bundles 'a' and 'b' give
     * '0.6|/m/a|/m/b'. When loadStyleParam returns null, makeupParams keeps its previous value.
     */
    private fun applyStyleMakeup() {
        var xmlPath = ""
        if (MakeupSettings.instance.makeupPath.isEmpty()) {
            MakeupSettings.instance.makeupParams = ""
        } else {
            val styleParam = StyleMakeupLoader.instance.loadStyleParam(MakeupSettings.instance.makeupPath)
            if (styleParam == null) {
                Exception("renderStyleMakeup Failed: parsePackageIndexJson failed")
            }
            if (styleParam != null) {
                // The IntArray only supplies indexes: mapIndexed runs once per item and its
                // returned list is discarded, so the work done is the appending to xmlPath. A null
                // items list throws at '!!'.
                val effectPaths = IntArray(styleParam.items!!.size)
                effectPaths.mapIndexed { index, _ ->
                    val path = "|${MakeupSettings.instance.makeupPath}${styleParam.items!![index]["bundle"]}"
                    xmlPath += path
                    path
                }
                MakeupSettings.instance.makeupParams = MakeupSettings.instance.makeupStrength.toString() + xmlPath
            }

        }
    }

    /**
     * Joins all stored values into four '#'-separated fields. The first holds the soft-skin pairs
     * (smoothing, whitening, shadow) and the second is makeupParams. The third holds the face and
     * retouch pairs (slim, V-face, hairline, dark circles, nasolabial folds, bright eyes) and the
     * fourth is the background gradient. Each pair is 'effectId,value' with the id from
     * StyleMakeupLoader and the value from MakeupSettings, and pairs are joined by '|'. For
     * example, id 'S' at 0.5 and id 'W' at 0.3 start the string 'S,0.5|W,0.3|'.
     */
    private fun buildBody() : String {
        return "${StyleMakeupLoader.instance.skinSmoothing},${MakeupSettings.instance.skinSmoothing}" +
                "|${StyleMakeupLoader.instance.whitening},${MakeupSettings.instance.whitening}" +
                "|${StyleMakeupLoader.instance.shadow},${MakeupSettings.instance.shadow}" +
                "#${MakeupSettings.instance.makeupParams}" +
                "#${StyleMakeupLoader.instance.faceSlim},${MakeupSettings.instance.faceSlim}" +
                "|${StyleMakeupLoader.instance.vFace},${MakeupSettings.instance.vFace}" +
                "|${StyleMakeupLoader.instance.hairline},${MakeupSettings.instance.hairline}" +
                "|${StyleMakeupLoader.instance.darkCircles},${MakeupSettings.instance.darkCircles}" +
                "|${StyleMakeupLoader.instance.nasolabialFolds},${MakeupSettings.instance.nasolabialFolds}" +
                "|${StyleMakeupLoader.instance.brightEyes},${MakeupSettings.instance.brightEyes}" +
                "#${MakeupSettings.instance.backgroundGradient}"
    }

    internal fun buildRenderParams(normalPath: String): String {
        val hasClothe = if (MakeupSettings.instance.clothePath.isEmpty()) "0" else "1"
        // Five '#'-separated fields: a leading 0, the output path, the body, the sticker string
        // and a 0/1 flag for whether a sticker path is set.
        return "0#${normalPath}#${buildBody()}#${MakeupSettings.instance.clotheParams}#${hasClothe}"
    }

    /**
     * Sends the full body; setDefaultPortraitValue and exitCurrentModule call it after
     * applyMakeupParams has refreshed MakeupSettings.
     */
    private fun pushRenderingParams() {
        UnityEditCaller.Edit.setRenderingParams(buildBody())
    }

    /**
     * setStrengthWithMode
     *
     * - Parameter type: 模式值
     * - Parameter id: 特效类型
     * - Parameter value: 特效值
     * - Parameter bEnd: 开关状态
     *
     */
    private fun setStrengthMode(type: Int, id: String, value: Any?, bEnd: Boolean?) {
        // Encodes one slider change for Unity. Type 1 sends the value unchanged behind 'bg'. Types
        // 2 and 4 expect value to be a Double on a 0–100 scale, divide it by 100 and need a
        // non-null bEnd, so type 2, id 'k', 40.0 and true become '2,k,0.4,1'. Any other type
        // leaves effectType empty, and the empty string is still sent.
        var effectType = ""

        when (type) {
            1 ->
                effectType = "$type,bg,$value"
            2, 4 ->
                effectType = "$type,$id,${(value as Double / 100).toFloat()},${if (bEnd!!) 1 else 0}"
            3 ->
                if (!MakeupSettings.instance.makeupPath.isEmpty()) {
                    // The style strength comes from the stored makeupStrength rather than value, and
                    // nothing is set when no style directory is selected.
                    effectType = "$type,,${MakeupSettings.instance.makeupStrength},${if (bEnd!!) 1 else 0}"
                }
        }

        UnityEditCaller.Edit.setStrengthWithMode(effectType)
    }

    /**
     * 背景更换
     *
     * @param type 模式值
     * @param color1 渐变1色值
     * @param color2 渐变2色值
     */
    private fun setBackgroundWithMode(type: Int, color1: String, color2: String) {
        // Stored as well as sent so that later bodies from buildBody carry the same
        // 'mode,color1,color2' background; setImage stores the initial value the same way.
        val gradientStr = "$type,$color1,$color2"
        MakeupSettings.instance.backgroundGradient = gradientStr
        UnityEditCaller.Edit.setChangeBackground(gradientStr)
    }

    /**
     * Applies the given values, then sends the body, the sticker string and the 0/1 sticker flag.
     * These are the same fields as buildRenderParams without its leading mode and output path. A
     * null map does nothing.
     */
    private fun resetPreviewTexture(params: HashMap<String, Any>?) {
        if (params != null) {
            applyMakeupParams(params)
            val hasClothe = if (MakeupSettings.instance.clothePath.isEmpty()) "0" else "1"
            val unityParams = "${buildBody()}#${MakeupSettings.instance.clotheParams}#$hasClothe"
            UnityEditCaller.Edit.resetToPreviewTexture(unityParams)
        }
    }

    /**
     * Copies a full parameter map from Flutter into MakeupSettings, then rebuilds the sticker and
     * style strings. This order matters because sendEditParams and applyStyleMakeup read the
     * fields just set. Each numeric key must be present as a Double; a missing key or another type
     * throws at the cast. Dark circles, nasolabial folds, bright eyes and the background are not
     * read here, so they keep their current values.
     */
    internal fun applyMakeupParams(params: Map<String, Any?>?) {
        if (params != null) {
            MakeupSettings.instance.makeupStrength = (params["makeupValue"] as Double).toFloat()
            // Values above 1 are taken as percentages, so Flutter may send either scale: 60.0
            // becomes 0.6, while 0.6 stays 0.6. The same rule is repeated for each slider below.
            if (MakeupSettings.instance.makeupStrength > 1) {
                MakeupSettings.instance.makeupStrength = MakeupSettings.instance.makeupStrength / 100.0f
            }
            // 'none' clears the style; 'default1' to 'default3' resolve to folders extracted under
            // makeupResPath, and any other string is used as a path as given.
            MakeupSettings.instance.makeupPath = if (params["makeup"] == "none") {
                ""
            } else {
                when (val makeup = params["makeup"] as String) {
                    "default1" -> "$makeupResPath/makeup_default1"
                    "default2" -> "$makeupResPath/makeup_default2"
                    "default3" -> "$makeupResPath/makeup_default3"
                    else -> makeup
                }
            }
            MakeupSettings.instance.clothePath = if (params["clothe"] as String != "none") params["clothe"] as String else ""
            MakeupSettings.instance.clotheScale = (params["clotheScale"] as Double).toFloat()
            MakeupSettings.instance.clotheX = (params["clotheX"] as Double).toFloat()
            MakeupSettings.instance.clotheY = (params["clotheY"] as Double).toFloat()

            MakeupSettings.instance.skinSmoothing = (params["mopi"] as Double).toFloat()
            if (MakeupSettings.instance.skinSmoothing > 1) {
                MakeupSettings.instance.skinSmoothing = MakeupSettings.instance.skinSmoothing / 100.0f
            }
            MakeupSettings.instance.whitening = (params["meibai"] as Double).toFloat()
            if (MakeupSettings.instance.whitening > 1) {
                MakeupSettings.instance.whitening = MakeupSettings.instance.whitening / 100.0f
            }
            MakeupSettings.instance.shadow = (params["yinying"] as Double).toFloat()
            if (MakeupSettings.instance.shadow > 1) {
                MakeupSettings.instance.shadow = MakeupSettings.instance.shadow / 100.0f
            }
            MakeupSettings.instance.faceSlim = (params["shoulian"] as Double).toFloat()
            if (MakeupSettings.instance.faceSlim > 1) {
                MakeupSettings.instance.faceSlim = MakeupSettings.instance.faceSlim / 100.0f
            }
            MakeupSettings.instance.vFace = (params["xiaolian"] as Double).toFloat()
            if (MakeupSettings.instance.vFace > 1) {
                MakeupSettings.instance.vFace = MakeupSettings.instance.vFace / 100.0f
            }
            MakeupSettings.instance.hairline = (params["fajixian"] as Double).toFloat()
            // Hairline can be negative, so the magnitude is tested: -50.0 becomes -0.5, while -0.5
            // is kept.
            if (Math.abs(MakeupSettings.instance.hairline) > 1) {
                MakeupSettings.instance.hairline = MakeupSettings.instance.hairline / 100.0f
            }
            sendEditParams()
            applyStyleMakeup()
        }
    }

    /**
     * Writes the bitmap into the external cache, named by the current time in milliseconds, and
     * returns that path. The quality of 100 applies to JPEG; PNG ignores it. Write errors are only
     * printed, so the path is returned even when nothing was written. A null external cache
     * directory throws at '!!'.
     */
    private fun saveBitmapToCache(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat): String {
        val path = activity.externalCacheDir!!.path + "/" + System.currentTimeMillis().toString()
        val imageFile = File(path)
        try {
            val fos = FileOutputStream(imageFile)
            bitmap.compress(compressFormat, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return imageFile.path
    }

    private fun createUnityView(registrar: PluginRegistry.Registrar): UnityView {
        val unityView = UnityView(registrar.context())
        if (UnityManager.getLoadedPlayer() != null) {
            unityView.unityPlayer = UnityManager.getLoadedPlayer()
            // A player paused by an earlier 'dispose' or 'pause' call is resumed so that the new
            // view shows live output.
            if (UnityManager.isPaused) {
                UnityManager.getLoadedPlayer()?.resume()
                UnityManager.setPaused(false)
            }
        } else {
            UnityManager.initPlayer(activity, SetViewPlayerCallback(unityView))
        }
        return unityView
    }

    override fun getView(): View {
        return unityView
    }

    override fun dispose() {
    }

    @SuppressLint("NewApi")
    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
    }

    @SuppressLint("NewApi")
    override fun onInputConnectionLocked() {
        super.onInputConnectionLocked()
    }

    @SuppressLint("NewApi")
    override fun onInputConnectionUnlocked() {
        super.onInputConnectionUnlocked()
    }

    @SuppressLint("NewApi")
    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
    }


    /**
     * 处理来自Flutter的方法调用
     *
     * @param methodCall
     * @param result
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // Each branch either calls result.success itself or returns after handing result to a
        // callback; the branches waiting on Unity post their answer through runOnUiThread.
        DebugLog.debug("PGSDK untiy_render", methodCall.method)

        when (methodCall.method) {
            "create" -> {
                result.success(0)
            }

            "createUnity" -> {
                // Answers true once UnityManager reports the player ready; if a player already
                // exists, the answer is immediate.
                UnityManager.initPlayer(registrar.activity(), SuccessCallback(result))
                return
            }

            "dispose" -> {
                // Leaves the edit engine, marks the player hidden and pauses it without destroying
                // it, so a later view can pick it up again through createUnityView.
                UnityEditCaller.Edit.editEngineExit()
                UnityManager.setShown(false)
                UnityManager.pause()

                result.success(true)
            }

            "resume" -> {
                UnityManager.resumePlayer()
                result.success(true)
            }

            "quit" -> {
                UnityManager.quit()
                result.success(true)
            }

            "pause" -> {
                UnityManager.pause()
                result.success(true)
            }

            "sendMessage" -> {
                UnityManager.sendUnityMessage(
                        methodCall.argument("gameObject"),
                        methodCall.argument("methodName"),
                        methodCall.argument("message"))
                result.success(true)
            }

            //快捷美颜
            "onkeyportrait" -> {
            }

            //靓颜
            "liangyan" -> {
                // This and the slider branches below share one pattern. The 0–100 level is stored
                // divided by 100 for later full bodies, and setStrengthMode receives the raw
                // level, the category and the effect id to update Unity at once. Example: 40.0 is
                // stored as 0.4. A missing level still answers true without changing anything.
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.brightEyes = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.brightEyes, level, bEnd)
                }
                result.success(true)
            }

            //设置整体磨皮处理程度
            "skinStrength" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.skinSmoothing = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.skinSmoothing, level, bEnd)
                }
                result.success(true)
            }

            //祛痘
            "qudou" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                result.success(true)
            }

            //阴影
            "yinying" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.shadow = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.shadow, level, bEnd)
                }
                result.success(true)
            }

            //黑眼圈消除程度
            "heiyanquan" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.darkCircles = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.darkCircles, level, bEnd)
                }
                result.success(true)
            }

            //法令纹
            "falingwen" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.nasolabialFolds = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.nasolabialFolds, level, bEnd)
                }
                result.success(true)
            }

            //美白
            "whiteFace" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.whitening = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.softSkinId, StyleMakeupLoader.instance.whitening, level, bEnd)
                }
                result.success(true)
            }

            //小脸
            "xiaolian" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    // Face-shape sliders pass faceShapeId, where the skin sliders above pass
                    // softSkinId.
                    MakeupSettings.instance.vFace = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.faceShapeId, StyleMakeupLoader.instance.vFace, level, bEnd)
                }
                result.success(true)
            }

            //瘦脸
            "thinFace" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.faceSlim = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.faceShapeId, StyleMakeupLoader.instance.faceSlim, level, bEnd)
                }
                result.success(true)
            }

            //发际线
            "fajixian" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                DebugLog.debug(methodCall.method, "$level")
                if (level != null) {
                    MakeupSettings.instance.hairline = (level / 100).toFloat()
                    setStrengthMode(MakeupCategory.instance.faceShapeId, StyleMakeupLoader.instance.hairline, level, bEnd)
                }
                result.success(true)
            }

            "isReady" -> {
                // True only after the startup thread has attached and resumed the player.
                result.success(UnityManager.isLoaded)
            }

            "undo" -> {
                // The step-state callback is registered before movePrevious so that Unity's answer
                // finds it. It switches back to normal edit mode, replies whether undo and redo
                // remain possible, and then removes itself so that a later step event cannot
                // answer this call again.
                callbackHandler.setUnityStepStateCallback { undo, redo ->
                    /**
                     * 执行完毕后切换回normal模式
                     */
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val results = hashMapOf<String, Any>()
                    results["previousEnable"] = undo
                    results["nextEnable"] = redo
                    //在UI线程中返回结果
                    activity.runOnUiThread {
                        result.success(results)
                        callbackHandler.setUnityStepStateCallback(null)
                    }
                }
                UnityEditCaller.Common.movePrevious()
                return
            }

            "redo" -> {
                // Same flow as undo, driven by moveNext.
                callbackHandler.setUnityStepStateCallback { undo, redo ->
                    /**
                     * 执行完毕后切换回normal模式
                     */
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val results = hashMapOf<String, Any>()
                    results["previousEnable"] = undo
                    results["nextEnable"] = redo
                    //在UI线程中返回结果
                    activity.runOnUiThread {
                        result.success(results)
                        callbackHandler.setUnityStepStateCallback(null)
                    }
                }
                UnityEditCaller.Common.moveNext()
                return
            }

            "paintReset" -> {
                // Discards the brush mask ('0'); the reply waits for the next step-state event.
                UnityEditCaller.Edit.resetBrushMaskToNormalState("0")
                callbackHandler.setUnityStepStateCallback { undo, redo ->
                    /**
                     * 执行完毕后切换回normal模式
                     */
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val results = hashMapOf<String, Any>()
                    results["previousEnable"] = undo
                    results["nextEnable"] = redo
                    //在UI线程中返回结果
                    activity.runOnUiThread {
                        result.success(results)
                        callbackHandler.setUnityStepStateCallback(null)
                    }
                }
                return
            }

            "enterPaintMode" -> {
                // The brush string joins mode and flag with ', ', so mode '1' and flag '1' give
                // '1, 1'; the reply comes from the next step-state event.
                val mode = methodCall.argument<String>("mode")
                val isEnterMode = methodCall.argument<String>("isEnterMode")
                val params = "$mode, $isEnterMode"
                if (mode != null) {
                    UnityEditCaller.Edit.setCurrentBrushMode(params)
                    callbackHandler.setUnityStepStateCallback { undo, redo ->
                        /**
                         * 执行完毕后切换回normal模式
                         */
                        UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                        val results = hashMapOf<String, Any>()
                        results["previousEnable"] = undo
                        results["nextEnable"] = redo
                        //在UI线程中返回结果
                        activity.runOnUiThread {
                            result.success(results)
                            callbackHandler.setUnityStepStateCallback(null)
                        }
                    }
                }
                return
            }

            "paintCommit" -> {
                // bOk true keeps the brush result ('1') and false discards it ('0'); either way
                // brush mode '0' is set afterwards, and a missing bOk skips both.
                val bOk = methodCall.argument<Boolean>("bOk")
                if (bOk != null) {
                    if (!bOk) {
                        UnityEditCaller.Edit.resetBrushMaskToNormalState("0")
                    } else {
                        UnityEditCaller.Edit.resetBrushMaskToNormalState("1")
                    }
                    UnityEditCaller.Edit.setCurrentBrushMode("0")

                }
                // The magnifier renderer draws into the surface texture set in initMagnifier, so
                // it is stopped before that texture is released.
                if (magnifierRenderer.isRunning) {
                    DebugLog.warn("======================释放放大镜======================")
                    magnifierRenderer.stop()
                }

                flutterSurfaceTexture.release()

                callbackHandler.setUnityStepStateCallback { undo, redo ->
                    /**
                     * 执行完毕后切换回normal模式
                     */
                    UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                    val results = hashMapOf<String, Any>()
                    results["previousEnable"] = undo
                    results["nextEnable"] = redo
                    //在UI线程中返回结果
                    activity.runOnUiThread {
                        result.success(results)
                        callbackHandler.setUnityStepStateCallback(null)
                    }
                }
                return
            }

            "paintUpdate" -> {
                // x and y are required, and a missing one throws at '!!'. The action maps to a
                // stroke phase: update 1, end 2, anything else 0. The phase is stored in
                // MakeupSettings.level, so the next sendEditParams carries it too.
                val x = methodCall.argument<Double>("x")
                val y = methodCall.argument<Double>("y")
                UnityEditCaller.Edit.updateMagnifierRenderCameraFocusPoint(x?.toFloat()!!, y?.toFloat()!!)
                val model = methodCall.argument<String>("action")
                DebugLog.info("paintUpdate: x: $x, y: $y, model: $model")
                MakeupSettings.instance.level = when(model){
                    "update" -> 1
                    "end" -> 2
                    else -> 0
                }

                // Example: x 120.0, y 80.0 and action 'end' give '120.0,80.0,2'.
                val arg = "$x,$y,${MakeupSettings.instance.level}"
                // Only the end of a stroke waits for the step-state event to report undo and redo
                // availability; other phases answer null at once. The callback is registered
                // before the touch is sent to Unity.
                if (MakeupSettings.instance.level == 2) {
                    //发手势擦除结束相关回调call
                    callbackHandler.setUnityStepStateCallback { undo, redo ->
                        /**
                         * 执行完毕后切换回normal模式
                         */
                        UnityEditCaller.Common.changedToEditComponent(EditModel.Normal)
                        val results = hashMapOf<String, Any>()
                        results["previousEnable"] = undo
                        results["nextEnable"] = redo
                        //在UI线程中返回结果
                        activity.runOnUiThread {
                            result.success(results)
                            callbackHandler.setUnityStepStateCallback(null)
                        }
                    }
                } else {
                    result.success(null)
                }
                UnityEditCaller.Edit.onBrushTouchPositionChanged(arg)
                return
            }

            "paintCanvasScale" -> {
                val moveX = methodCall.argument<Double>("x")
                val moveY = methodCall.argument<Double>("y")
                val minScale = methodCall.argument<Double>("minScale")
                val maxScale = methodCall.argument<Double>("maxScale")
                val scale = methodCall.argument<Double>("scale")

                val model = methodCall.argument<String>("action")

                val isCancel = methodCall.argument<Boolean>("reset")

                val level = when(model){
                    "update" -> 1
                    "end" -> 2
                    else -> 0
                }

                // Builds 'x,y,scale,min,max,phase,reset,1' with a fixed trailing 1. Example: x
                // 10.0, y 5.0, scale 1.5, min 1.0, max 4.0, action 'end' and reset false give
                // '10.0,5.0,1.5,1.0,4.0,2,0,1'. reset must be present or '!!' throws, while
                // missing numbers appear as 'null'.
                val value = "$moveX," +
                        "$moveY," +
                        "$scale," +
                        "$minScale," +
                        "$maxScale," +
                        "$level," +
                        (if (isCancel!!) "1" else "0") +
                        ",1"

                UnityEditCaller.Edit.onCanvasScaleTransformWithTouchChange(value)
                result.success(true)
            }

            "changeClothe" -> {
                val path = methodCall.argument<String>("path")
                val x = methodCall.argument<Double>("x")
                val y = methodCall.argument<Double>("y")
                val scale = methodCall.argument<Double>("scale")
                val model = methodCall.argument<String>("action")
                val level = when(model){
                    "update" ->{
                        1
                    }
                    "end" -> {
                        2
                    }
                    else -> 0
                }
                DebugLog.warn("changeClothe $path")
                // 'none' clears the sticker path and cancels the sticker before any coordinates
                // are read, so that call needs no x, y or scale.
                if (path == "none") {
                    MakeupSettings.instance.clothePath = ""
                    UnityEditCaller.Edit.cancelSticker()
                    result.success(true)
                    return
                }
                // All four values are required here; sendEditParams then builds the sticker string
                // from them and decodes the image to record its size.
                MakeupSettings.instance.clothePath = path!!
                MakeupSettings.instance.clotheX = x!!.toFloat()
                MakeupSettings.instance.clotheY = y!!.toFloat()
                MakeupSettings.instance.clotheScale = scale!!.toFloat()
                MakeupSettings.instance.level = level

                sendEditParams()
                DebugLog.debug("stickerParams: ${MakeupSettings.instance.clotheParams}")
                UnityEditCaller.Edit.updateStickerTransformation(MakeupSettings.instance.clotheParams)
                result.success(true)
            }

            "clotheGestureUpdate" -> {
                val x = methodCall.argument<Double>("x")
                val y = methodCall.argument<Double>("y")
                val scale = methodCall.argument<Double>("scale")
                val model = methodCall.argument<String>("action")
                val level = when(model){
                    "update" -> 1
                    "end" -> 2
                    else -> 0
                }
                DebugLog.debug("clotheGestureUpdate", "x: $x \n y: $y \n scale: $scale")
                // Builds the sticker string directly instead of through sendEditParams. The image
                // is not decoded again, and the phase goes only into this string, leaving
                // MakeupSettings.level unchanged.
                MakeupSettings.instance.clotheX = x!!.toFloat()
                MakeupSettings.instance.clotheY = y!!.toFloat()
                MakeupSettings.instance.clotheScale = scale!!.toFloat()
                MakeupSettings.instance.clotheParams = "${MakeupSettings.instance.clothePath}," +
                        "${MakeupSettings.instance.clotheX}," +
                        "${MakeupSettings.instance.clotheY}," +
                        "${MakeupSettings.instance.exposure}," +
                        "${MakeupSettings.instance.clotheScale}," +
                        "$level"

                DebugLog.info("stickerParams: ${MakeupSettings.instance.clotheParams}")
                UnityEditCaller.Edit.updateStickerTransformation(MakeupSettings.instance.clotheParams)
                result.success(true)
            }

            "setDefaultPortraitValue" -> {
                val params = methodCall.argument<Map<String, Any?>>("params")

                if (params != null) {
                    // The init-renderer callback is registered before the values are pushed; the
                    // reply comes only from it, after which it removes itself.
                    callbackHandler.setInitRendererCallback {
                        activity.runOnUiThread {
                            result.success(true)
                            callbackHandler.setInitRendererCallback(null)
                        }
                    }
                    applyMakeupParams(params)
                    pushRenderingParams()
                }
            }

            "makeup" -> {
                val level = methodCall.argument<Double>("level")
                val bEnd = methodCall.argument<Boolean>("bEnd")
                val resPath = methodCall.argument<String>("resPath")
                val selected = methodCall.argument<Boolean>("selected")

                if (level != null) {
                    // Unlike applyMakeupParams, the level is always divided by 100 here, so 60.0
                    // becomes 0.6 and 0.6 becomes 0.006.
                    val value = level.toFloat() / 100
                    if (MakeupSettings.instance.makeupStrength != value) {
                        MakeupSettings.instance.makeupStrength = value
                    }
                }

                DebugLog.info("makeup: level: $level, resPath: $resPath selected: $selected bEnd:$bEnd")
                if (resPath != null) {
                    // Here 'default1' to 'default5' map to extracted folders, and other names are
                    // used as given.
                    MakeupSettings.instance.makeupPath = when (resPath) {
                        "default1" -> "$makeupResPath/makeup_default1"
                        "default2" -> "$makeupResPath/makeup_default2"
                        "default3" -> "$makeupResPath/makeup_default3"
                        "default4" -> "$makeupResPath/makeup_default4"
                        "default5" -> "$makeupResPath/makeup_default5"
                        else -> resPath
                    }
                }
                // selected true rebuilds makeupParams and sends the whole style. selected false
                // only sends the stored strength through setStrengthMode. A missing flag just
                // keeps the stored values.
                if (selected != null) {
                    if (selected) {
                        applyStyleMakeup()
                        UnityEditCaller.Edit.changeMakeup(MakeupSettings.instance.makeupParams)
                        result.success(true)
                        return
                    } else {
                        setStrengthMode(MakeupCategory.instance.makeupId, "", MakeupSettings.instance.makeupStrength, bEnd)
                    }
                }
                result.success(true)
            }

            "enterModule" -> {
                val params = methodCall.argument<Map<String, Any?>>("params")
                DebugLog.info("enterModule: $params")
                // The module name is kept for exitCurrentModule, which uses it to choose what to
                // resend; a missing 'params' map throws at '!!'.
                MakeupSettings.instance.moduleName = params!!["type"] as String
                result.success(true)
            }

            "exitCurrentModule" -> {
                val params = methodCall.argument<Map<String, Any?>>("params")
                DebugLog.debug("exitCurrentModule", "$params")
                if (params != null) {
                    // The map is snapshotted before and after applying the incoming values. With
                    // needCommit true the values stay stored and nothing is sent. Otherwise, when
                    // a snapshot value differs, the current module decides: soft skin and makeup
                    // resend the full body, clothes update or cancel the sticker, and background
                    // sends nothing. The reply is 0 whether or not anything was sent.
                    val needCommit = params["needCommit"] as Boolean
                    val currentParamsMap1 = buildParamsMap()
                    applyMakeupParams(params)
                    val currentParamsMap = buildParamsMap()
                    if (!needCommit) {
                        DebugLog.debug("currentParamsMap1: $currentParamsMap1")
                        DebugLog.debug("currentParamsMap: $currentParamsMap")
                        if (currentParamsMap1 != currentParamsMap) {
                            DebugLog.debug("exitCurrentModule need make ")
                            val moduleName = MakeupSettings.instance.moduleName
                            if (moduleName == MakeupCategory.instance.softSkinLabel || moduleName == MakeupCategory.instance.makeupLabel) {
                                pushRenderingParams()
                            } else if (moduleName == MakeupCategory.instance.clothesLabel) {
                                if (MakeupSettings.instance.clothePath.length > 0) {
                                    UnityEditCaller.Edit.updateStickerTransformation(MakeupSettings.instance.clotheParams)
                                } else {
                                    UnityEditCaller.Edit.cancelSticker()
                                }
                            } else if (moduleName == MakeupCategory.instance.backgroundLabel) {
                            }
                        } else {
                            DebugLog.debug("exitCurrentModule do not need make ")
                        }
                    }
                }
                result.success(0)
            }

            "setImage" -> {
                // Marks the player shown, gives Unity the application context, runs the universal
                // detector on the bytes, decodes them and saves a PNG copy. It then launches the
                // edit engine, registers the component-prepared callback and finally sends the
                // source texture as '0,width,height,path'. The mask and the reply are produced
                // inside that callback.
                UnityManager.setShown(true)

                /**
                 * 设置Unity使用的Context
                 */
                val unityContext = activity.applicationContext
                UnityControlCaller.setContext(unityContext)

                //显示图片必须包含图片数据
                val data = methodCall.argument<ByteArray>("inputData")

                //蒙层
                val maskData = methodCall.argument<ByteArray>("maskData")

                val color1 = methodCall.argument<String>("color1")
                val color2 = methodCall.argument<String>("color2")
                val gradient = methodCall.argument<Int>("gradient")

                if (data != null) {
                    /**
                     * 启动通用检测
                     */
                    UniversalDetectorPlugin.detectFromBytes(data)
                    // The decoded size is recorded in MakeupSettings and reused in the source
                    // texture and mask strings.
                    val originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    MakeupSettings.instance.imageWidth = originalBitmap.width
                    MakeupSettings.instance.imageHeight = originalBitmap.height

                    val inputPath = saveBitmapToCache(originalBitmap, Bitmap.CompressFormat.PNG)

                    /**
                     * 编辑引擎启动
                     */
                    UnityEditCaller.Edit.editEngineLaunch()

                    // Registered before the source texture request is sent. Without mask bytes
                    // from Flutter, the mask is computed on the device by PgDeepMaskingNDK. Its
                    // output is copied as ARGB_8888 pixels into a bitmap of the image size, so it
                    // must hold width × height × 4 bytes or copyPixelsFromBuffer throws.
                    callbackHandler.setComponentPreparedCallback {
                        val maskPath: String = if (maskData == null) {
                            //此处用本地的运行
                            val ndk = PgDeepMaskingNDK()
                            val pixels = ndk.prepare(originalBitmap)
                            val deepMasking = ndk.deepMasking(activity.assets, pixels, originalBitmap.width, originalBitmap.height)
                            val maskBitmap = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
                            maskBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(deepMasking))
                            saveBitmapToCache(maskBitmap, Bitmap.CompressFormat.JPEG)
                        } else {
                            val maskBitmap = BitmapFactory.decodeByteArray(maskData, 0, maskData.size)
                            saveBitmapToCache(maskBitmap, Bitmap.CompressFormat.JPEG)
                        }

                        activity.runOnUiThread {
                            // The mask smoothing level is 7.5% of the shorter side, adjusted by
                            // device memory. totalMem is counted in whole GiB by integer division,
                            // so 3.8 GiB counts as 3. Up to 2 gives 0, exactly 3 gives 20 (the
                            // range totalM..totalM holds only totalM), and more keeps the computed
                            // value. The mask is then sent as 'path,width,height,level'. Example:
                            // a 1080×1920 image on a 4 GiB device gives 81.
                            val baseSize = if (originalBitmap.width < originalBitmap.height)  originalBitmap.width else originalBitmap.height
                            val activityManager = PgCommonParamsPlugin.getContext()?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                            val memoryInfo = ActivityManager.MemoryInfo()
                            activityManager.getMemoryInfo(memoryInfo)

                            val totalM  = memoryInfo.totalMem / (1024 * 1024 *1024)
                            DebugLog.debugWithTag("edit", "totalM: $totalM")
                            var markForSmoothLevel = (baseSize * 0.075).toInt()
                            if(totalM <= 2) {
                                markForSmoothLevel = 0
                            } else if (3L in totalM..totalM) {
                                markForSmoothLevel = 20
                            }
                            /**
                             * 设置蒙层图片
                             */
                            UnityEditCaller.Edit.setBackgroundMaskTexture("$maskPath,${originalBitmap.width},${originalBitmap.height},${markForSmoothLevel}")

                            // The initial background is only stored as 'gradient,color1,color2'
                            // for later bodies, not sent here.
                            MakeupSettings.instance.backgroundGradient = "$gradient,$color1,$color2"

                            DebugLog.warnWithArgs("SetImage", "图片源设置成功")

                            result.success(true)
                        }
                    }
                    /**
                     * 设置编辑图片资源
                     */
                    UnityEditCaller.Edit.setEditSourceTexture("0,${originalBitmap.width},${originalBitmap.height},$inputPath")
                }
            }

            "fSetupFacesPoints" -> {
                result.success(true)
            }

            "readRawImage" -> {
                // Export takes two renders. The first request ('1#outPath') renders with the
                // current values. EditRequestFunction then reads that file, applies normalParams
                // and requests a second render to normalPath in the five-field format of
                // buildRenderParams. NormalRenderFunction reapplies advancedParams and replies
                // with both byte arrays. Both files share one random UUID, start with a dot in the
                // cache directory and are deleted after reading.
                val normalParams = methodCall.argument<HashMap<String, Any>>("normalParams")
                val advMap = methodCall.argument<HashMap<String, Any>>("advancedParams")
                DebugLog.debug("normalParams: $normalParams")
                DebugLog.debug("advMap: $advMap")
                //请求最终输出图片
                val uuid = UUID.randomUUID()
                val outPath = activity.cacheDir.toString() + "/.$uuid.png"
                val normalPath = activity.cacheDir.toString() + "/.${uuid}_normal.png"
                val params = "1#$outPath"
                UnityEditCaller.Edit.requestFinalTexture(params)
                callbackHandler.setImageSavedCallback(EditRequestFunction(this,normalParams, normalPath, advMap, result))
                return
            }

            "setEraserSize" -> {
                val size = methodCall.argument<Double>("value")
                // The leading digit selects the brush: 2 here for the eraser, 1 in setPaintSize
                // for paint; size 30.0 gives '2,30.0'.
                val value = "2,$size"
                UnityEditCaller.Edit.setBrushSize(value)
                result.success(null)
                return
            }

            "setPaintSize" -> {
                val size = methodCall.argument<Double>("value")
                val value = "1,$size"
                UnityEditCaller.Edit.setBrushSize(value)
                result.success(null)
                return
            }

            //初始化渲染器（放大镜）
            "initMagnifier" -> {
                // All four sizes are required. A Flutter surface texture is created with its
                // buffer sized to the view and handed to the renderer, and its id is returned so
                // Flutter can display it. The edit-render hook draws on each edit frame, the size
                // callback follows texture changes, and the renderer callback requests a new
                // frame. Unity is asked for the magnifier texture only after all of these are set
                // up.
                val vWidth = methodCall.argument<Double>("vWidth")!!
                val vHeight = methodCall.argument<Double>("vHeight")!!
                val texWidth = methodCall.argument<Double>("tWidth")!!
                val texHeight = methodCall.argument<Double>("tHeight")!!

                magnifierRenderer.init()

                // Each call creates a new surface texture and replaces flutterSurfaceTexture;
                // paintCommit releases whichever one is current.
                magnifierTextureRegistry = registrar.textures()
                flutterSurfaceTexture = magnifierTextureRegistry!!.createSurfaceTexture()
                val sTexture = flutterSurfaceTexture.surfaceTexture()
                sTexture.setDefaultBufferSize(vWidth.toInt(), vHeight.toInt())

                magnifierRenderer.surfaceTexture = sTexture

                val id = flutterSurfaceTexture.id().toInt()

                //编辑模式渲染回调
                UnityView.instance.setEditRender(object: UnityInterface.EditRenderListener {
                    override fun onEditRender() {
                        DebugLog.warn("===================glMagnifierRenderer===================")
                        magnifierRenderer.render()
                    }
                })

                //纹理大小发生变化时更新
                callbackHandler.setMagnifierTextureCallback { textureId, width, height ->
                    magnifierRenderer.updateSize(textureId, width, height)
                }

                //放大镜渲染完毕后回调
                callbackHandler.setMagnifierRendererCallback {
                    magnifierRenderer.requestRender()
                }

                //请求放大镜
                UnityEditCaller.Edit.requestMagnifierTexture(vWidth.toInt(), vHeight.toInt(),
                                                texWidth.toFloat(), texHeight.toFloat())

                result.success(id)
            }

            "showOriginal" -> {
                val isShow = methodCall.argument<Boolean>("isShow")
                if (isShow != null) {
                    UnityEditCaller.Common.showOriginalTexture(isShow)
                }
                result.success(null)
                return
            }

            "setBgColor" -> {
                val color1 = methodCall.argument<String>("color1")
                val color2 = methodCall.argument<String>("color2")
                val gradient = methodCall.argument<Int>("gradient")

                setBackgroundWithMode(gradient!!, color2!!, color1!!)
            }

            "makeupClearSuit" -> {
                DebugLog.debug("Method", "makeupClearSuit")
                // Only makeupPath is cleared; makeupParams keeps its last string until
                // applyStyleMakeup runs again and then yields an empty string.
                MakeupSettings.instance.makeupPath = ""
                UnityEditCaller.Edit.cancelStyleMakeup()
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }
}


/**
 * Gives the view the player once UnityManager reports ready; getLoadedPlayer is read at that
 * moment, not when the callback is created.
 */
internal class SetViewPlayerCallback(
    private val view: UnityView
) : UnityManager.ReadyCallback {
    override fun onReady() {
        view.setUnityPlayer(UnityManager.getLoadedPlayer())
    }
}

/**
 * Answers the 'createUnity' call with true when the player is ready.
 */
internal class SuccessCallback(
    private val result: MethodChannel.Result
) : UnityManager.ReadyCallback {
    override fun onReady() {
        result.success(true)
    }
}

// Called with the path of the advanced render; once it is read, asks Unity for the
// final texture and waits for the normal render before answering the Flutter call.
internal class EditRequestFunction(
    private val owner: UnityPlatformView,
    private val normalParams: HashMap<String, Any>,
    private val normalPath: String,
    private val advancedParams: HashMap<String, Any>,
    private val result: MethodChannel.Result
) : (String, Boolean) -> Unit {
    override fun invoke(path: String, ok: Boolean) {
        requestEdit(path, ok)
    }

    private fun requestEdit(path: String, ok: Boolean) {
        // A failed render or an unreadable file answers null, while a missing file throws
        // FileNotFoundException out of this callback.
        if (ok) {
            val advancedBytes = owner.readAndDeleteFile(path)
            if (advancedBytes != null) {
                // normalParams must be applied before buildRenderParams, because the body and the
                // sticker string are read from MakeupSettings.
                owner.applyMakeupParams(normalParams)

                val params = owner.buildRenderParams(normalPath)

                UnityEditCaller.Edit.requestFinalTexture(params)
                // The normal render comes back through callbackHandler; NormalRenderFunction holds the
                // advanced bytes until then.
                owner.callbackHandler.setImageSavedCallback(
                    NormalRenderFunction(advancedBytes)
                )
            } else {
                owner.activity.runOnUiThread {
                    result.success(null)
                }
            }
        } else {
            owner.activity.runOnUiThread {
                result.success(null)
            }
        }
    }

    // Receives the normal render and replies with both images.
    private inner class NormalRenderFunction(
        private var advancedBytes: ByteArray?
    ) : (String, Boolean) -> Unit {
        override fun invoke(pathNormal: String, ok: Boolean) {
            readNormalRender(pathNormal, ok)
        }

        private fun readNormalRender(pathNormal: String, ok: Boolean)
        {
            // advancedParams is applied on both outcomes, before the normal file is read.
            owner.applyMakeupParams(advancedParams)
            if (ok) {
                var normalFileBytes: ByteArray? = owner.readAndDeleteFile(pathNormal)
                owner.activity.runOnUiThread {
                    var map: HashMap<String, ByteArray?> = HashMap()
                    map["advanced"] = advancedBytes;
                    map["normal"] = normalFileBytes;
                    result.success(map)
                    // The byte arrays are dropped after the reply so that this callback no longer
                    // holds them.
                    advancedBytes = null
                    normalFileBytes = null
                }
            } else {
                owner.activity.runOnUiThread {
                    result.success(null)
                }
            }
        }
    }
}
