/*
 * Passes the outcome of a platform BiometricPrompt back to MainActivity as one boolean through
 * finishDeviceCredentialAuthentication. A single rejected attempt goes to onAuthenticationFailed,
 * which is not overridden here, so it ends nothing and the prompt stays open.
 */
package auth

import android.hardware.biometrics.BiometricPrompt
import com.ralnovel.gcctimeapp.MainActivity

/** Ends the pending device credential request: true when confirmed; false on an error, which is how a cancel or back press arrives. */
class DeviceCredentialPromptCallback(private val activity: MainActivity) : BiometricPrompt.AuthenticationCallback() {
  override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
    activity.finishDeviceCredentialAuthentication(true)
  }

  /**
   * The errorCode and errString are dropped, so a lockout and a cancel reach the caller in the
   * same way.
   */
  override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
    activity.finishDeviceCredentialAuthentication(false)
  }
}
