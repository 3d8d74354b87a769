/*
 * Builds a displayable service detail from a ServiceStorageInfo. The detail holds a bullet-point
 * text covering cookie use, cookie lifetime, refresh and non-cookie access, plus an optional
 * device-storage disclosure section. buildService drives the flow. It calls appendCookieDetails
 * only for services that use cookies, and calls buildDisclosure for the section, which hands the
 * storage object to DisclosureListBuilder. Every label and yes/no word comes from the holder's
 * cookieInformationLabels.
 */
package consent.description

import app.consent2.normalizeUrl
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import consent.ui.DisclosureItem
import consent.ui.DisclosureSection
import consent.ui.ServiceContent
import consent.ui.ServiceDetail

internal class ServiceDescription(
    val holder: ServiceStorageInfo,
    val showShortDescription: Boolean,
) {

    fun buildService(): ServiceDetail {
        val content = StringBuilder()
        // The description and a blank-line separator are prepended only when the flag is set.
        if (showShortDescription) {
            content.append(holder.cookieInformationLabels.description)
            content.append("\n\n")
        }
        val hasCookies = holder.usesCookies
        content.append("• ${holder.cookieInformationLabels.cookiesLabel}: ${if (hasCookies) holder.cookieInformationLabels.yesLabel else holder.cookieInformationLabels.noLabel}")
        content.append("\n")
        // Lifetime and refresh bullets appear only for cookie users; with usesCookies false the
        // text is just two bullets, cookies "no" and non-cookie access.
        if (hasCookies) {
            appendCookieDetails(content)
        }
        // A null usesNonCookieAccess prints the same "no" as false; this last bullet gets no
        // trailing newline.
        content.append("• ${holder.cookieInformationLabels.nonCookieAccessLabel}: ${if (holder.usesNonCookieAccess == true) holder.cookieInformationLabels.yesLabel else holder.cookieInformationLabels.noLabel}")
        return ServiceDetail(
            name = holder.cookieInformationLabels.title,
            content = ServiceContent(content.toString(), buildDisclosure())
        )
    }

    fun appendCookieDetails(builder: StringBuilder) {
        // Each bullet is written only when its value is non-null, so a null max age or refresh
        // drops the whole line instead of printing "no".
        holder.cookieMaxAgeSeconds?.let { duration ->
            builder.append("• ${holder.cookieInformationLabels.maxAgeLabel}: ${holder.cookieInformationLabels.formatMaxAge(duration)}")
            builder.append("\n")
        }
        holder.cookieRefresh?.let { refresh ->
            val refreshText = if (refresh) holder.cookieInformationLabels.yesLabel else holder.cookieInformationLabels.noLabel
            builder.append("• ${holder.cookieInformationLabels.cookieRefreshLabel}: $refreshText")
            builder.append("\n")
        }
    }

    fun buildDisclosure(): DisclosureSection? {
        val storageDisclosure = holder.deviceStorage
        val disclosureUrl = holder.deviceStorageDisclosureUrl?.normalizeUrl()
        val noDisclosureInfo = storageDisclosure?.a()?.isEmpty() ?: true
        // The section is dropped only when there is no disclosure info and no usable URL; either
        // one alone is enough, e.g. a URL with null storage yields a section whose items are null.
        if (noDisclosureInfo && (disclosureUrl == null || disclosureUrl.isBlank())) return null

        return DisclosureSection(
            name = holder.cookieInformationLabels.deviceStorageLabel,
            url = disclosureUrl,
            items = buildDisclosureList(storageDisclosure),
        )
    }

    /**
     * Null storage gives null items; DisclosureListBuilder always receives an empty sections map
     * here.
     */
    fun buildDisclosureList(disclosureObject: ConsentDisclosureObject?): List<DisclosureItem>? {
        return disclosureObject?.let {
            DisclosureListBuilder(
                deviceStorage = it,
                labels = holder.cookieInformationLabels,
                sections = emptyMap(),
            ).build()
        }
    }
}
