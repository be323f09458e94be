// The README's example, run by `mvn test -Dtest=Dart -Dcalls=...`: starts MainActivity under Robolectric
// as Android would, then plays the Dart side, sending each call ("channel method [key=value ...]",
// separated by ";") through the engine's messenger and printing the reply.
package com.ralnovel.gcctimeapp

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A MethodChannel.Result that keeps the reply as text. */
class Reply : MethodChannel.Result {
  /**
   * Stays null until a handler answers. A call that waits on a prompt therefore prints "no reply
   * yet".
   */
  var text: String? = null

  override fun success(value: Any?) {
    // The value is turned into text with string templating, so true becomes "true" and a null
    // value becomes "null". The tests compare replies in this form.
    text = "$value"
  }

  override fun notImplemented() {
    text = "not implemented"
  }

  override fun error(code: String, message: String?, details: Any?) {
    // Gives text such as "NOT_SECURE: No device PIN, password, or pattern is configured."; a null
    // message prints as "null".
    text = "$code: $message"
  }
}

fun send(activity: MainActivity, channel: String, method: String, arguments: Map<String, Any?> = emptyMap()): Reply {
  val reply = Reply()
  // Channel names are given without the app prefix, so "device_credential" is sent on
  // "com.ralnovel.gcctimeapp/device_credential".
  activity.flutterEngine.dartExecutor.binaryMessenger.send("com.ralnovel.gcctimeapp/$channel", MethodCall(method, arguments), reply)
  // Runs the work queued on the main thread, so a reply posted there is set before returning. A
  // reply that waits on a user prompt is still null.
  shadowOf(Looper.getMainLooper()).idle()
  return reply
}

@RunWith(RobolectricTestRunner::class)
class Dart {
  @Test
  fun run() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    for (call in System.getProperty("calls", "").split(';').filter { it.isNotBlank() }) {
      val words = call.trim().split(Regex("\\s+"))
      // Each word is split at its first '=', so "a=b=c" gives a to "b=c" and all values stay
      // strings. A word with no '=' becomes both key and value, and a repeated key keeps its last
      // value.
      val arguments = words.drop(2).associate { it.substringBefore('=') to it.substringAfter('=') }
      // A call of just one word has no method, and words[1] then throws.
      val reply = send(activity, words[0], words[1], arguments)
      println("${call.trim()} -> ${reply.text ?: "no reply yet"}")
    }
  }
}
