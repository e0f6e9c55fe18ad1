// Stand-in for the maker's engine bridge us.renbenix.nativeinterface.UnityInterface: holds the
// edit-render listener that the (stand-in) engine calls after it renders the magnifier.
package us.renbenix.nativeinterface;

import android.util.Log;

public final class UnityInterface {
    private static EditRenderListener editRenderListener;

    private UnityInterface() {
    }

    public interface EditRenderListener {
        void onEditRender();
    }

    public static void setEditRenderListener(EditRenderListener listener) {
        Log.d("UnityInterface", "setEditRenderListener(" + listener + ")");
        editRenderListener = listener;
    }

    public static EditRenderListener getEditRenderListener() {
        return editRenderListener;
    }
}
