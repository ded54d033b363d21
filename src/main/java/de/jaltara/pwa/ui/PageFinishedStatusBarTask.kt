/*
 * Reads the current prefs once and sets the status bar colour from the dark-mode flag.
 */
package de.jaltara.pwa.ui

import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.utils.changeStatusBarColor
import kotlinx.coroutines.flow.first

class PageFinishedStatusBarTask(private val activity: WebViewActivity) {
    suspend fun run() {
        val prefs: AppPrefs = activity.dataStoreHelper.getAppPrefsFlow().first()
        changeStatusBarColor(activity, prefs.isDarkMode)
    }
}
