/*
 * Moves legacy settings to the new storage keys, but only on tvOS and only when a non-blank legacy
 * settings string exists. migrate first reads every legacy value it keeps. It parses the settings
 * JSON through parseSettings, which calls parseConsentHistory for each service. It trims each
 * history with limitServices. Only then does it clear storage and write the kept values back under
 * StorageKey names. Because the reads and parsing happen before clear, any parse failure leaves
 * storage untouched.
 */
package app.storage.migration

import com.usercentrics.sdk.services.deviceStorage.models.StorageConsentAction
import com.usercentrics.sdk.services.deviceStorage.models.StorageConsentHistory
import com.usercentrics.sdk.services.deviceStorage.models.StorageConsentType
import com.usercentrics.sdk.services.deviceStorage.models.StorageService
import com.usercentrics.sdk.services.deviceStorage.models.StorageSettings

import storage.StorageHolder
import storage.StorageKey

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import jsonformat.JsonFormat
import jsonformat.JsonFormats
import timestamp.TimestampUtils
import consent.ConsentLimits
import models.ConsentActionValue
import models.ConsentTypeValue

internal class StorageMigrationV3(storageHolder: StorageHolder,
                                  private val json: JsonFormat,
                                  private val isTVOS: Boolean) : StorageMigration(storageHolder, 3) {

    // Keys as they were stored before this migration
    private enum class LegacyStorageKey(val text: String) {
        STORAGE_VERSION("storage_version"),
        CACHE_KEY("cache"),
        CCPA_TIMESTAMP("ccpa_timestamp_millis"),
        CONSENTS_BUFFER("consents_buffer"),
        SESSION_TIMESTAMP("session_timestamp"),
        SETTINGS("settings"),
        TCF("tcf"),
        SESSION_BUFFER("session_buffer");
    }

    override fun migrate() {
        // On any other platform the migration leaves storage as it is.
        if (isTVOS.not()) return

        val json = storageHolder.storage.getString(LegacyStorageKey.SETTINGS.text, null)
        // A null or blank value returns early, with nothing read further and nothing cleared.
        val isEmptyJson = json.isNullOrBlank()
        if (isEmptyJson) return

        // -1 marks a missing version, and a version stored as -1 is treated the same way.
        val legacyStorageVersion = storageHolder.storage.getInt(LegacyStorageKey.STORAGE_VERSION.text, -1)
        val legacyCcpaTimestamp = storageHolder.storage.getString(LegacyStorageKey.CCPA_TIMESTAMP.text, null)
        val legacyConsentsBuffer = storageHolder.storage.getString(LegacyStorageKey.CONSENTS_BUFFER.text, null)
        val legacyTcf = storageHolder.storage.getString(LegacyStorageKey.TCF.text, null)

        val legacyTimestamp = storageHolder.storage.getString(LegacyStorageKey.SESSION_TIMESTAMP.text, null)

        // The settings were checked as non-blank above; malformed JSON or a missing field throws
        // here, before storage is cleared, so the legacy values stay.
        val parsedSettings = parseSettings(json!!)
        val settings = limitServices(parsedSettings)

        // Everything is removed, not just legacy keys; only the values read above are written
        // back.
        storageHolder.storage.clear()

        storageHolder.storage.putString(StorageKey.SETTINGS.text, JsonFormats.get().encode(StorageSettings.serializer(), settings))

        // The version is written back only if one was found, so a missing key stays missing.
        if (legacyStorageVersion != -1) {
            storageHolder.storage.putInt(StorageKey.STORAGE_VERSION.text, legacyStorageVersion)
        }

        // Null legacy values are skipped, so each absent key stays absent after migration.
        legacyCcpaTimestamp?.let { storageHolder.storage.putString(StorageKey.CCPA_TIMESTAMP.text, it) }
        legacyConsentsBuffer?.let { storageHolder.storage.putString(StorageKey.CONSENTS_BUFFER.text, it) }
        legacyTimestamp?.let { storageHolder.storage.putString(StorageKey.SESSION_TIMESTAMP.text, it) }
        legacyTcf?.let { storageHolder.storage.putString(StorageKey.TCF.text, it) }
    }

    private fun parseSettings(settingsValue: String): StorageSettings {
        // Any missing field hits a !! and throws. A field of the wrong JSON type throws when
        // accessed.
        val rootJsonObject = JsonFormats.get().decode(JsonObject.serializer(), settingsValue)
        // Services keep the order of the legacy array.
        val services = rootJsonObject["services"]!!.jsonArray.map {
            val serviceJsonObject = it.jsonObject

            val history = parseConsentHistory(serviceJsonObject)
            val id = serviceJsonObject["id"]!!.jsonPrimitive.content
            val processorId = serviceJsonObject["processorId"]!!.jsonPrimitive.content
            val consentStatus = serviceJsonObject["status"]!!.jsonPrimitive.boolean

            StorageService(
                    history = history,
                    id = id,
                    processorId = processorId,
                    consentStatus = consentStatus
            )
        }
        val controllerId = rootJsonObject["controllerId"]!!.jsonPrimitive.content
        val settingsId = rootJsonObject["id"]!!.jsonPrimitive.content
        val language = rootJsonObject["language"]!!.jsonPrimitive.content
        val version = rootJsonObject["version"]!!.jsonPrimitive.content

        return StorageSettings(controllerId, settingsId, language, services, version)
    }

    private fun parseConsentHistory(serviceJsonObject: JsonObject): List<StorageConsentHistory> {
        return serviceJsonObject["history"]!!.jsonArray.map {
            val consentHistoryJsonObject = it.jsonObject

            // The raw timestamp is read as a double and stored unchanged. Only its truncated long,
            // for example 1500.9 becoming 1500, goes through normalize.
            val timestampInMillis = consentHistoryJsonObject["timestamp"]!!.jsonPrimitive.double
            val normalizedConsentHistoryTimestamp = TimestampUtils.normalize(timestampInMillis.toLong())
            // valueOf needs an exact constant name; any other text throws IllegalArgumentException
            // and aborts the migration.
            val action = ConsentActionValue.valueOf(consentHistoryJsonObject["action"]!!.jsonPrimitive.content)
            val type = ConsentTypeValue.valueOf(consentHistoryJsonObject["type"]!!.jsonPrimitive.content)

            StorageConsentHistory(
                    action = StorageConsentAction.fromValue(action),
                    consentStatus = consentHistoryJsonObject["status"]!!.jsonPrimitive.boolean,
                    type = StorageConsentType.fromValue(type),
                    language = consentHistoryJsonObject["language"]!!.jsonPrimitive.content,
                    timestampInMillis = timestampInMillis,
                    normalizedTimestampInMillis = normalizedConsentHistoryTimestamp
            )
        }
    }

    /**
     * Caps each service's history at ConsentLimits.max() entries and leaves the settings' other
     * fields unchanged.
     */
    private fun limitServices(settings: StorageSettings): StorageSettings {
        val limitedServices = settings.services.map {
            if (it.history.size > ConsentLimits.max()) {
                // take keeps the first entries in list order. With a max of 3 and 5 entries,
                // entries 0 to 2 are kept.
                it.copy(history = it.history.take(ConsentLimits.max()))
            } else {
                // A history at or under the limit keeps the same service object.
                it
            }
        }
        return settings.copy(services = limitedServices)
    }
}
