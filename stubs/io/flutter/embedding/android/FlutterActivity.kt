// Stand-in for the Flutter embedding's FlutterActivity: creates the engine and lets the app configure it.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
  /** The engine, through whose messenger the Dart side calls the channels. */
  lateinit var flutterEngine: FlutterEngine

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    flutterEngine = FlutterEngine()
    configureFlutterEngine(flutterEngine)
  }

  /**
   * Empty here. Flutter's own default registers the app's generated plugins.
   */
  open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
