/*
 * Returns the first matching article-list template; a null templateId looks up "frontpage_free".
 */
package app.network.bff

internal fun FirestoreRepository.getTemplate(templateId: String?) =
        articleListTemplates.firstOrNull{ it.idString == (templateId ?: "frontpage_free") }
