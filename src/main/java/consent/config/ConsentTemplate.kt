/*
 * Contract for a consent template: an id, a version and a description.
 */
package consent.config

interface ConsentTemplate {
    val description: String
    val templateId: String
    val version: String
}
