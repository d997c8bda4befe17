// Stand-in for Flutter's platform channels (the Flutter engine can't be had here). No codec, no
// threads: a Dart call reaches the channel's handler directly, and what Android invokes toward
// Dart is kept in order for the Dart side to read.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    /**
     * Flutter's MethodChannel constructor registers nothing. This stub records the name so tests
     * can list every channel created.
     */
    init {
        messenger.channels += name
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.toDart += name to MethodCall(method, arguments)
    }
}

class BinaryMessenger {
    val channels = mutableSetOf<String>()
    val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    val toDart = mutableListOf<Pair<String, MethodCall>>()

    fun callFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(MethodCall(method, arguments), result) ?: result.notImplemented()
    }
}
