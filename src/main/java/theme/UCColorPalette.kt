/*
 * Turns the customization's color strings into color ints. Two shade sets fill the primary and
 * text fields, the other colors map one to one, and the overlay color is combined with its alpha
 * before parsing. Every field except accentColor may be null.
 */
package theme

import androidx.annotation.ColorInt
import collections.util.parseColorOrNull
import collections.util.withAlpha
import customization.CustomizationColor

/**
 * The parsed colors of the customization.
 */
data class UCColorPalette internal constructor(
    @ColorInt val color100: Int?,
    @ColorInt val color80: Int?,
    @ColorInt val color2: Int?,

    @ColorInt val text100: Int?,
    @ColorInt val text80: Int?,
    @ColorInt val text16: Int?,
    @ColorInt val text2: Int?,

    @ColorInt val layerBackgroundColor: Int?,
    @ColorInt val layerBackgroundSecondaryColor: Int?,
    @ColorInt val selectedTabColor: Int?,
    @ColorInt val linkColor: Int?,
    @ColorInt val overlayColor: Int?,

    @ColorInt val accentColor: Int
) {
    internal companion object {
        fun create(customizationColor: CustomizationColor): UCColorPalette {
            // Each shade accessor feeds a fixed field below, so reordering the arguments changes
            // which shade lands in which field.
            val primary = customizationColor.primaryShades()
            val secondary = customizationColor.secondaryShades()
            // parseColorOrNull yields null for a missing or unparseable string. The accent color
            // is forced with !!, so a bad accent value makes create throw a NullPointerException
            // instead of returning a palette.
            return UCColorPalette(
                parseColorOrNull(primary.a()),
                parseColorOrNull(primary.d()),
                parseColorOrNull(primary.c()),

                parseColorOrNull(secondary.a()),
                parseColorOrNull(secondary.d()),
                parseColorOrNull(secondary.b()),
                parseColorOrNull(secondary.c()),

                parseColorOrNull(customizationColor.layerBackgroundColor()),
                parseColorOrNull(customizationColor.layerBackgroundSecondaryColor()),
                parseColorOrNull(customizationColor.selectedTabColor()),
                parseColorOrNull(customizationColor.linkColor()),
                parseColorOrNull(withAlpha(customizationColor.overlayColor(), customizationColor.overlayAlpha())),
                parseColorOrNull(customizationColor.accentColor())!!
            )
        }
    }
}
