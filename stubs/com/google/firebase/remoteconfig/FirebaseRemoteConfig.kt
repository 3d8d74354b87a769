// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves. It holds the parameters the app reads: defaults, and values that the server would send,
// which a test sets with putValues. There is no server to ask: a fetch activates the values it holds.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()
    private val pending = mutableMapOf<String, String>()
    private val active = mutableMapOf<String, String>()
    private var configSettings = FirebaseRemoteConfigSettings.Builder().build()

    /** Values the server would hold; they take effect at the next fetchAndActivate. */
    @Synchronized
    fun putValues(values: Map<String, String>) {
        pending.putAll(values)
    }

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        configSettings = settings
        return Tasks.forResult(null)
    }

    /** Completes with true: the values held are now the active ones. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        // Always true and never throttled here; Firebase gives false when the fetched values were
        // already active, and honours the minimum fetch interval.
        active.putAll(pending)
        return Tasks.forResult(true)
    }

    @Synchronized
    fun getValue(key: String): FirebaseRemoteConfigValue =
        FirebaseRemoteConfigValue(active[key] ?: defaults[key] ?: "")

    @Synchronized
    fun getKeysByPrefix(prefix: String): Set<String> =
        (active.keys + defaults.keys).filter { it.startsWith(prefix) }.toSet()

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

/** One parameter value, as text: the active value, else the default, else empty. */
class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
