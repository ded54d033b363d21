/*
 * Reads the current prefs once and, if a subscription is recorded as purchased, tells the
 * activity; otherwise does nothing.
 */
package de.jaltara.pwa.ui

import de.jaltara.pwa.data.AppPrefs
import kotlinx.coroutines.flow.first

class PurchaseCheckTask(private val activity: WebViewActivity) {
    suspend fun run() {
        val appPrefs: AppPrefs = activity.dataStoreHelper.getAppPrefsFlow().first()
        if (appPrefs.isSubscribePurchased) {
            activity.informAboutSuccessfulPurchase()
        }
    }
}
