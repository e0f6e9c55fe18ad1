// Stand-in for the Flutter engine's v1 FlutterActivity: an Activity whose content is a FrameLayout standing for
// the Flutter view (platform views are added to it). It is the PluginRegistry: registrarFor(key) gives a
// Registrar over its one messenger, texture registry and platform view registry, and onActivityResult goes to
// the registered ActivityResultListeners in order until one returns true.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FrameLayout flutterView;
    private BinaryMessenger messenger;
    private TextureRegistry textures;
    private PlatformViewRegistry platformViewRegistry;
    private final Set<String> pluginKeys = new HashSet<>();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    /**
     * No engine or Dart code is started, whereas Flutter's activity creates a FlutterView and runs
     * the app's Dart entry point in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FrameLayout(this);
        setContentView(flutterView);
        textures = new TextureRegistry();
        platformViewRegistry = new PlatformViewRegistry();
        messenger = new BinaryMessenger(this, platformViewRegistry, flutterView);
    }

    /** The messenger the plugins' channels are on; the Dart side's calls go in through send. */
    public BinaryMessenger getMessenger() {
        return messenger;
    }

    public TextureRegistry getTextures() {
        return textures;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new ActivityRegistrar();
    }

    /**
     * Only activity results reach plugins here. Flutter's v1 activity also passes permission
     * results, new intents and user-leave hints to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final class ActivityRegistrar implements Registrar {
        @Override
        public Activity activity() {
            return FlutterActivity.this;
        }

        @Override
        public Context context() {
            return getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return messenger;
        }

        @Override
        public TextureRegistry textures() {
            return textures;
        }

        @Override
        public PlatformViewRegistry platformViewRegistry() {
            return platformViewRegistry;
        }

        @Override
        public Registrar addActivityResultListener(ActivityResultListener listener) {
            activityResultListeners.add(listener);
            return this;
        }
    }
}
