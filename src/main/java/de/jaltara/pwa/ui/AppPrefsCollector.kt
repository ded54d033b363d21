/*
 * For each emitted AppPrefs value, tells the activity about a purchased subscription and recolours
 * the status bar by the dark-mode flag once the splash container is gone.
 */
package de.jaltara.pwa.ui

import android.util.Log
import android.view.View
import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.utils.changeStatusBarColor
import kotlinx.coroutines.flow.FlowCollector

class AppPrefsCollector(private val activity: WebViewActivity) : FlowCollector<AppPrefs> {
    override suspend fun emit(appPrefs: AppPrefs) {
        Log.d("WebViewActivity_TAG", "collectRemoteConfig: isSubscribePurchased = " + appPrefs.isSubscribePurchased)
        if (appPrefs.isSubscribePurchased) {
            activity.informAboutSuccessfulPurchase()
        }
        Log.d("WebViewActivity_TAG", "collectRemoteConfig: isDarkMode = " + appPrefs.isDarkMode)
        // A null or still-visible splash container leaves the status bar unchanged for this
        // emission.
        activity.mSplashContainer?.let { container ->
            if (container.visibility == View.GONE) {
                changeStatusBarColor(activity, appPrefs.isDarkMode)
            }
        }
    }
}
