// Stand-in for the Usercentrics SDK's service and category settings (com.usercentrics.sdk:usercentrics,
// not served here): see com.usercentrics.sdk.Usercentrics.
package com.usercentrics.sdk.v2.settings.data

data class UsercentricsService(
    val templateId: String?,
    val categorySlug: String?,
    val dataProcessor: String? = null,
    val subConsents: List<String> = emptyList(),
    val adminSettingsId: Int? = null,
    val defaultCategoryLabel: String? = null,
)

data class UsercentricsCategory(
    val categorySlug: String,
    val label: String,
    val description: String? = null,
    val isEssential: Boolean = false,
)
