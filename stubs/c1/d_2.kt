// Stand-ins for Google Play services' Status, ApiException, ResolvableApiException, API options and
// API settings.
package c1

import android.app.PendingIntent

class Status(val f: Int, val h: PendingIntent?)

open class d_2(val f: Status) : Exception("${f.f}")

class j(status: Status) : d_2(status)

class b_2 {
  companion object {
    val a = b_2()
  }
}

class e_2 {
  companion object {
    val b = e_2()
  }
}
