// Stand-in for Firebase Remote Config. Its server is a key=value file named by the system
// property remote.config (default stubs/remote-config.properties), read on each fetch.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

object FirebaseRemoteConfig {
    private var values = Properties()

    fun getInstance() = this

    fun fetchAndActivate() = Tasks.call {
        val file = File(System.getProperty("remote.config", "stubs/remote-config.properties"))
        values = Properties().apply { file.reader().use(::load) }
        // Always true; Firebase returns false when nothing new was activated.
        true
    }

    fun getString(key: String): String = values.getProperty(key, "")
}
