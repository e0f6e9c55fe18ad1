// Stand-in for the Flutter engine's MessageCodec: only a type here; calls in this host carry Java values as they are.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
