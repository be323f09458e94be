// Stand-in for the Flutter embedding's FlutterEngine and its DartExecutor.
package e2

class c_2 {
  val c = DartExecutor()
}

class DartExecutor {
  val k = o2.BinaryMessenger()
}
