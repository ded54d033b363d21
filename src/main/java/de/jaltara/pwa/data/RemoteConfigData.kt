/*
 * Origin is null when unset; originUri is then null too, otherwise the origin prefixed with https.
 */
package de.jaltara.pwa.data

import android.net.Uri

/** The remote config key `origin`: the web app's host and path, without scheme. */
data class RemoteConfigData(val origin: String? = null) {
    val originUri: Uri?
        get() = origin?.let { Uri.parse("https://$it") }

    fun isEmpty() = origin == null
}
