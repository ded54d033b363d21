/*
 * Chooses and checks the URLs the WebView loads. The two builders turn RemoteConfigData into a Uri
 * and fall back to built-in addresses when origin is null. checkUrlAvailable probes a URL with a
 * HEAD request on the IO dispatcher.
 */
package de.jaltara.pwa.utils

import android.net.Uri
import de.jaltara.pwa.data.RemoteConfigData
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun generateUriFromRemoteConfig(remoteConfigData: RemoteConfigData): Uri {
    return Uri.parse("https://${buildUrlPath(remoteConfigData)}")
}

fun getOriginUrlFromRemoteConfigData(remoteConfigData: RemoteConfigData): Uri {
    return remoteConfigData.originUri ?: Uri.parse("pwa.dailypaper.example")
}

fun processReceivedUri(remoteConfigData: RemoteConfigData, uri: Uri): Uri {
    val receivedString = uri.toString()
    return if (receivedString.contains("dailypaper.example/")){
        Uri.parse(receivedString)
    } else {
        uri
    }
}

/**
 * True only for HTTP 200 on a HEAD request. Other codes and exceptions give false. Callbacks run
 * on the IO dispatcher, not the caller's thread.
 */
suspend fun checkUrlAvailable(
    url: String,
    onSuccess: () -> Unit = {},
    onFailure: () -> Unit = {},
): Boolean {
    // Becomes true only on a 200 answer; any other code or an exception leaves it false.
    var result = false
    return withContext(Dispatchers.IO) {

        val urlWithScheme = if (!url.startsWith("http://") && !url.startsWith("https://")) {
            "https://" + url
        } else {
            url
        }

        // A malformed URL fails here: onFailure runs once and false is returned.
        val urlConnect: HttpURLConnection = try {
            URL(urlWithScheme).openConnection() as HttpURLConnection
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure()
            return@withContext false
        }

        try {
            // Use HEAD method since we just want to check if the server is up
            // Don't download the full stream of data
            urlConnect.requestMethod = "HEAD"
            // Reading responseCode sends the request, so network errors land in the catch.
            if (urlConnect.responseCode == HttpURLConnection.HTTP_OK) {
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on every path once the connection exists, so it is closed even when the request
            // throws.
            urlConnect.disconnect()
        }
        // Exactly one of onSuccess or onFailure runs per call.
        if (result) {
            onSuccess()
        } else {
            onFailure()
        }
        result

    }
}

/**
 * Passes the string form, so scheme defaulting and callback rules are the same as for strings.
 */
suspend fun checkUrlAvailable(
    uri: Uri,
    onSuccess: () -> Unit = {},
    onFailure: () -> Unit = {},
): Boolean {
    return checkUrlAvailable(uri.toString(), onSuccess, onFailure)
}

private fun buildUrlPath(remoteConfigData: RemoteConfigData): String {
    return remoteConfigData.origin ?: "pwa.dailypaper.example/"
}
