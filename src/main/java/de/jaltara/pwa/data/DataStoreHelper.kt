package de.jaltara.pwa.data

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * One instance per file: the application holds it (DataStore refuses a second one).
 */
class DataStoreHelper(context: Context) {
    private val dataStore = PreferenceDataStoreFactory.create {
        File(context.filesDir, "datastore/app_prefs.preferences_pb")
    }

    fun getAppPrefsFlow(): Flow<AppPrefs> = dataStore.data.map {
        AppPrefs(it[ONBOARDING_VIEWED] ?: false, it[DARK_MODE] ?: false, it[SUBSCRIBE_PURCHASED] ?: false)
    }

    suspend fun updateOnboardingViewed(value: Boolean) = update(ONBOARDING_VIEWED, value)

    suspend fun updateIsDarkMode(value: Boolean) = update(DARK_MODE, value)

    suspend fun updateSubscribePurchased(value: Boolean) = update(SUBSCRIBE_PURCHASED, value)

    private suspend fun update(key: Preferences.Key<Boolean>, value: Boolean) {
        dataStore.edit { it[key] = value }
    }

    private companion object {
        val ONBOARDING_VIEWED = booleanPreferencesKey("is_onboarding_viewed")
        val DARK_MODE = booleanPreferencesKey("is_dark_mode")
        val SUBSCRIBE_PURCHASED = booleanPreferencesKey("is_subscribe_purchased")
    }
}
