// Stand-in for Firebase Remote Config. Its server is a key=value file named by the system
// property remote.config (default stubs/remote-config.properties), read on each fetch.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private var values = Properties()

    fun fetchAndActivate(): Task<Boolean> = Tasks.call {
        val file = File(System.getProperty("remote.config", "stubs/remote-config.properties"))
        values = Properties().apply { file.reader().use { load(it) } }
        true
    }

    fun getString(key: String): String = values.getProperty(key, "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
