/*
 * Selects one screen edge, LEFT or RIGHT, as an enum value.
 */
package consent.config

enum class EdgeSide {
    LEFT,

    RIGHT
}
