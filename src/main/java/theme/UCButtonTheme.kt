/*
 * Groups the customizations of five buttons, each built by UCButtonCustomization.create from its
 * own button settings within one CustomizationColor.
 */
package theme

import customization.CustomizationColor

/**
 * The [UCButtonCustomization] of each button.
 */
data class UCButtonTheme internal constructor(
    val acceptAll: UCButtonCustomization,
    val denyAll: UCButtonCustomization,
    val manage: UCButtonCustomization,
    val save: UCButtonCustomization,
    val ok: UCButtonCustomization
) {
    internal companion object {
        /**
         * Each button is parsed on its own, so an unparseable color in one button leaves only that
         * button's color null and does not affect the others. Corner radii are copied as given.
         */
        fun create(customization: CustomizationColor): UCButtonTheme {
            return UCButtonTheme(
                UCButtonCustomization.create(
                    customization.acceptAllButton()
                ),
                UCButtonCustomization.create(
                    customization.denyAllButton()
                ),
                UCButtonCustomization.create(
                    customization.manageButton()
                ),
                UCButtonCustomization.create(
                    customization.saveButton()
                ),
                UCButtonCustomization.create(
                    customization.okButton()
                )
            )
        }
    }
}
