// Stand-in for the Flutter embedding's MethodChannel, MethodCall, MethodChannel.Result and BinaryMessenger.
package o2

class MethodCall(val a: String, private val arguments: Map<String, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  fun <T> a(key: String): T? = arguments[key] as T?
}

interface q_2 {
  fun a(value: Any?)
  fun b()
  fun c(code: String, message: String?, details: Any?)
}

class BinaryMessenger {
  private val handlers = HashMap<String, (MethodCall, q_2) -> Unit>()

  fun setHandler(channel: String, handler: (MethodCall, q_2) -> Unit) {
    handlers[channel] = handler
  }

  /** Hands the call to the handler registered on the channel; with none, not implemented. */
  fun send(channel: String, call: MethodCall, result: q_2) {
    handlers[channel]?.invoke(call, result) ?: result.b()
  }
}

class r_2(private val messenger: BinaryMessenger, private val name: String) {
  fun b(handler: (MethodCall, q_2) -> Unit) = messenger.setHandler(name, handler)
}
