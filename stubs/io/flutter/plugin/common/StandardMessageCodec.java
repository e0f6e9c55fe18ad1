// Stand-in for the Flutter engine's StandardMessageCodec: the shared INSTANCE handed to platform view factories.
package io.flutter.plugin.common;

/**
 * Encodes and decodes nothing, unlike the engine's codec.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
