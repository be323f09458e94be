// Stand-in for Google Play services' SettingsClient. Google Play services is a host program that isn't
// here, so the answer comes from the device's own location state.
package p1

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

class a(
  private val context: Context,
  private val activity: Activity,
  api: String,
  options: c1.b_2,
  settings: c1.e_2
) {
  /** Location on: success. Off with a provider: resolvable, code 6. No provider: code 8502. */
  fun d(request: s1.c_2): y1.Task<s1.d_2> {
    val task = y1.Task<s1.d_2>()
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    when {
      locationManager.isLocationEnabled -> task.setResult(s1.d_2())
      locationManager.allProviders.any { it != LocationManager.PASSIVE_PROVIDER } -> {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        val resolution = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        task.setException(c1.j(c1.Status(6, resolution)))
      }
      else -> task.setException(c1.d_2(c1.Status(8502, null)))
    }
    return task
  }

  companion object {
    val i = "LocationServices.API"
  }
}
