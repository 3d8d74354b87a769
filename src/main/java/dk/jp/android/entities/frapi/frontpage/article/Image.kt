package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * A teaser image; the app reads only its native-app renditions.
 */
@Serializable
data class Image(
    val nativeAppUrls: NativeAppUrls? = null
)
