package app.consent2

/**
 * Blank input comes back trimmed and without a scheme added.
 */
internal fun String.normalizeUrl(): String {
    val normalizedUrl = this.trim()

    return when {
        normalizedUrl.isBlank() -> normalizedUrl

        else -> when {
            normalizedUrl.contains("://") -> normalizedUrl.replace("http://", "https://")

            else -> "https://$normalizedUrl"
        }
    }
}
