// Stand-in for RemoteKonfig (com.chibatching.remotekonfig, a small Firebase Remote Config wrapper no registry here
// serves): models whose properties read Remote Config keys, falling back to the default given in code.
package com.chibatching.remotekonfig

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import kotlin.properties.ReadOnlyProperty

interface KonfigModel

object RemoteKonfig {
    class Settings internal constructor() {
        var minimumFetchIntervalInSeconds: Long = 43_200L

        /** Each property reads Remote Config when it is read, so a model needs nothing registered up front. */
        fun registerModels(vararg models: KonfigModel) {}
    }

    /** Applies the settings, then fetches and activates Remote Config; the task's result says whether values changed. */
    fun initialize(block: Settings.() -> Unit): Task<Boolean> {
        val settings = Settings().apply(block)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings(settings.minimumFetchIntervalInSeconds))
        return remoteConfig.fetchAndActivate()
    }
}

fun konfig(key: String, default: Boolean): ReadOnlyProperty<KonfigModel, Boolean> = konfigOf(key, default) { it.asBoolean() }

fun konfig(key: String, default: String): ReadOnlyProperty<KonfigModel, String> = konfigOf(key, default) { it.asString() }

fun konfig(key: String, default: Long): ReadOnlyProperty<KonfigModel, Long> = konfigOf(key, default) { it.asLong() }

fun konfig(key: String, default: Int): ReadOnlyProperty<KonfigModel, Int> = konfigOf(key, default) { it.asLong().toInt() }

fun konfig(key: String, default: Double): ReadOnlyProperty<KonfigModel, Double> = konfigOf(key, default) { it.asDouble() }

/** The key's Remote Config value when it has one (fetched or default), otherwise [default]. */
private fun <T> konfigOf(key: String, default: T, read: (FirebaseRemoteConfigValue) -> T): ReadOnlyProperty<KonfigModel, T> =
    ReadOnlyProperty { _, _ ->
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) default else read(value)
    }
