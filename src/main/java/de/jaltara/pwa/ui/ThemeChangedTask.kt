/*
 * Stores the given dark-mode choice in the prefs when run.
 */
package de.jaltara.pwa.ui

class ThemeChangedTask(private val activity: WebViewActivity, private val isDark: Boolean) {
    suspend fun run() {
        activity.dataStoreHelper.updateIsDarkMode(isDark)
    }
}
