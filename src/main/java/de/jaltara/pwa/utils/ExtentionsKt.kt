@file:JvmName("ExtentionsKt")

package de.jaltara.pwa.utils

import com.android.billingclient.api.BillingResult

/**
 * From Java this is called as ExtentionsKt.handleError(result), per the file's JvmName.
 */
fun BillingResult.handleError() {
}
