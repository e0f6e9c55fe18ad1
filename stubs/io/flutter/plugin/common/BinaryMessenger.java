// Stand-in for the Flutter engine's BinaryMessenger: holds each channel's handler, and is where the Dart side's
// calls enter (send). It also answers the system channel "flutter/platform_views" (method "create"
// {"id":N,"viewType":"..."}): the registered PlatformViewFactory makes the view, which is added to the activity.
package io.flutter.plugin.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's BinaryMessenger is an interface that moves ByteBuffer messages in both directions.
 * This class carries decoded MethodCall objects one way only, from the Dart side in, and Java code
 * cannot call into Dart through it.
 */
public final class BinaryMessenger {
    public static final String PLATFORM_VIEWS_CHANNEL = "flutter/platform_views";
    private static final String TAG = "BinaryMessenger";

    private final Activity activity;
    private final PlatformViewRegistry platformViewRegistry;
    private final ViewGroup viewHost;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<Integer, PlatformView> platformViews = new HashMap<>();

    public BinaryMessenger(Activity activity, PlatformViewRegistry platformViewRegistry, ViewGroup viewHost) {
        this.activity = activity;
        this.platformViewRegistry = platformViewRegistry;
        this.viewHost = viewHost;
    }

    /** Called by MethodChannel.setMethodCallHandler; null removes the channel's handler. */
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public synchronized MethodChannel.MethodCallHandler getMethodCallHandler(String channel) {
        return handlers.get(channel);
    }

    /** The platform view created with this id on "flutter/platform_views", or null. */
    public synchronized PlatformView getPlatformView(int id) {
        return platformViews.get(id);
    }

    /**
     * A call from the Dart side. It is handled on the main thread (posted there when sent from another thread).
     * The reply receives exactly one answer; a second answer to the same call throws IllegalStateException
     * ("Reply already submitted"). A channel with no handler answers notImplemented; a RuntimeException thrown
     * by the handler before it answered becomes error("error", message, stack trace).
     */
    public void send(final String channel, final MethodCall call, final MethodChannel.Result reply) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    send(channel, call, reply);
                }
            });
            return;
        }
        OnceReply once = new OnceReply(reply);
        if (PLATFORM_VIEWS_CHANNEL.equals(channel)) {
            handlePlatformViewsCall(call, once);
            return;
        }
        MethodChannel.MethodCallHandler handler = getMethodCallHandler(channel);
        if (handler == null) {
            once.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, once);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            if (!once.isSubmitted()) {
                once.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        }
    }

    private void handlePlatformViewsCall(MethodCall call, MethodChannel.Result result) {
        // Only create is understood. The engine's channel also handles dispose, resize, touch and
        // setDirection, which get notImplemented here, so a created view is never disposed or
        // removed.
        if (!"create".equals(call.method)) {
            result.notImplemented();
            return;
        }
        Number idArg = call.argument("id");
        String viewType = call.argument("viewType");
        if (idArg == null || viewType == null) {
            result.error("error", "create needs an id and a viewType", null);
            return;
        }
        int id = idArg.intValue();
        PlatformViewFactory factory = platformViewRegistry.getFactory(viewType);
        if (factory == null) {
            result.error("error", "trying to create a platform view of unregistered type: " + viewType, null);
            return;
        }
        if (getPlatformView(id) != null) {
            result.error("error", "trying to create an already created platform view, view id: " + id, null);
            return;
        }
        // Passed on exactly as given. The engine decodes these bytes with the factory's
        // create-args codec, which is never used here.
        Object params = call.hasArgument("params") ? call.argument("params") : null;
        PlatformView view = factory.create(activity, id, params);
        synchronized (this) {
            platformViews.put(id, view);
        }
        // Flutter's v1 embedding draws platform views into a texture and answers create with that
        // texture's id. Here the view joins the activity's layout at full size, and the answer is
        // the view id.
        viewHost.addView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        result.success(id);
    }

    /** Passes the first answer on to the Dart side's reply; refuses any further answer. */
    private static final class OnceReply implements MethodChannel.Result {
        private final MethodChannel.Result reply;
        private boolean submitted;

        OnceReply(MethodChannel.Result reply) {
            this.reply = reply;
        }

        synchronized boolean isSubmitted() {
            return submitted;
        }

        private synchronized void submit() {
            if (submitted) {
                throw new IllegalStateException("Reply already submitted");
            }
            submitted = true;
        }

        @Override
        public void success(Object result) {
            submit();
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            submit();
            reply.notImplemented();
        }
    }
}
