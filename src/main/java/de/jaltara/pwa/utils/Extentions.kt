/*
 * Holds two helpers: one logs a billing result's code and debug message, and one sets an
 * activity's status bar color from a dark-mode flag.
 */
package de.jaltara.pwa.utils

import android.app.Activity
import android.graphics.Color
import android.util.Log
import com.android.billingclient.api.BillingResult

class Extentions {
}

/**
 * From Java this is called as ExtentionsKt.handleError(result).
 */
fun BillingResult.handleError() {
    // Logs only at error level; nothing is thrown or returned.
    Log.e("BillingResult", "handleError: code = $responseCode, message = $debugMessage")
}

fun changeStatusBarColor(activity: Activity, isDarkMode: Boolean) {
    activity.window.statusBarColor = if (isDarkMode) Color.BLACK else Color.WHITE
}
