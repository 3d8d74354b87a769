package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * Image URLs for the app, with the aspect ratio of the original as width and height.
 */
@Serializable
data class NativeAppUrls(
    val aspectWidth: Int? = null,
    val aspectHeight: Int? = null,
    val small: String? = null,
    val thumb: String? = null
)
