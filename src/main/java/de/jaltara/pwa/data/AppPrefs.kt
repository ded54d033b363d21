/*
 * Immutable snapshot of the three flags DataStoreHelper reads from preferences.
 */
package de.jaltara.pwa.data

data class AppPrefs(val isOnboardingViewed: Boolean, val isDarkMode: Boolean, val isSubscribePurchased: Boolean)
