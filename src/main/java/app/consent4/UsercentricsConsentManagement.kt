package app.consent4

import config.AppConfig
import app.dns.NetworkConnectivityMonitor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Checks if a specific template ID has received user consent.
 *
 * The check runs on a coroutine launched on Dispatchers.Default.
 *
 * @param templateId The template ID to check.
 * @param getConsents Optional source of consents, passed on to areTemplateIdsAccepted.
 * @return the result of areTemplateIdsAccepted for the single template ID.
 */
suspend fun UsercentricsConsentManagement.isTemplateIdAccepted(
    templateId: String,
    getConsents: (suspend () -> List<UsercentricsServiceConsent>)?
): Boolean =
    withContext(Dispatchers.Default) {
        // Each path inside the launched coroutine must resume the continuation exactly once, or
        // the caller stays suspended.
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Default) {
                val templateIds = setOf(templateId)
                // Without a consent source the overload that takes none is called, rather than
                // passing null on.
                val accepted = if (getConsents == null) {
                    areTemplateIdsAccepted(templateIds)
                } else {
                    areTemplateIdsAccepted(templateIds, getConsents)
                }
                continuation.resume(accepted)
            }
        }
    }

/**
 * Re-initializes Usercentrics when it is enabled and the device is connected.
 * Failures are logged and do not propagate.
 */
suspend fun UsercentricsConsentManagement.retryIfConnected() {
    withContext(Dispatchers.Default) {
        // The suspendCoroutine block is not a suspend context, so the work runs in a coroutine
        // launched on the enclosing scope, which resumes the continuation when done.
        suspendCoroutine<Unit> { continuation ->
            launch {
                if (AppConfig.usercentricsEnabled && NetworkConnectivityMonitor.isConnected()) {
                    try {
                        // Initialize is given the stored context reference.
                        initialize(contextReference)
                    } catch (e: Exception) {
                        // Getting Crashlytics may itself throw; in that case the error is logged
                        // with a null instance rather than escaping.
                        val crashlytics: FirebaseCrashlytics? = try {
                            Firebase.crashlytics
                        } catch (e1: Exception) {
                            null
                        }
                        JPLog.e(crashlytics, "UsercentricsConsentManagement", e)
                    }
                }
                // Resumed outside the check and the try, so the caller continues whether
                // Usercentrics is disabled, the device is offline or initialization failed.
                continuation.resume(Unit)
            }
        }
    }
}

/**
 * Shows the consent dialog and informs observers once the user has responded.
 */
fun UsercentricsConsentManagement.showCMP(
    launchedScope: CoroutineScope,
    dialog: UsercentricsBanner,
    popupStyle: UsercentricsLayout.Popup
) {
    launchedScope.launch {
        try {
            // The response value is ignored; any response triggers the observer notification.
            dialog.showFirstLayer(popupStyle) { _: UsercentricsConsentUserResponse? ->
                // Notify observers to refresh against the current consent state. The answer comes
                // when the user chooses, after this coroutine has ended, so it runs in a scope of
                // its own.
                CoroutineScope(Dispatchers.Default).launch {
                    informObserversForConsentsHaveBeenUpdated()
                }
            }
        } catch (e: Exception) {
            // Exceptions from showing the dialog are logged and not rethrown.
            JPLog.e(Firebase.crashlytics, "UsercentricsConsentManagement", e)
        }
    }
}

/**
 * Suspend function that checks consent for the services of a category.
 *
 * @param categorySlug The category slug to evaluate.
 * @param getServices Source of the configured services.
 * @param getConsents Optional source of consents, passed on to areTemplateIdsAccepted.
 * @return false if no service belongs to the category, otherwise the result of
 * areTemplateIdsAccepted for the template IDs of its services.
 */
suspend fun UsercentricsConsentManagement.isCategoryAccepted(
    categorySlug: String,
    getServices: suspend () -> List<UsercentricsService>,
    getConsents: (suspend () -> List<UsercentricsServiceConsent>)?
): Boolean =
    withContext(Dispatchers.Default) {
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Default) {
                // 1) Fetch services
                val services = getServices()
                // 2) Filter services that belong to the requested category
                val inCategory = services.filter { it.categorySlug == categorySlug }
                // When no service has this slug, the result is false without consulting consents;
                // the return keeps the continuation from being resumed a second time below.
                if (inCategory.isEmpty()) {
                    continuation.resume(false)
                    return@launch
                }
                // 3) Get their templateIds
                val templateIds = inCategory.mapNotNull { it.templateId }.toSet()
                // 4) Delegate to areTemplateIdsAccepted, with getConsents injected if provided
                val accepted = if (getConsents == null) {
                    areTemplateIdsAccepted(templateIds)
                } else {
                    areTemplateIdsAccepted(templateIds, getConsents)
                }
                continuation.resume(accepted)
            }
        }
    }
