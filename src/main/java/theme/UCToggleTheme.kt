/*
 * Builds toggle colors for the active, inactive and disabled states. It also provides Android
 * state arrays for matching those colors to enabled and checked states.
 */
package theme

import androidx.annotation.ColorInt
import collections.util.parseColorOrNull
import customization.ToggleCustomizationColor

data class UCToggleTheme internal constructor(
    @ColorInt val activeBackground: Int,
    @ColorInt val inactiveBackground: Int,
    @ColorInt val disabledBackground: Int,

    @ColorInt val activeIcon: Int,
    @ColorInt val inactiveIcon: Int,
    @ColorInt val disabledIcon: Int
) {
    internal companion object {

        /**
         * A negative attribute means the state must be absent, following Android's state-list
         * convention. For example, disabledUncheckedStates matches a view that is neither enabled
         * nor checked.
         */
        val disabledUncheckedStates = intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_checked)
        val disabledCheckedStates = intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked)
        val enabledCheckedStates = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        val enabledUncheckedStates = intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked)

        // Returns null when any of the colors is missing or cannot be parsed
        fun create(toggleCustomizationColor: ToggleCustomizationColor): UCToggleTheme? {
            // runCatching turns the NullPointerException from any !! into null. So if any one of
            // the six colors is missing or unparseable, the whole toggle theme is discarded.
            // Exceptions thrown by the accessors are caught too.
            return kotlin.runCatching {
                UCToggleTheme(
                    parseColorOrNull(toggleCustomizationColor.activeBackground())!!,
                    parseColorOrNull(toggleCustomizationColor.inactiveBackground())!!,
                    parseColorOrNull(toggleCustomizationColor.disabledBackground())!!,

                    parseColorOrNull(toggleCustomizationColor.activeIcon())!!,
                    parseColorOrNull(toggleCustomizationColor.inactiveIcon())!!,
                    parseColorOrNull(toggleCustomizationColor.disabledIcon())!!
                )
            }.getOrNull()
        }
    }
}
