// Stand-in for androidx.activity's edge-to-edge set-up, whose parts are internal to that library:
// SystemBarStyle, its night test, the default scrims, and the set-up's API 21, 26, 28, 29 and 30+ forms.
package androidx.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Picks status- and navigation-bar scrim colours and light-icon flags from each SystemBarStyle,
 * then applies them and the cutout mode according to the api level each subclass passes.
 */
val DefaultLightScrim = 0xE6FFFFFF.toInt()
val DefaultDarkScrim = 0x801B1B1B.toInt()

class SystemBarStyle private constructor(
  private val lightScrim: Int,
  private val darkScrim: Int,
  val detectDarkMode: (Resources) -> Boolean
) {
  fun getScrim(isDark: Boolean) = if (isDark) darkScrim else lightScrim

  companion object {
    val detectNightMode: (Resources) -> Boolean = {
      (it.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Here detectDarkMode must always be passed, unlike androidx.activity, whose auto defaults it
     * to a night-mode check.
     */
    fun auto(lightScrim: Int, darkScrim: Int, detectDarkMode: (Resources) -> Boolean) =
      SystemBarStyle(lightScrim, darkScrim, detectDarkMode)
  }
}

interface EdgeToEdgeImpl {
  fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean)
  fun adjustLayoutInDisplayCutoutMode(window: Window)
}

open class EdgeToEdgeApi21(private val api: Int = 21) : EdgeToEdgeImpl {
  @Suppress("DEPRECATION")
  override fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = statusBarStyle.getScrim(statusBarIsDark)
    window.navigationBarColor = navigationBarStyle.getScrim(navigationBarIsDark)
    val controller = WindowInsetsControllerCompat(window, view)
    controller.isAppearanceLightStatusBars = !statusBarIsDark
    if (api >= 26) controller.isAppearanceLightNavigationBars = !navigationBarIsDark
    if (api >= 29) {
      window.isStatusBarContrastEnforced = false
      window.isNavigationBarContrastEnforced = false
    }
  }

  override fun adjustLayoutInDisplayCutoutMode(window: Window) {
    if (api >= 28) {
      window.attributes.layoutInDisplayCutoutMode =
        if (api >= 30) LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS else LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
  }
}

class EdgeToEdgeApi26 : EdgeToEdgeApi21(26)
class EdgeToEdgeApi28 : EdgeToEdgeApi21(28)
class EdgeToEdgeApi29 : EdgeToEdgeApi21(29)
class EdgeToEdgeApi30 : EdgeToEdgeApi21(30)
