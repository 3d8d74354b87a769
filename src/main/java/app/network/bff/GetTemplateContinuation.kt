package app.network.bff

internal fun FirestoreRepository.getTemplate(templateId: String?) =
        articleTemplates.firstOrNull{ it.idString == (templateId ?: "frontpage_free") }
