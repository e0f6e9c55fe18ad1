/*
 * Flutter platform-view factory that builds one UnityPlatformView per view id, handing it the
 * registrar kept from construction; creation arguments are decoded with the standard codec but not
 * passed on.
 */
package com.renbenix.pg_unity_view;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * <pre>
 *   desc: flutter UnityView 工厂
 * </pre>
 */
public final class PgUnityViewFactory extends PlatformViewFactory {

    private final PluginRegistry.Registrar registrar;


    public PgUnityViewFactory(PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.registrar = registrar;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new UnityPlatformView(this.registrar, viewId);
    }
}
