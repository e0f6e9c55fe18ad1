package com.renbenix.pg_unity_view

import com.renbenix.pg_unity_view.unity.UnityManager
import io.flutter.plugin.common.MethodChannel
import us.renbenix.u3dengine.edit.UnityEditCaller

internal class SetViewPlayerCallback(
    private val view: UnityView
) : UnityManager.ReadyCallback {
    override fun onReady() {
        // getLoadedPlayer returns null until loaded is set, so this depends on onReady running
        // after setLoaded(true).
        view.setUnityPlayer(UnityManager.getLoadedPlayer())
    }
}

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
    private val paramsMap: HashMap<String, Any>,
    private val name: String,
    private val renderParams: HashMap<String, Any>,
    private val result: MethodChannel.Result
) : (String, Boolean) -> Unit {
    override fun invoke(path: String, ok: Boolean) {
        requestEdit(path, ok)
    }

    private fun requestEdit(path: String, ok: Boolean) {
        if (ok) {
            val advancedBytes = owner.readFileBytes(path)
            if (advancedBytes != null) {
                owner.applyParamsMap(paramsMap)

                // This local shadows the constructor's name; Unity gets the string
                // buildRenderParams returns.
                val name = owner.buildRenderParams(name)

                UnityEditCaller.Edit.requestFinalTexture(name)
                // The normal render comes back through uiQueue; LoadPageFunction holds the
                // advanced bytes until then.
                owner.uiQueue.setCallback(
                    LoadPageFunction(advancedBytes)
                )
            }
        } else {
            // Flutter results are answered on the platform main thread.
            owner.activity.runOnUiThread {
                result.success(null)
            }
        }
    }

    // Receives the normal render and replies with both images.
    private inner class LoadPageFunction(
        private var advancedBytes: ByteArray?
    ) : (String, Boolean) -> Unit {
        override fun invoke(pathNormal: String, ok: Boolean) {
            loadPage(pathNormal, ok)
        }

        private fun loadPage(pathNormal: String, ok: Boolean)
        {
            // renderParams is applied on both outcomes, before the normal file is read.
            owner.applyParamsMap(renderParams)
            if (ok) {
                var normalFileBytes: ByteArray? = owner.readFileBytes(pathNormal)
                owner.activity.runOnUiThread {
                    var map: HashMap<String, ByteArray?> = HashMap()
                    map["advanced"] = advancedBytes;
                    map["normal"] = normalFileBytes;
                    result.success(map)
                    // Drops the byte arrays once sent so this object no longer holds them.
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
