/*
 * Contract for fetching settings by ID, file version, language and request headers.
 */
package app.network2

import http.ApiResponse

interface SettingsApi {

    fun fetchSettings(
        settingsId: String,
        jsonFileVersion: String,
        jsonFileLanguage: String,
        headers: Map<String, String>
    ): ApiResponse
}
