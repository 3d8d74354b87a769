// Stand-in for the Usercentrics consent banner (com.usercentrics.sdk:usercentrics-ui), which no registry
// here serves. A plain dialog on the given context: the logo the app passes, one sentence, and two
// buttons; "Accept all" or "Deny all" stores a consent for every configured service (accepted or
// denied) and answers with them; closing it without a choice answers with the consents already stored.
package com.usercentrics.sdk

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

class UsercentricsBanner(private val context: Context, private val settings: BannerSettings? = null) {
    /**
     * Ignores layout and firstLayerStyleSettings and shows a plain AlertDialog; the Usercentrics
     * banner follows the given layout and header image.
     */
    fun showFirstLayer(layout: UsercentricsLayout, callback: (UsercentricsConsentUserResponse?) -> Unit) {
        val sdk = Usercentrics.instance
        val answer = { accepted: Boolean ->
            sdk.setConsents(sdk.getCMPData().services.mapNotNull { service ->
                service.templateId?.let { UsercentricsServiceConsent(it, accepted, service.dataProcessor.orEmpty()) }
            })
            callback(UsercentricsConsentUserResponse(sdk.getConsents()))
        }
        val logo = (settings?.logo as? UsercentricsImage.ImageDrawable)?.drawable
        AlertDialog.Builder(context)
            .apply { if (logo != null) setCustomTitle(ImageView(context).apply { setImageDrawable(logo); setPadding(0, 32, 0, 0) }) }
            .setMessage("We and our partners use cookies and similar technologies for statistics and marketing; you choose which of them we may use.")
            .setPositiveButton("Accept all") { _, _ -> answer(true) }
            .setNegativeButton("Deny all") { _, _ -> answer(false) }
            .setOnCancelListener { callback(UsercentricsConsentUserResponse(sdk.getConsents())) }
            .show()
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
