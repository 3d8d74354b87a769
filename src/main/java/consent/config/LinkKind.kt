/*
 * Single-value enum; LINK is its only constant, so no branching is needed.
 */
package consent.config

enum class LinkKind { LINK }
