/*
 * Creates the DataStoreHelper lazily on first access; WebViewActivity reaches it by casting its
 * application.
 */
package de.jaltara.pwa

import android.app.Application
import de.jaltara.pwa.data.DataStoreHelper

/** Holds the one DataStoreHelper: DataStore refuses a second instance for the same file. */
class PwaApplication : Application() {
    val dataStoreHelper by lazy { DataStoreHelper(this) }
}
