// Stand-in for the Flutter engine's v1 PluginRegistry: registrarFor(key) hands a plugin its Registrar
// (messenger, activity, application context, textures, platform view registry, activity-result listeners).
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

public interface PluginRegistry {

    Registrar registrarFor(String pluginKey);

    /**
     * This Registrar has fewer methods than the engine's: no view, activeContext,
     * lookupKeyForAsset or publish, and no listeners other than for activity results.
     */
    interface Registrar {
        Activity activity();

        /** The application context. */
        Context context();

        BinaryMessenger messenger();

        TextureRegistry textures();

        PlatformViewRegistry platformViewRegistry();

        Registrar addActivityResultListener(ActivityResultListener listener);
    }

    interface ActivityResultListener {
        /** Returns true when the result was handled, which stops it going to later listeners. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
