package app.consent2

// Matches underscore and hyphen separators
private val SEPARATOR_PATTERN: Regex = Regex("[_\\-]")

/**
 * Matches a single "_" or "-" and returns the same shared Regex instance on every call.
 */
fun getSeparatorPattern(): Regex {
    return SEPARATOR_PATTERN
}
