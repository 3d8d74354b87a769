/*
 * Builds a readable report of consent state and hands it to the suspended caller. It first checks
 * a config flag. It then waits for the Usercentrics SDK, appends the manager's feature flags, the
 * sorted CMP categories and services, and the current consents to one string, and resumes with it.
 * On SDK failure it reports the error and resumes with the text gathered so far.
 */
package app.consent4

import config.AppConfig
import com.usercentrics.sdk.Usercentrics
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun consentStringCoroutine(
	scope: CoroutineScope,
	manager: UsercentricsConsentManagement
): String = suspendCoroutine { continuation ->

	if (!AppConfig.usercentricsEnabled) {
		// When the flag is off, the result only states the flag value, e.g. ending in ": false",
		// and the SDK is never queried.
		continuation.resume("BuildConfig.usercentricsEnabled: ${AppConfig.usercentricsEnabled}")
		return@suspendCoroutine
	}
	// Both callbacks append to this one accumulator, so on failure it still holds just this header
	// before the failure text.
	var consentInfo = "Consent information:"

	Usercentrics.isReady(
		onSuccess = { status ->
			scope.launch(Dispatchers.Default) {

				// The SDK is ready at this point, so its instance and CMP data can be read.
				val consentService = Usercentrics.instance

				consentInfo += "\n\nConsent status:"

				consentInfo += "\nisExternalWebContentEnabled(): ${manager.isExternalWebContentEnabled()}"
				consentInfo += "\nisGemiusCookiesEnabled(): ${manager.isGemiusCookiesEnabled()}"
				consentInfo += "\nisFirebaseAnalyticsEnabled(): ${manager.isFirebaseAnalyticsEnabled()}"
				consentInfo += "\nisFirebasePerformanceEnabled(): ${manager.isFirebasePerformanceEnabled()}"
				consentInfo += "\nisSendingTrackingInfoToSnowplowEnabled(): ${manager.isSendingTrackingInfoToSnowplowEnabled()}"

				// The section header is written only with the first element, so an empty list adds
				// no section; the comparator fixes the order of the lines.
				consentService.getCMPData().categories.sortedWith(CategoryComparator()).forEachIndexed { index, category ->
					if (index == 0) {
						consentInfo += "\n\nCMP Categories:"
					}
					consentInfo += "\ncategorySlug=${category.categorySlug}, description=${category.description}, isEssential=${category.isEssential}, label=${category.label}"
				}

				consentService.getCMPData().services.sortedWith(ServiceComparator()).forEachIndexed { index, service ->
					if (index == 0) {
						consentInfo += "\n\nCMP Services:"
					}
					consentInfo += "\ncategorySlug=${service.categorySlug}, templateId=${service.templateId}, subConsents=${service.subConsents}, adminSettingsId=${service.adminSettingsId}, dataProcessor=${service.dataProcessor}, defaultCategoryLabel=${service.defaultCategoryLabel} ..."
				}

				// Consents keep the order the SDK returns them in, without sorting.
				consentService.getConsents().forEachIndexed { index, service ->
					if (index == 0) {
						consentInfo += "\n\nConsents:"
					}
					consentInfo += "\ntemplateId=${service.templateId}, status=${service.status}, type=${service.type}, dataProcessor=${service.dataProcessor}, version=${service.version}"
				}

				// Resumes only after all three sections have been appended.
				continuation.resume(consentInfo)
			}
		},
		onFailure = { error ->
			scope.launch(Dispatchers.Main) {
				// Report the error, then resume with the text collected so far
				manager.reportError(error)
				// A null error message is printed as "null".
				consentInfo += "\n\nFailed to load Usercentrics: ${error.message}"
				continuation.resume(consentInfo)
			}
		}
	)
}
