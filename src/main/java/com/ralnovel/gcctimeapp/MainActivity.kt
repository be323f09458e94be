/*
 * Bridges a Flutter UI to Android system features over five method channels. They read the
 * automatic date-time setting, check and confirm the device PIN, password or pattern, check and
 * request exemption from battery optimization, prompt to turn on location services, and hide the
 * navigation bar. Handlers registered in configureFlutterEngine answer some calls at once and
 * start system screens for others, keeping the Dart reply in a pending field. That pending reply
 * is settled later in onActivityResult or through finishDeviceCredentialAuthentication, and while
 * a field is non-null a second request of the same kind fails with IN_PROGRESS. onCreate sets up
 * edge-to-edge drawing, and onResume and focus gain hide the navigation bar again.
 */
package com.ralnovel.gcctimeapp

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.PowerManager
import android.provider.Settings

import androidx.activity.DefaultDarkScrim
import androidx.activity.DefaultLightScrim
import androidx.activity.EdgeToEdgeApi21
import androidx.activity.EdgeToEdgeApi26
import androidx.activity.EdgeToEdgeApi28
import androidx.activity.EdgeToEdgeApi29
import androidx.activity.EdgeToEdgeApi30
import androidx.activity.EdgeToEdgeImpl
import androidx.activity.SystemBarStyle
import androidx.annotation.NonNull
import androidx.annotation.RequiresApi
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import auth.DeviceCredentialPromptCallback

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.TaskExecutors

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import playservices.LocationSettingsClient

class MainActivity: FlutterActivity() {
  /**
   * Each channel name must match the name the Dart side opens; a call made on any other name
   * reaches none of these handlers.
   */
  private val DATE_TIME_SETTINGS_CHANNEL = "com.ralnovel.gcctimeapp/date_time_settings"
  private val DEVICE_CREDENTIAL_CHANNEL = "com.ralnovel.gcctimeapp/device_credential"
  private val BATTERY_OPTIMIZATION_CHANNEL = "com.ralnovel.gcctimeapp/battery_optimization"
  private val LOCATION_SERVICE_CHANNEL = "com.ralnovel.gcctimeapp/location_service"
  private val SYSTEM_NAVIGATION_CHANNEL = "com.ralnovel.gcctimeapp/system_navigation"
  /**
   * These request codes tag the screens started for a result so onActivityResult can route each
   * outcome back to its pending reply; the two must differ from each other.
   */
  private val DEVICE_CREDENTIAL_REQUEST_CODE = 4207
  private val LOCATION_SERVICE_REQUEST_CODE = 4208
  /**
   * Holds the Dart reply while a credential check is on screen; non-null means a check is running,
   * and finishDeviceCredentialAuthentication answers it and resets it to null.
   */
  private var pendingDeviceCredentialResult: MethodChannel.Result? = null
  /**
   * Set together with the pending credential reply on the API 30+ prompt path and cleared together
   * with it.
   */
  private var pendingDeviceCredentialCancellation: CancellationSignal? = null
  /**
   * Holds the Dart reply while the location-settings resolution screen is open; onActivityResult
   * answers and clears it.
   */
  private var pendingLocationServiceResult: MethodChannel.Result? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    // Edge-to-edge set-up with transparent status bar and scrimmed navigation bar
    val detectDarkMode = SystemBarStyle.detectNightMode
    val statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, detectDarkMode)
    // The status bar is fully transparent in both modes, while the navigation bar gets the default
    // light or dark scrim.
    val navigationBarStyle = SystemBarStyle.auto(DefaultLightScrim, DefaultDarkScrim, detectDarkMode)
    val decorView = window.decorView
    val isDarkStatusBar = detectDarkMode(decorView.resources)
    val isDarkNavigationBar = detectDarkMode(decorView.resources)
    // Picks the newest edge-to-edge implementation the device supports by testing SDK levels from
    // highest down; an API 29 device fails the R test and gets EdgeToEdgeApi29, and anything below
    // API 26 falls to EdgeToEdgeApi21.
    val edgeToEdge: EdgeToEdgeImpl = when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> EdgeToEdgeApi30()
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> EdgeToEdgeApi29()
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> EdgeToEdgeApi28()
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> EdgeToEdgeApi26()
      else -> EdgeToEdgeApi21()
    }
    edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, isDarkStatusBar, isDarkNavigationBar)
    // Lets the layout extend into the display cutout area, as far as the chosen implementation
    // allows on this API level.
    edgeToEdge.adjustLayoutInDisplayCutoutMode(window)
    super.onCreate(savedInstanceState)
    // Runs after setUp, so its light-bar appearance replaces the appearance that setUp chose from
    // the dark-mode check.
    configureSystemBars()
  }

  override fun onResume() {
    super.onResume()
    // Hides the bar again whenever the activity returns, for example after a settings or
    // credential screen started by one of the channels closes.
    hideSystemNavigationBar()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Focus comes back after dialogs close or after a swipe reveals the bars, so the bar is hidden
    // again then; losing focus changes nothing.
    if (hasFocus) {
      hideSystemNavigationBar()
    }
  }

  override fun configureFlutterEngine(@NonNull flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DATE_TIME_SETTINGS_CHANNEL).setMethodCallHandler { call, result ->
      when (call.method) {
        "isAutoDateTimeEnabled" -> {
          try {
            // getInt throws when the setting is absent. A value of 1 means automatic time is on,
            // so 0 yields false.
            val autoTime = Settings.Global.getInt(
              contentResolver,
              Settings.Global.AUTO_TIME
            )
            result.success(autoTime == 1)
          } catch (e: Exception) {
            // Any failure, including a missing setting, becomes an ERROR reply rather than false.
            result.error("ERROR", "Unable to check auto time", null)
          }
        }
        else -> result.notImplemented()
      }
    }

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEVICE_CREDENTIAL_CHANNEL).setMethodCallHandler { call, result ->
      when (call.method) {
        "isDeviceCredentialSet" -> {
          val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
          result.success(keyguardManager.isDeviceSecure)
        }
        "authenticate" -> {
          // Missing arguments fall back to default English prompt texts.
          val title = call.argument<String>("title") ?: "Device PIN"
          val description = call.argument<String>("description")
            ?: "Confirm your device PIN, password, or pattern."
          authenticateDeviceCredentialOnly(title, description, result)
        }
        else -> result.notImplemented()
      }
    }

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, BATTERY_OPTIMIZATION_CHANNEL).setMethodCallHandler { call, result ->
      when (call.method) {
        "isIgnoringBatteryOptimizations" -> {
          val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
          // True once this package has been exempted from battery optimization.
          result.success(powerManager.isIgnoringBatteryOptimizations(packageName))
        }
        "requestBackgroundRunAccess" -> requestBackgroundRunAccess(result)
        "getAndroidSdkInt" -> result.success(Build.VERSION.SDK_INT)
        else -> result.notImplemented()
      }
    }

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, LOCATION_SERVICE_CHANNEL).setMethodCallHandler { call, result ->
      when (call.method) {
        "requestEnableLocationService" -> requestEnableLocationService(result)
        else -> result.notImplemented()
      }
    }

    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, SYSTEM_NAVIGATION_CHANNEL).setMethodCallHandler { call, result ->
      if (call.method == "hideSystemNavigationBar") {
        hideSystemNavigationBar()
        result.success(true)
      } else {
        result.notImplemented()
      }
    }
  }

  private fun authenticateDeviceCredentialOnly(
      title: String,
      description: String,
      pendingResult: MethodChannel.Result
  ) {
    // Only one credential check may run at a time; a second call is refused and the first call's
    // reply stays pending.
    if (pendingDeviceCredentialResult != null) {
      pendingResult.error(
        "IN_PROGRESS",
        "Device credential authentication is already running.",
        null
      )
      return
    }

    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // Both prompt paths need a screen lock, so without one the request is refused before any UI is
    // shown.
    if (!keyguardManager.isDeviceSecure) {
      pendingResult.error("NOT_SECURE", "No device PIN, password, or pattern is configured.", null)
      return
    }

    // API 30 and up uses BiometricPrompt; older versions use the keyguard confirm-credential
    // intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      authenticateWithDeviceCredentialPrompt(title, description, pendingResult)
    } else {
      authenticateWithConfirmDeviceCredentialIntent(title, description, pendingResult)
    }
  }

  @RequiresApi(Build.VERSION_CODES.R)
  private fun authenticateWithDeviceCredentialPrompt(
      title: String,
      description: String,
      pendingResult: MethodChannel.Result
  ) {
    val cancellationSignal = CancellationSignal()
    val promptInfo = BiometricPrompt.Builder(this)
      .setTitle(title)
      .setDescription(description)
      .setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
      .build()
    // The callback receives this activity so the prompt outcome can be reported back to it.
    val callback = DeviceCredentialPromptCallback(this)

    // The pending fields are set before authenticate starts, so they already block a second call
    // and are in place before the callback can report.
    pendingDeviceCredentialResult = pendingResult
    pendingDeviceCredentialCancellation = cancellationSignal
    promptInfo.authenticate(cancellationSignal, mainExecutor, callback)
  }

  private fun authenticateWithConfirmDeviceCredentialIntent(
      title: String,
      description: String,
      pendingResult: MethodChannel.Result
  ) {
    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    // This returns null when no secure lock is set, which becomes an UNAVAILABLE reply.
    val intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description)
    if (intent == null) {
      pendingResult.error("UNAVAILABLE", "Device credential authentication is unavailable.", null)
      return
    }

    // Answered in onActivityResult under DEVICE_CREDENTIAL_REQUEST_CODE.
    pendingDeviceCredentialResult = pendingResult
    @Suppress("DEPRECATION")
    startActivityForResult(intent, DEVICE_CREDENTIAL_REQUEST_CODE)
  }

  /**
   * Public so code outside this class, such as the prompt callback holding this activity, can
   * settle the check. It answers the pending reply if there is one, then clears both fields so a
   * new check may start; with nothing pending it sends nothing.
   */
  fun finishDeviceCredentialAuthentication(success: Boolean) {
    pendingDeviceCredentialResult?.success(success)
    pendingDeviceCredentialResult = null
    pendingDeviceCredentialCancellation = null
  }

  private fun requestBackgroundRunAccess(result: MethodChannel.Result) {
    val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
    val isExempted = powerManager.isIgnoringBatteryOptimizations(packageName)
    // An already exempt app gets true without any settings screen.
    if (isExempted) {
      result.success(true)
      return
    }

    try {
      // Below BAKLAVA (API 36) the direct exemption dialog is opened. From BAKLAVA on, the app details
      // screen is opened instead.
      if (Build.VERSION.SDK_INT < 36) {
        @Suppress("BatteryLife")
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
          data = Uri.parse("package:$packageName")
        }
        startActivity(intent)
      } else {
        startActivity(buildAppDetailsSettingsIntent())
      }
      // False here means a settings screen was opened but no exemption is known yet; the caller
      // must query isIgnoringBatteryOptimizations again later.
      result.success(false)
    } catch (_: Exception) {
      // If the first startActivity throws, for example because no activity handles the action, the
      // app details screen is tried next; Dart gets an error only if that also fails.
      try {
        startActivity(buildAppDetailsSettingsIntent())
        result.success(false)
      } catch (e: Exception) {
        result.error(
          "UNAVAILABLE",
          "Unable to open background run access settings.",
          e.localizedMessage
        )
      }
    }
  }

  private fun requestEnableLocationService(result: MethodChannel.Result) {
    // Only one location prompt may run at a time.
    if (pendingLocationServiceResult != null) {
      result.error("IN_PROGRESS", "Location service prompt is already running.", null)
      return
    }

    // If location is already on, the reply is true without a Play services check.
    if (isLocationServiceEnabled()) {
      result.success(true)
      return
    }

    // High-accuracy request: 10 s interval, 5 s minimum update interval
    Preconditions.checkArgument(10_000L >= 0L, "intervalMillis must be greater than or equal to 0")
    Preconditions.checkArgument(
      5_000L == -1L || 5_000L >= 0L,
      "minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL"
    )
    // With the constants used, minUpdateIntervalMillis is min(5000, 10000) = 5000 ms,
    // maxUpdateDelayMillis is max(0, 10000) = 10000 ms, and maxUpdateAgeMillis takes the 10000 ms
    // branch.
    val minUpdateIntervalMillis = if (5_000L == -1L) 10_000L else Math.min(5_000L, 10_000L)
    val maxUpdateDelayMillis = Math.max(0L, 10_000L)
    val maxUpdateAgeMillis = if (-1L == -1L) 10_000L else -1L
    val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10_000L)
      .setMinUpdateIntervalMillis(minUpdateIntervalMillis).setMaxUpdateDelayMillis(maxUpdateDelayMillis)
      .setDurationMillis(Long.MAX_VALUE).setMaxUpdates(Int.MAX_VALUE).setMinUpdateDistanceMeters(0.0f)
      .setWaitForAccurateLocation(true).setMaxUpdateAgeMillis(maxUpdateAgeMillis)
      .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL).build()
    val locationRequests = ArrayList<LocationRequest>()
    locationRequests.add(locationRequest)
    // setAlwaysShow(true) asks that the settings dialog be shown, and setNeedBle(false) leaves
    // Bluetooth LE out of the check.
    val locationSettingsRequest = LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests)
      .setAlwaysShow(true).setNeedBle(false).build()

    // The check completes asynchronously; both listeners run on the main thread, so replies and
    // activity calls happen there.
    val settingsTask = LocationSettingsClient(this).checkLocationSettings(locationSettingsRequest)
    val onLocationSettingsSatisfied: (LocationSettingsResponse) -> Unit =
      { response -> replyTrueToLocationRequest(result, response) }
    settingsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { response: LocationSettingsResponse ->
      forwardLocationResult(onLocationSettingsSatisfied, response)
    }
    // Failures go to handleLocationServiceFailure, which may open the resolution screen instead of
    // replying at once.
    settingsTask.addOnFailureListener(TaskExecutors.MAIN_THREAD) { exception: Exception ->
      handleLocationServiceFailure(this, result, exception)
    }
  }

  private fun isLocationServiceEnabled(): Boolean {
    val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // API 28 and up reads the master location switch; older versions treat location as on when
    // either the GPS or the network provider is enabled.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      locationManager.isLocationEnabled
    } else {
      @Suppress("DEPRECATION")
      locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // RESULT_OK maps to true, and any other result code, including cancel, maps to false.
      DEVICE_CREDENTIAL_REQUEST_CODE -> finishDeviceCredentialAuthentication(
        resultCode == Activity.RESULT_OK
      )

      LOCATION_SERVICE_REQUEST_CODE -> {
        // Replies true if the user accepted, or if location turned out to be on anyway even though
        // the screen returned another code.
        pendingLocationServiceResult?.success(
          resultCode == Activity.RESULT_OK || isLocationServiceEnabled()
        )
        pendingLocationServiceResult = null
      }

      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  private fun configureSystemBars() {
    // Lets the app content draw behind the system bars.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

    // Light appearance requests dark bar icons, and it is applied regardless of the dark-mode
    // check in onCreate.
    windowInsetsController.isAppearanceLightStatusBars = true
    windowInsetsController.isAppearanceLightNavigationBars = true
  }

  companion object {
    /**
     * The response is not read, so any successful settings check yields true.
     */
    private fun replyTrueToLocationRequest(result: MethodChannel.Result, locationSettingsResponse: LocationSettingsResponse) {
      result.success(true)
    }

    private fun <T> forwardLocationResult(listener: (T) -> Unit, value: T) {
      listener(value)
    }

    private fun handleLocationServiceFailure(
      activity: MainActivity,
      pendingResult: MethodChannel.Result,
      exception: Exception
    ) {
      // A resolvable failure means a system dialog can change the settings; the pending reply is
      // stored before the dialog starts so onActivityResult can answer it under
      // LOCATION_SERVICE_REQUEST_CODE.
      if (exception is ResolvableApiException) {
        activity.pendingLocationServiceResult = pendingResult
        try {
          val resolution = exception.resolution
          if (resolution != null) {
            @Suppress("DEPRECATION")
            activity.startIntentSenderForResult(
              resolution.intentSender,
              activity.LOCATION_SERVICE_REQUEST_CODE,
              null,
              0,
              0,
              0
            )
          }
        } catch (e: IntentSender.SendIntentException) {
          // The dialog could not be sent, so the slot is cleared to allow a later retry and Dart
          // gets an error.
          activity.pendingLocationServiceResult = null
          pendingResult.error(
            "UNAVAILABLE",
            "Unable to show the Android location service prompt.",
            e.localizedMessage
          )
        }
        return
      }

      // The message carries the Play services status code for an ApiException, or else the class
      // name; an IllegalStateException, for example, reads "Status: IllegalStateException".
      val statusCode = if (exception is ApiException) {
        exception.statusCode.toString()
      } else {
        exception.javaClass.simpleName
      }
      pendingResult.error(
        "UNAVAILABLE",
        "Android cannot show a location service prompt on this device. Status: $statusCode",
        exception.localizedMessage
      )
    }
  }

  @Suppress("DEPRECATION")
  private fun buildAppDetailsSettingsIntent(): Intent =
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
      data = Uri.parse("package:$packageName")
      // NEW_TASK makes the settings screen open in its own task.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

  private fun hideSystemNavigationBar() {
    // Reapplies edge-to-edge drawing and light bars first; only the navigation bar is hidden
    // afterwards, and the status bar stays visible.
    configureSystemBars()

    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

    // A swipe from the edge shows the bar only briefly, after which it hides again without further
    // calls.
    windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
  }

}
