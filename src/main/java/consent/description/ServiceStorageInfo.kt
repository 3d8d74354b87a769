/*
 * Immutable bundle of one service's storage facts and label texts, read by ServiceDescription;
 * absent nullable facts are either omitted or shown as "no".
 */
package consent.description

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import consent.ui.CookieInformationLabels

internal class ServiceStorageInfo(
    val cookieMaxAgeSeconds: Long?,
    val usesNonCookieAccess: Boolean?,
    val deviceStorageDisclosureUrl: String?,
    val deviceStorage: ConsentDisclosureObject?,
    val usesCookies: Boolean,
    val cookieRefresh: Boolean?,
    val cookieInformationLabels: CookieInformationLabels,
)
