package de.jaltara.pwa.data

import android.net.Uri

/**
 * The Firebase Remote Config key `origin`: host and path of the web app, without scheme.
 */
data class RemoteConfigData(val origin: String? = null) {
    val originUri: Uri?
        get() = origin?.let { Uri.parse("https://$it") }

    fun isEmpty(): Boolean = origin == null
}
