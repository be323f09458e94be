// Stand-ins for Google Play services' LocationSettingsRequest, LocationSettingsResponse and priority check.
package s1

import com.google.android.gms.location.LocationRequest

class c_2(val requests: List<LocationRequest>, val alwaysShow: Boolean, val needBle: Boolean)

class d_2

object i_2 {
  fun a(priority: Int) = require(priority in intArrayOf(100, 102, 104, 105)) {
    "priority $priority must be a Priority.PRIORITY_* constant"
  }
}
