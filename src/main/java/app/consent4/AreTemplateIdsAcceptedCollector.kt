/*
 * Returns true only when every given template id has a consent with status true in the list
 * checkBlock returns; an empty set gives false.
 */
package app.consent4

import com.usercentrics.sdk.UsercentricsServiceConsent

suspend fun AreTemplateIdsAcceptedCollector(
    templateIds: Set<String>,
    checkBlock: suspend () -> List<UsercentricsServiceConsent>,
): Boolean {
    if (templateIds.isEmpty()) {
        return false
    }

    // checkBlock is called again for each id, and map checks all ids before all() looks at any
    // result.
    return templateIds.map { templateId ->
        val accepted = checkBlock().firstOrNull { consent -> consent.templateId == templateId }?.status == true
        accepted
    }.all { it }
}
