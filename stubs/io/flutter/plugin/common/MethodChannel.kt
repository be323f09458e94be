// Stand-in for the Flutter embedding's MethodChannel, MethodCall and BinaryMessenger.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = arguments[key] as T?
}

class BinaryMessenger {
  private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

  fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
    handlers[channel] = handler
  }

  /** Hands the call to the handler registered on the channel; with none, not implemented. */
  fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
    // The handler is called at once with the MethodCall itself, without the codec and byte
    // messages Flutter uses.
    handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
  }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface Result {
    fun success(value: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
  }

  fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  fun setMethodCallHandler(handler: MethodCallHandler) = messenger.setMessageHandler(name, handler)
}
