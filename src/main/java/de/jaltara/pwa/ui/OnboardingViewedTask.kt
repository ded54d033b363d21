/*
 * Marks onboarding as viewed, then loads the preferred URL from current prefs and starts
 * CleverPush with its dialog.
 */
package de.jaltara.pwa.ui

import de.jaltara.pwa.data.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class OnboardingViewedTask(private val activity: WebViewActivity) {
    suspend fun run() {
        // The write finishes on the IO dispatcher before the prefs read below begins.
        withContext(Dispatchers.IO) {
            activity.dataStoreHelper.updateOnboardingViewed(true)
        }
        val prefs: AppPrefs = activity.dataStoreHelper.getAppPrefsFlow().first()
        activity.loadPreferredUrl(prefs)
        activity.initCleverPush()
        activity.showCleverPushDialog()
    }
}
