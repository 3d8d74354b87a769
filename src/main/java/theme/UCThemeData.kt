/*
 * Assembles the whole UI theme by calling each sub-theme's factory on the same
 * CustomizationSettings, then adds the banner corner radius as given.
 */
package theme

import androidx.annotation.Dimension
import app.consent2.CustomFont
import customization.CustomizationSettings

data class UCThemeData internal constructor(
    val colorPalette: UCColorPalette,
    val fonts: UCFontTheme,
    val toggleTheme: UCToggleTheme?,
    val buttonTheme: UCButtonTheme,
    @Dimension val bannerCornerRadius: Int
) {
    internal companion object {
        /**
         * The sub-themes fail in different ways. A missing accent color makes
         * UCColorPalette.create throw, so this create throws as well. Incomplete toggle colors
         * only leave toggleTheme null.
         */
        fun create(customization: CustomizationSettings, customFont: CustomFont?): UCThemeData {
            return UCThemeData(
                UCColorPalette.create(
                    customization.color()
                ),
                UCFontTheme.create(
                    customization.font(),
                    customFont
                ),
                UCToggleTheme.create(
                    customization.color().toggle()
                ),
                UCButtonTheme.create(
                    customization.color()
                ),
                customization.bannerCornerRadius()
            )
        }
    }
}
