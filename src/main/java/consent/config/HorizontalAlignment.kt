/*
 * Three horizontal alignments; LEFT is the default position in both UI builders below.
 */
package consent.config

enum class HorizontalAlignment {
    LEFT,

    CENTER,

    RIGHT
}
