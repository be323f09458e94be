/*
 * Drives MainActivity under Robolectric the way the Dart side would: each call goes through the
 * shared send helper and the test checks the reply text. Shadows of the settings, power, keyguard,
 * package, location and biometric services set the system state. JUnit makes a new instance for
 * each test, so each test gets its own lazily built activity. Replies that wait on a prompt stay
 * null until the test fires the shadow's callback or activity result and idles the main looper.
 */
package com.ralnovel.gcctimeapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.biometrics.BiometricPrompt
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.WindowInsets.Type.navigationBars
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
import android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * setup() runs create, start and resume. The controller is kept so a test can pause and resume
   * the same activity later.
   */
  private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
  private val activity by lazy { controller.get() }

  private fun send(channel: String, method: String, vararg arguments: Pair<String, Any?>) =
    send(activity, channel, method, mapOf(*arguments))

  @Test
  fun autoDateTimeFollowsTheSetting() {
    // AUTO_TIME has no value yet, so the channel answers with an ERROR reply instead of false.
    assertEquals("ERROR: Unable to check auto time", send("date_time_settings", "isAutoDateTimeEnabled").text)
    Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME, 1)
    assertEquals("true", send("date_time_settings", "isAutoDateTimeEnabled").text)
    Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME, 0)
    assertEquals("false", send("date_time_settings", "isAutoDateTimeEnabled").text)
  }

  @Test
  fun unknownMethodsAreNotImplemented() {
    // Each of the five channel names the other tests use must answer an unknown method with
    // notImplemented.
    for (channel in listOf("date_time_settings", "device_credential", "battery_optimization", "location_service", "system_navigation")) {
      assertEquals("not implemented", send(channel, "unknown").text)
    }
  }

  @Test
  fun batteryExemptionIsReportedWithoutAScreen() {
    // Expects the reported API level, 35, as text.
    assertEquals("35", send("battery_optimization", "getAndroidSdkInt").text)
    assertEquals("false", send("battery_optimization", "isIgnoringBatteryOptimizations").text)
    shadowOf(activity.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
    assertEquals("true", send("battery_optimization", "isIgnoringBatteryOptimizations").text)
    // Once the package is exempt, the request answers true at once and opens no settings screen.
    assertEquals("true", send("battery_optimization", "requestBackgroundRunAccess").text)
    assertNull(shadowOf(activity).nextStartedActivity)
  }

  @Test
  fun backgroundRunRequestFallsBackToAppDetails() {
    // When the app is not exempt, the answer is false right away and the exemption request for
    // this package is started. Nothing waits for that screen.
    assertEquals("false", send("battery_optimization", "requestBackgroundRunAccess").text)
    val exemption = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemption.action)
    assertEquals("package:com.ralnovel.gcctimeapp", exemption.dataString)

    // From here, starting an intent that no activity resolves fails. With neither screen
    // resolvable the reply is UNAVAILABLE. After only the app details intent is given a resolver,
    // the request falls back to that screen and still answers false.
    shadowOf(activity.application).checkActivities(true)
    assertEquals("UNAVAILABLE: Unable to open background run access settings.", send("battery_optimization", "requestBackgroundRunAccess").text)
    val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.ralnovel.gcctimeapp"))
    val settingsApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Details" } }
    shadowOf(activity.packageManager).addResolveInfoForIntent(details, settingsApp)
    assertEquals("false", send("battery_optimization", "requestBackgroundRunAccess").text)
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
  }

  @Test
  fun windowStartsEdgeToEdgeWithTheNavigationBarHidden() {
    val window = activity.window
    // The status bar is transparent. The navigation bar uses the light scrim, DefaultLightScrim in
    // the edge-to-edge code.
    assertEquals(0, window.statusBarColor)
    assertEquals(0xE6FFFFFF.toInt(), window.navigationBarColor)
    assertFalse(window.decorFitsSystemWindows())
    assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, window.attributes.layoutInDisplayCutoutMode)
    val insets = window.insetsController!!
    // The day configuration is not dark, so both bars get light appearance, which means dark
    // icons.
    assertEquals(APPEARANCE_LIGHT_STATUS_BARS or APPEARANCE_LIGHT_NAVIGATION_BARS, insets.systemBarsAppearance)
    assertEquals(BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.systemBarsBehavior)
    // A cleared navigationBars bit in the requested visible types means the bar was asked to hide.
    assertEquals(0, insets.requestedVisibleTypes and navigationBars())

    // New qualifiers apply only to activities built afterwards, so a second activity is built. The
    // night test then picks DefaultDarkScrim.
    RuntimeEnvironment.setQualifiers("+night")
    val night = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    assertEquals(0x801B1B1B.toInt(), night.window.navigationBarColor)
  }

  @Test
  fun navigationBarIsHiddenAgain() {
    val insets = activity.window.insetsController!!
    // The bar is shown first, so the check below proves that the channel call hid it.
    insets.show(navigationBars())
    assertEquals("true", send("system_navigation", "hideSystemNavigationBar").text)
    assertEquals(0, insets.requestedVisibleTypes and navigationBars())
    insets.show(navigationBars())
    // The bar is shown again before the pause and resume, so a hidden bar afterwards shows the
    // activity hides it on resume.
    controller.pause().resume()
    assertEquals(0, insets.requestedVisibleTypes and navigationBars())
  }

  @Test
  fun deviceCredentialIsConfirmed() {
    // The shadow keyguard is not secure by default.
    assertEquals("false", send("device_credential", "isDeviceCredentialSet").text)
    shadowOf(activity.getSystemService(android.app.KeyguardManager::class.java)).setIsDeviceSecure(true)
    assertEquals("true", send("device_credential", "isDeviceCredentialSet").text)
    // authenticate does not answer yet: the reply stays null while the prompt is open.
    val reply = send("device_credential", "authenticate", "title" to "Unlock")
    assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
    assertNull(reply.text)
    // A second request while one is pending gets an IN_PROGRESS error at once, and the first reply
    // is left waiting.
    assertEquals("IN_PROGRESS: Device credential authentication is already running.", send("device_credential", "authenticate").text)
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    // Runs what the prompt callback queued on the main thread before the reply is read.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("true", reply.text)
  }

  @Test
  fun deviceCredentialErrorsAnswerFalse() {
    // Without a secure lock screen, authenticate fails at once with NOT_SECURE and shows no
    // prompt.
    assertEquals("NOT_SECURE: No device PIN, password, or pattern is configured.", send("device_credential", "authenticate").text)
    shadowOf(activity.getSystemService(android.app.KeyguardManager::class.java)).setIsDeviceSecure(true)
    val failed = send("device_credential", "authenticate")
    // A lockout arrives through onAuthenticationError like any other error, so the reply is false.
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("false", failed.text)
    val cancelled = send("device_credential", "authenticate")
    // A cancel also arrives as an error and answers false.
    ShadowBiometricPrompt.cancelCurrentSession()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals("false", cancelled.text)
    // A new prompt starts and its reply waits, which shows the earlier requests cleared the
    // pending state.
    assertNull(send("device_credential", "authenticate").text)
  }

  @Test
  fun locationPromptIsAccepted() {
    // With location already on, the answer is true and no resolution is started.
    assertEquals("true", send("location_service", "requestEnableLocationService").text)
    assertNull(shadowOf(activity).lastIntentSenderRequest)
    shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
    val reply = send("location_service", "requestEnableLocationService")
    // The resolution is started with request code 4208. A result delivered under that code answers
    // the waiting reply.
    assertEquals(4208, shadowOf(activity).lastIntentSenderRequest.requestCode)
    shadowOf(activity).callOnActivityResult(4208, Activity.RESULT_OK, null)
    assertEquals("true", reply.text)
  }

  @Test
  fun locationPromptFailures() {
    val locationManager = activity.getSystemService(LocationManager::class.java)!!
    shadowOf(locationManager).setLocationEnabled(false)
    val cancelled = send("location_service", "requestEnableLocationService")
    // A second request while the first prompt is open fails at once with IN_PROGRESS.
    assertEquals("IN_PROGRESS: Location service prompt is already running.", send("location_service", "requestEnableLocationService").text)
    shadowOf(activity).callOnActivityResult(4208, Activity.RESULT_CANCELED, null)
    assertEquals("false", cancelled.text)

    // When starting the resolution throws, the reply is UNAVAILABLE. The next request can start a
    // prompt again, so the failure leaves nothing pending.
    shadowOf(activity).setThrowIntentSenderException(true)
    assertEquals("UNAVAILABLE: Unable to show the Android location service prompt.", send("location_service", "requestEnableLocationService").text)
    shadowOf(activity).setThrowIntentSenderException(false)
    assertNull(send("location_service", "requestEnableLocationService").text)
    // Closes that prompt so no request is left pending.
    shadowOf(activity).callOnActivityResult(4208, Activity.RESULT_CANCELED, null)

    // With no providers at all, the settings check fails with code 8502, and that status appears
    // in the error text.
    for (provider in locationManager.allProviders) shadowOf(locationManager).removeProvider(provider)
    assertTrue(send("location_service", "requestEnableLocationService").text!!.contains("Status: 8502"))
  }
}
