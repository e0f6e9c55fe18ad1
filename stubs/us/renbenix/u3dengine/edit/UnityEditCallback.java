// Stand-in for the maker's engine bridge us.renbenix.u3dengine.edit.UnityEditCallback: holds the
// app's UnityEditCallbackApi that the (stand-in) engine answers to.
package us.renbenix.u3dengine.edit;

import android.util.Log;

public final class UnityEditCallback {
    private static UnityEditCallbackApi impl;

    private UnityEditCallback() {
    }

    public static void registerImpl(UnityEditCallbackApi api) {
        Log.d("UnityEditCallback", "registerImpl(" + api + ")");
        impl = api;
    }

    public static UnityEditCallbackApi getImpl() {
        return impl;
    }
}
