/*
 * Keeps one process-wide UnityPlayer together with loaded, paused and shown flags. initPlayer
 * creates the player once and starts a thread that waits a second, then attaches it to the
 * activity on the UI thread, resumes it, marks it loaded and calls the ReadyCallback. Until then
 * getLoadedPlayer returns null. attachTo moves the same player into another ViewGroup at full
 * size, and pause, resumePlayer, quit and destroyPlayer drive the player and keep the flags in
 * step.
 */
package com.renbenix.pg_unity_view.unity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PixelFormat
import android.os.Build
import android.view.ViewGroup
import com.unity3d.player.UnityPlayer
import io.flutter.Log
import java.util.concurrent.CopyOnWriteArraySet

@SuppressLint("StaticFieldLeak")
object UnityManager {
    private val listeners: CopyOnWriteArraySet<Listener>

    private var player: UnityPlayer? = null
    private var shown: Boolean
    private var loaded: Boolean
    private var paused: Boolean

    val isLoaded: Boolean
        get() = loaded

    val isPaused: Boolean
        get() = paused

    val isShown: Boolean
        get() = shown

    /**
     * Returns null while a created player is still inside its startup delay.
     */
    fun getLoadedPlayer(): UnityPlayer? {
        return if (!loaded) null else player
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    interface Listener {
    }

    interface ReadyCallback {
        fun onReady()
    }

    init {
        this.listeners = CopyOnWriteArraySet<Listener>()
        this.loaded = false
        this.shown = false
        this.paused = false
    }

    /**
     * Unlike destroyPlayer, this keeps the loaded flag and the player reference.
     */
    fun quit() {
        if (this.player != null) {
            this.player?.quit()
            this.paused = false
        }
    }


    fun onLowMemory() {
        if (this.player != null) this.player?.lowMemory()
    }


    fun resumePlayer() {
        if (this.player != null) {
            this.player?.resume()
            this.paused = false
        }
    }

    fun pause() {
        if (this.player != null) {
            this.player?.pause()
            this.paused = true
        }
    }

    /**
     * Clearing the reference lets the next initPlayer create a new player.
     */
    fun destroyPlayer() {
        if (this.player != null) {
            this.player?.destroy()
            this.paused = false
            this.loaded = false
            this.player = null
        }
    }

    // Keeps the player alive behind the content as a 1x1 view.
    fun attachToActivity(activity: Activity) {
        if (this.player == null) return

        val parent = this.player?.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(this.player)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.player?.z = -1.0f
        }
        activity.addContentView(this.player, ViewGroup.LayoutParams(1, 1))
    }

    /**
     * An existing player reports ready at once, even when it is not yet marked loaded.
     */
    fun initPlayer(activity: Activity, callback: ReadyCallback) {
        if (this.player != null) {
            callback.onReady()
            return
        }
        activity.window.setFormat(PixelFormat.RGBA_8888)
        this.player = UnityPlayer(activity.applicationContext)
        Thread(InitPlayerRunnable(activity, callback)).start()
    }

    fun addListener(listener: Listener) {
        this.listeners.add(listener)
    }

    fun sendUnityMessage(gameObject: String?, methodName: String?, message: String?) {
        if (this.player == null) {
            return
        }
        Log.e(
            "sendMessage",
            ("gameObject:" + gameObject + "  methodName:" + methodName) + "  message:" + message
        )
        UnityPlayer.UnitySendMessage(gameObject, methodName, message)
    }

    @JvmStatic
    fun attachTo(group: ViewGroup) {
        if (this.player == null) return
            // A view can have only one parent, so the player is detached from any previous one
            // first; addView would otherwise throw IllegalStateException.
            val parent = this.player?.parent as ViewGroup?
        if (parent != null) {
            parent.removeView(this.player)
        }
        // Index 0 puts it below the group's other children.
        group.addView(
            this.player,
            0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        this.player?.windowFocusChanged(true)
        this.player?.requestFocus()
        this.player?.resume()
    }


    // Waits a second, then attaches and starts the new player on the UI thread.
    private class InitPlayerRunnable(
        private val activity: Activity,
        private val callback: ReadyCallback
    ) : Runnable {
        override fun run() {
            try {
                Thread.sleep(1000L)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Attaching and resuming touch views, so this work runs on the UI thread. loaded is
            // set before the callback, so getLoadedPlayer returns the player inside it.
            activity.runOnUiThread {
                attachToActivity(activity)
                player?.windowFocusChanged(true)
                player?.requestFocus()
                player?.resume()
                setLoaded(true)
                callback.onReady()
            }
        }
    }
}
