/*
 * Keeps three boolean flags in a Preferences DataStore file and serves them as a flow of AppPrefs
 * snapshots. Each suspend update writes one key, after which collectors of getAppPrefsFlow receive
 * a fresh snapshot.
 */
package de.jaltara.pwa.data

import android.content.Context
import androidx.datastore.preferences.core.*
import java.io.File
import kotlinx.coroutines.flow.map

class DataStoreHelper(context: Context) {
    private val dataStore = PreferenceDataStoreFactory.create { File(context.filesDir, "datastore/app_prefs.preferences_pb") }
    private val onboardingViewed = booleanPreferencesKey("is_onboarding_viewed")
    private val darkMode = booleanPreferencesKey("is_dark_mode")
    private val subscribePurchased = booleanPreferencesKey("is_subscribe_purchased")

    fun getAppPrefsFlow() = dataStore.data.map {
        // A key never written reads as null, and `== true` turns that into false.
        AppPrefs(it[onboardingViewed] == true, it[darkMode] == true, it[subscribePurchased] == true)
    }

    suspend fun updateOnboardingViewed(value: Boolean) = dataStore.edit { it[onboardingViewed] = value }

    suspend fun updateIsDarkMode(value: Boolean) = dataStore.edit { it[darkMode] = value }

    suspend fun updateSubscribePurchased(value: Boolean) = dataStore.edit { it[subscribePurchased] = value }
}
