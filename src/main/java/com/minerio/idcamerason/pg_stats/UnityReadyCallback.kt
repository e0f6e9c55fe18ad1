/*
 * Marks the Unity player as shown once it reports ready, after this callback is passed to
 * UnityManager.initPlayer.
 */
package com.minerio.idcamerason.pg_stats

import app.face.util.log.Logger
import com.renbenix.pg_unity_view.unity.UnityManager

class UnityReadyCallback : UnityManager.ReadyCallback {
    override fun onReady() {
        Logger.log("==================Unity Ready==================")
        UnityManager.setShown(true)
    }
}
