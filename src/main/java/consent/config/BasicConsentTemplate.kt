/*
 * Immutable value pairing a template id with its version; equality compares both.
 */
package consent.config

data class BasicConsentTemplate(
    val templateId: String,
    val version: String,
)
