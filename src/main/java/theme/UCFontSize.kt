/*
 * Derives four font sizes from one base size using fixed sp offsets.
 */
package theme

/**
 * Font sizes derived from a base size in sp.
 */
data class UCFontSize internal constructor(
    val title: Float,
    val body: Float,
    val small: Float,
    val tiny: Float
) {
    internal companion object {
        /**
         * A base of 14 gives title 16, body 14, small 12 and tiny 10. Nothing is clamped, so a
         * base of 3 gives tiny -1.
         */
        fun create(baseSizeInSp: Float): UCFontSize {
            return UCFontSize(
                title = baseSizeInSp+2,
                body = baseSizeInSp,
                small = baseSizeInSp-2,
                tiny = baseSizeInSp-4
            )
        }
    }
}
