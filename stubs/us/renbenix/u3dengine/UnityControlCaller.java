// Stand-in for the maker's engine bridge us.renbenix.u3dengine.UnityControlCaller: keeps the Context handed to Unity.
package us.renbenix.u3dengine;

import android.content.Context;
import android.util.Log;

public final class UnityControlCaller {
    private static Context context;

    private UnityControlCaller() {
    }

    public static void setContext(Context context) {
        Log.d("UnityControlCaller", "setContext(" + context + ")");
        UnityControlCaller.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
