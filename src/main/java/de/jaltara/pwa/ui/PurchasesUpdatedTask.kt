/*
 * Hands each purchase to the activity's handlePurchase in list order; an empty list does nothing.
 */
package de.jaltara.pwa.ui

import com.android.billingclient.api.Purchase

class PurchasesUpdatedTask(private val purchases: List<Purchase>, private val activity: WebViewActivity) {
    suspend fun run() {
        for (purchase in purchases) {
            activity.handlePurchase(purchase)
        }
    }
}
