// Stand-in for Google Play services' Preconditions.checkArgument.
package e1

object t_2 {
  fun a(message: String, ok: Boolean) = require(ok) { message }
}
