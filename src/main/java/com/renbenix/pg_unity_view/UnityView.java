/*
 * FrameLayout that records itself in a static field when built and keeps the player it is given.
 * Setting the player also passes this view to UnityManager.attachTo. Edit-render listeners are not
 * stored on the view but handed straight to the static setter on UnityInterface.
 */
package com.renbenix.pg_unity_view;

import android.content.Context;
import android.widget.FrameLayout;

import com.renbenix.pg_unity_view.unity.UnityManager;
import com.unity3d.player.UnityPlayer;

import us.renbenix.nativeinterface.UnityInterface;

/**
 * The platform view's content: holds the Unity player once it is ready.
 */
public class UnityView extends FrameLayout {
    /**
     * The last view created.
     */
    public static UnityView instance;

    private UnityPlayer unityPlayer;

    public UnityView(Context context) {
        super(context);
        // Overwritten by every construction, so with two views only the newer one can be reached
        // here.
        instance = this;
    }

    public UnityPlayer getUnityPlayer() {
        return unityPlayer;
    }

    public void setUnityPlayer(UnityPlayer player) {
        // The player is stored before attachTo runs, so getUnityPlayer already returns it while
        // the view is being attached.
        this.unityPlayer = player;
        UnityManager.attachTo(this);
    }

    /**
     * Hands the listener to the engine, which calls it after each edit frame.
     */
    public void setEditRender(UnityInterface.EditRenderListener listener) {
        UnityInterface.setEditRenderListener(listener);
    }
}
