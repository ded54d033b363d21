/*
 * Holds a Uri and passes it to the activity's loadWebView on run.
 */
package de.jaltara.pwa.ui

import android.net.Uri

class LoadWebViewTask(private val activity: WebViewActivity, private val uri: Uri) {
    fun run() {
        activity.loadWebView(uri)
    }
}
