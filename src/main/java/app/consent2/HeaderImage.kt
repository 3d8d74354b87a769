/*
 * The header is one of three cases: a logo with optional alignment and height in dp, an extended
 * logo, or no header image.
 */
package app.consent2

sealed class HeaderImage {
    data class LogoSettings(
        val image: ImageSource,
        val alignment: SectionAlignment? = null,
        val heightInDp: Float? = null,
    ) : HeaderImage()

    data class ExtendedLogo(val image: ImageSource) : HeaderImage() {
        override fun toString(): String = "ExtendedLogoSettings(image=$image)"
    }
    
    object NoHeaderImage: HeaderImage()
}
