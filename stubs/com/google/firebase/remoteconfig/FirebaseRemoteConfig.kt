// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the Firebase servers can't be reached
// here. A fetch completes with no remote values, so only defaults apply; setDefaultsAsync is also the plain way
// for tests to set values.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long)

/** A value as Remote Config holds it (a string); [source] says whether it is a default or the static fallback. */
class FirebaseRemoteConfigValue internal constructor(private val value: String, val source: Int) {
    fun asString(): String = value

    fun asBoolean(): Boolean = value.equals("true", ignoreCase = true) || value == "1"

    fun asLong(): Long = value.toLongOrNull() ?: 0L

    fun asDouble(): Double = value.toDoubleOrNull() ?: 0.0
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()

    /** Kept for the fetch it governs, which reaches no server here. */
    var configSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds = 43_200L)
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Unit> {
        configSettings = settings
        return Tasks.forResult(Unit)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Unit> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(Unit)
    }

    /** No server answers, so the fetch brings no values and nothing new is activated (false). */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String): FirebaseRemoteConfigValue {
        val default = defaults[key] ?: return FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
        return FirebaseRemoteConfigValue(default, VALUE_SOURCE_DEFAULT)
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1

        private val shared = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
