// Stand-in for Google Play services' settings client. Google Play services is a host program that isn't
// here, so the answer comes from the device's own location state.
package playservices

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationSettingsClient(private val activity: Activity) {
  /** Location on: success. Off with a provider: resolvable, code 6. No provider: code 8502. */
  fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
    // The request is ignored here, unlike Play services, which checks the location settings that
    // the request's own location requests need.
    val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return when {
      locationManager.isLocationEnabled ->
        Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
      locationManager.allProviders.any { it != LocationManager.PASSIVE_PROVIDER } -> {
        // The resolution opens the system location settings screen, not the dialog Play services
        // shows to turn location on.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        val resolution = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, resolution)))
      }
      else -> Tasks.forException(ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)))
    }
  }
}
