// Stand-in for androidx.core's WindowCompat: hands on to it.
package y0

import android.view.Window
import androidx.core.view.WindowCompat

object G_2 {
  fun m(window: Window, decorFitsSystemWindows: Boolean) = WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
}
