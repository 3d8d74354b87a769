/*
 * Two display types for consent UI: a BANNER or a WALL.
 */
package consent.config

enum class DisplayType {
    BANNER,

    WALL
}
