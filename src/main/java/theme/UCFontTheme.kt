/*
 * Builds the font theme from the platform default typefaces and a set of sizes derived from the
 * font record's size in sp.
 */
package theme

import android.graphics.Typeface
import app.consent2.CustomFont
import customization.DnsRecord

/**
 * Typefaces and font sizes of the UI.
 */
data class UCFontTheme internal constructor(
    val font: Typeface,
    val fontBold: Typeface,
    val sizes: UCFontSize
) {
    internal companion object {
        fun create(font: DnsRecord, customFont: CustomFont?): UCFontTheme {
            // Only the size in sp is read from the font record.
            val typeface = Typeface.DEFAULT
            val typefaceBold = Typeface.DEFAULT_BOLD
            return UCFontTheme(
                typeface,
                typefaceBold,
                UCFontSize.create(font.sizeInSp())
            )
        }
    }
}
