// Stand-in for the Flutter engine (not served by any registry here): it carries method calls between
// the Flutter side and Android's handlers by channel name. send() plays the Flutter side's caller;
// sentToFlutter records what Android sent to the Flutter side.
package io.flutter.plugin.common

class BinaryMessenger {

    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    val sentToFlutter = ArrayList<MethodCall>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Sends [method] with [arguments] on [channel] and returns the reply. A channel without a handler
     * answers not implemented, and an exception in the handler becomes an error reply, as the engine does.
     */
    fun send(channel: String, method: String, arguments: Any? = null): Reply {
        val reply = Reply()
        val handler = handlers[channel] ?: return reply.also { it.notImplemented() }
        try {
            // Handled at once on the caller's thread, so the reply is set when send returns;
            // Flutter delivers calls asynchronously.
            handler.onMethodCall(MethodCall(method, arguments), reply)
        } catch (e: Exception) {
            reply.error("error", e.message, null)
        }
        return reply
    }

    class Reply : MethodChannel.Result {
        var value: Any? = null
        var error: String? = null
        var notImplemented = false

        /**
         * A second reply overwrites here; Flutter's throws once a reply is submitted.
         */
        override fun success(result: Any?) {
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            error = "$errorCode: $errorMessage"
        }

        override fun notImplemented() {
            notImplemented = true
        }

        override fun toString() = error?.let { "error $it" } ?: if (notImplemented) "not implemented" else "$value"
    }
}
