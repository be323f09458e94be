// Stand-in for androidx.core's WindowInsetsControllerCompat implementation: hands on to it.
package H0

import android.view.Window
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

open class f_2(window: Window) {
  private val controller = WindowInsetsControllerCompat(window, window.decorView)

  fun t(light: Boolean) {
    controller.isAppearanceLightStatusBars = light
  }

  fun s(light: Boolean) {
    controller.isAppearanceLightNavigationBars = light
  }

  fun v() {
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
  }

  fun m() = controller.hide(WindowInsetsCompat.Type.navigationBars())
}
