// Stand-in for the Flutter engine's PlatformViewFactory: makes the view for a platform view id.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /**
     * Never read; the engine uses it to decode create params.
     */
    private final MessageCodec<Object> createArgsCodec;

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    /** args: the "params" value of the Dart side's create call, or null. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
