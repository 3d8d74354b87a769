/*
 * Contract for loading settings by id, version and language and publishing them through
 * settingsState.
 */
package consent.settings

import app.state.AtomicState
import consent.config.NewSettingsData

interface SettingsLoader {
    fun loadSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String)
    val settingsState: AtomicState<NewSettingsData>
}
