// Stand-in for the Flutter embedding's FlutterActivity: creates the engine and lets the app configure it.
package d2

import android.app.Activity
import android.os.Bundle

open class q_2 : Activity() {
  /** The engine, through whose messenger the Dart side calls the channels. */
  lateinit var flutterEngine: e2.c_2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    flutterEngine = e2.c_2()
    configureFlutterEngine(flutterEngine)
  }

  open fun configureFlutterEngine(flutterEngine: e2.c_2) {}
}
