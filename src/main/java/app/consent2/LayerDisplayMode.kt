/*
 * Enumerates four display modes: first layer, second layer, both, or none.
 */
package app.consent2

@Suppress("ktlint:standard:enum-entry-name-case")
enum class LayerDisplayMode {
    FIRST_LAYER_ONLY,
    SECOND_LAYER_ONLY,
    BOTH,
    NONE,
}
