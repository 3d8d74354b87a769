package collections.util

internal fun String.normalizeUrl(): String {
    val trimmed = this.trim()
    // Only the "://" marker is checked, so an input with any scheme is kept as is after trimming.
    return if (!trimmed.contains("://")) {
        "https://$trimmed" // if url does not contain scheme, we assume https
    } else {
        trimmed
    }
}
