/*
 * For each remote config emission, logs its origin and, when the data is not empty, reloads the
 * preferred URL from the current prefs.
 */
package de.jaltara.pwa.ui

import android.util.Log
import de.jaltara.pwa.data.AppPrefs
import de.jaltara.pwa.data.RemoteConfigData
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class RemoteConfigCollector(private val activity: WebViewActivity) : FlowCollector<RemoteConfigData> {
    override suspend fun emit(remoteConfigData: RemoteConfigData) {
        Log.d("WebViewActivity_TAG", "collectRemoteConfig: ${remoteConfigData.origin}")
        // Empty config emissions are only logged and trigger no load.
        if (!remoteConfigData.isEmpty()) {
            val appPrefs: AppPrefs = activity.dataStoreHelper.getAppPrefsFlow().first()
            activity.loadPreferredUrl(appPrefs)
        }
    }
}
