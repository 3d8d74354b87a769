/*
 * Turns hex color strings, with or without a leading '#', into Android color ints, and builds hex
 * strings with an alpha prefix. Parse failures are logged and give null.
 */
package collections.util

import android.graphics.Color
import app.seltenia.ConsentDependencies
import kotlin.math.roundToLong

/**
 * Any Throwable from parsing, such as the IllegalArgumentException that Color.parseColor throws on
 * bad input, is logged and turned into null.
 */
internal fun String.parseColorOrNull(): Int? =
    try { parseHexColor() } catch (e: Throwable) {
        ConsentDependencies.logger?.error("Error when parsing color with HEX<${this}>", e)
        null
    }

internal fun String.parseHexColor(): Int =
    if (startsWith("#")) Color.parseColor(this) else Color.parseColor("#$this")

// Puts the alpha channel as hex digits in front of the color, dropping a leading '#'.
internal fun String.withAlpha(alpha: Double): String {
    // Alpha is scaled to 255 and rounded, so 0.5 gives 127.5, rounded to 128, which is hex "80".
    // The padding below turns 0.02, which gives 5, into "05".
    var result = java.lang.Long.toHexString((alpha * 255).roundToLong())
    if (result.length == 1) {
        result = "0$result"
    }
    return if (this[0] == '#') {
        result + this.substring(1)
    } else {
        result + this
    }
}
