// Stand-in for the CleverPush SDK: no push service here; the channel and the subscription are
// kept in SharedPreferences "cleverpush".
package com.cleverpush

import android.content.Context

class CleverPush(context: Context) {
    private val prefs = context.getSharedPreferences("cleverpush", Context.MODE_PRIVATE)

    fun init(channelId: String) = prefs.edit().putString("channelId", channelId).apply()

    fun subscribe() = prefs.edit().putBoolean("subscribed", true).apply()

    companion object {
        // A new object per call; the SDK returns a singleton.
        fun getInstance(context: Context) = CleverPush(context)
    }
}
