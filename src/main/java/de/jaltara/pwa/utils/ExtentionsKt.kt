@file:JvmName("ExtentionsKt")

package de.jaltara.pwa.utils

import android.app.Activity
import android.graphics.Color
import android.util.Log
import com.android.billingclient.api.BillingResult

/**
 * From Java this is called as ExtentionsKt.handleError(result), per the file's JvmName.
 */
fun BillingResult.handleError() {
    Log.e("BillingResult", "handleError: code = $responseCode, message = $debugMessage")
}

fun changeStatusBarColor(activity: Activity, isDarkMode: Boolean) {
    activity.window.statusBarColor = if (isDarkMode) Color.BLACK else Color.WHITE
}
