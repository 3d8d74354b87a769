/*
 * Two button placements, CENTER or SIDE, chosen as a single enum value.
 */
package consent.config

enum class ButtonPlacement {
    CENTER,

    SIDE
}
