// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine is not served).
// The real messenger routes encoded bytes; here the host registers handlers by channel name.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
