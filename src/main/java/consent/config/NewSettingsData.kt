/*
 * Carries a UsercentricsSettings object together with a list of UsercentricsService entries;
 * data-class equality compares both.
 */
package consent.config

import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

data class NewSettingsData(
    val data: UsercentricsSettings,
    val services: List<UsercentricsService>
)
