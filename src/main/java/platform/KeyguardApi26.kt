/*
 * Asks the KeyguardManager to dismiss the keyguard for an activity, passing no callback; this
 * method exists from API 26.
 */
package platform

import android.app.Activity
import android.app.KeyguardManager

object KeyguardApi26 {
    fun requestDismissKeyguard(keyguardManager: KeyguardManager, activity: Activity) {
        keyguardManager.requestDismissKeyguard(activity, null)
    }
}
