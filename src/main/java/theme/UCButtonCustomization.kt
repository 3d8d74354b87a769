/*
 * Holds the colors and corner radius of one button, built from ButtonSettings by the companion
 * factory.
 */
package theme

import androidx.annotation.ColorInt
import collections.util.parseColorOrNull
import customization.ButtonSettings

/**
 * Text color, background color and corner radius of a button.
 */
data class UCButtonCustomization internal constructor(
    @ColorInt val text: Int?,
    @ColorInt val background: Int?,
    val cornerRadius: Int
) {
    internal companion object {
        /**
         * Colors that are missing or fail to parse become null, and the corner radius is passed
         * through unchanged.
         */
        fun create(customization: ButtonSettings): UCButtonCustomization {
            return UCButtonCustomization(
                parseColorOrNull(customization.textColor()),
                parseColorOrNull(customization.backgroundColor()),
                customization.cornerRadius()
            )
        }
    }
}
