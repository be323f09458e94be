// Stand-ins for androidx.core's WindowInsetsControllerCompat forms for API 20/30, 26 and 35: the
// compat class picks its form by itself.
package H

import android.view.Window

class n0_2(window: Window, keyboardController: D0.r_2, kind: Int) : H0.f_2(window)
class o0_2(window: Window, keyboardController: D0.r_2, kind: Int) : H0.f_2(window)
class p0_2(window: Window, keyboardController: D0.r_2, kind: Int) : H0.f_2(window)
