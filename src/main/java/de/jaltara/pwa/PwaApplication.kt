package de.jaltara.pwa

import android.app.Application
import de.jaltara.pwa.data.DataStoreHelper

class PwaApplication : Application() {
    val dataStoreHelper by lazy { DataStoreHelper(this) }
}
