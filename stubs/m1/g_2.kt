// Stand-in for androidx.activity's edge-to-edge set-up interface.
package m1

import android.view.View
import android.view.Window

interface g_2 {
  fun l(statusBarStyle: d.E_2, navigationBarStyle: d.E_2, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean)
  fun b(window: Window)
}
