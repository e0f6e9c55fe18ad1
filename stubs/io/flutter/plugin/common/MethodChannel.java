// Stand-in for the Flutter engine's MethodChannel: a named channel on a BinaryMessenger; setting a handler
// registers it with the messenger, through which the Dart side's calls arrive.
package io.flutter.plugin.common;

/**
 * No invokeMethod here, so unlike the engine's channel, Java code cannot call the Dart side.
 */
public final class MethodChannel {

    /** The answer to one call: exactly one of success, error or notImplemented, once. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}
