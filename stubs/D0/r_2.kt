// Stand-ins for androidx.core's SoftwareKeyboardControllerCompat (its own class) and androidx.biometric's
// device-credential-only BiometricPrompt set-up.
package D0

import android.hardware.biometrics.BiometricManager.Authenticators
import android.hardware.biometrics.BiometricPrompt

typealias r_2 = androidx.core.view.SoftwareKeyboardControllerCompat

object m_2 {
  fun e(builder: BiometricPrompt.Builder): BiometricPrompt.Builder =
    builder.setAllowedAuthenticators(Authenticators.DEVICE_CREDENTIAL)
}
