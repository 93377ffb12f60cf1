// Stand-in for Firebase Remote Config (firebase-config is not served): nothing is fetched, so values
// come from the defaults set in the app (false / 0 / "" when none).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()

    fun setDefaults(values: Map<String, Any>) {
        synchronized(defaults) { defaults.putAll(values) }
    }

    private fun value(key: String): String? = synchronized(defaults) { defaults[key]?.toString() }

    fun getBoolean(key: String): Boolean = value(key)?.let { it == "true" || it == "1" } ?: false

    fun getLong(key: String): Long = value(key)?.toLongOrNull() ?: 0L

    fun getString(key: String): String = value(key) ?: ""

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
