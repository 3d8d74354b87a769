// Stand-in for the Usercentrics consent banner (com.usercentrics.sdk:usercentrics-ui), which no registry
// here serves. It shows nothing: the banner answers at once with the consents already stored, as when
// the user closes it without a choice, and counts the banners it was asked to show.
package com.usercentrics.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import java.util.concurrent.atomic.AtomicInteger

class UsercentricsBanner(private val context: Context, private val settings: BannerSettings? = null) {
    fun showFirstLayer(layout: UsercentricsLayout, callback: (UsercentricsConsentUserResponse?) -> Unit) {
        firstLayersShown.incrementAndGet()
        callback(UsercentricsConsentUserResponse(Usercentrics.instance.getConsents()))
    }

    companion object {
        /** How many times a banner was shown in this process (what the screen would have shown). */
        val firstLayersShown = AtomicInteger()
    }
}

data class UsercentricsConsentUserResponse(val consents: List<UsercentricsServiceConsent>)

data class BannerSettings(
    val logo: UsercentricsImage? = null,
    val firstLayerStyleSettings: FirstLayerStyleSettings? = null,
)

data class FirstLayerStyleSettings(val headerImage: HeaderImageSettings? = null)

sealed class HeaderImageSettings {
    data class LogoSettings(
        val image: UsercentricsImage,
        val alignment: SectionAlignment? = null,
        val heightInDp: Float? = null,
    ) : HeaderImageSettings()
}

enum class SectionAlignment { START, CENTER, END }

sealed class UsercentricsImage {
    data class ImageDrawable(val drawable: Drawable) : UsercentricsImage()
}

sealed class UsercentricsLayout {
    data class Popup(val position: PopupPosition) : UsercentricsLayout()
}

enum class PopupPosition { CENTER, BOTTOM }
