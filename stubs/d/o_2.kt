// Stand-in for androidx.activity's edge-to-edge set-up: SystemBarStyle, its night test and default
// scrims, and the set-up's API 21, 26, 28, 29 and 30+ forms.
package d

import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

object D_2 {
  val g: (Resources) -> Boolean = {
    (it.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
  }
}

class E_2(private val lightScrim: Int, private val darkScrim: Int, val detectDarkMode: (Resources) -> Boolean) {
  fun color(isDark: Boolean) = if (isDark) darkScrim else lightScrim
}

object n_2 {
  const val a = 0xE6FFFFFF.toInt()
  const val b = 0x801B1B1B.toInt()
}

open class o_2(private val api: Int = 21) : m1.g_2 {
  @Suppress("DEPRECATION")
  override fun l(statusBarStyle: E_2, navigationBarStyle: E_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = statusBarStyle.color(statusBarIsDark)
    window.navigationBarColor = navigationBarStyle.color(navigationBarIsDark)
    val controller = WindowInsetsControllerCompat(window, view)
    controller.isAppearanceLightStatusBars = !statusBarIsDark
    if (api >= 26) controller.isAppearanceLightNavigationBars = !navigationBarIsDark
    if (api >= 29) {
      window.isStatusBarContrastEnforced = false
      window.isNavigationBarContrastEnforced = false
    }
  }

  override fun b(window: Window) {
    if (api >= 28) {
      window.attributes.layoutInDisplayCutoutMode =
        if (api >= 30) LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS else LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
  }
}

class p_2 : o_2(26)
class q_2 : o_2(28)
class r_2 : o_2(29)
class s_2 : o_2(30)
