// Stand-in for the Flutter embedding's FlutterEngine.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

/**
 * Takes no Context, unlike Flutter's engine.
 */
class FlutterEngine {
  val dartExecutor = DartExecutor()
}
