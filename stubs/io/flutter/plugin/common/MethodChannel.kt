// Stand-in for the Flutter engine (not served by any registry here): a named channel on a messenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    /** Sends a call to the Flutter side; the stand-in records it. */
    fun invokeMethod(method: String, arguments: Any?) {
        // Nothing is encoded here, so arguments that StandardMethodCodec rejects still pass.
        messenger.sentToFlutter.add(MethodCall(method, arguments))
    }
}
