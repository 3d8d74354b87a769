/*
 * Optional first-layer style values, each defaulting to null; BannerController reads
 * backgroundColor and cornerRadius.
 */
package app.consent2

data class FirstLayerStyleSettings(
    val headerImage: HeaderImage? = null,
    val title: TitleSettings? = null,
    val message: MessageSettings? = null,
    val buttonLayout: ButtonLayout? = null,
    val backgroundColor: Int? = null,
    val cornerRadius: Int? = null,
    val overlayColor: Int? = null,
)
