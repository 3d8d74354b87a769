package app.consent4

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import config.AppConfig
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import ui.getCoroutineScope

/**
 * Detects the user's Usercentrics consents for the different services (trackers, analytics etc.)
 * and notifies registered observers when the consents have been updated
 */
class UsercentricsConsentManagement(applicationContextReference: WeakReference<Context>) : ConsentManagementInterface {

    private val contextReference: WeakReference<Context>

    /**
     * contextReference is assigned before initialize runs, because retryIfConnected reads it later
     * to start the setup again.
     */
    init {
        contextReference = applicationContextReference
        this.initialize(applicationContextReference)
    }

    /**
     * Observers are held weakly, so this list never keeps them alive; references whose observer
     * was collected stay in the list and are skipped when notifying.
     */
    private val consentsHaveBeenUpdatedObservers: MutableList<WeakReference<ConsentsHaveBeenUpdatedInterface>> =
            mutableListOf()

    /**
     * Starts the Usercentrics setup with the application context when the consent pop-up is enabled
     * @param [applicationContextReference]
     */
    private fun initialize (applicationContextReference: WeakReference<Context>?) {
        // With no reference, a collected context, or the pop-up disabled, nothing is started and
        // the SDK setup is left alone.
        if (null == applicationContextReference) {
            return
        }
        val context = applicationContextReference.get()

        if (context == null) {
            return
        }
        if (!AppConfig.sAsUsercentricsConsentPopUpEnabled ) {
            return
        }

        // The setup runs off the main thread on Dispatchers.Default, so the constructor returns
        // without waiting for it.
        getCoroutineScope(context).launch(Dispatchers.Default)
        { initUsercentricsLauncher(context) }
    }

    /**
     * Detects if the provided template ids are accepted by the user
     * @param [templateIds] a set of IDs of the templates that we want the acceptance info for
     * @param [usercentricsServiceConsents] obtains the Usercentrics service consents status for
     * this user, by default using getUsercentricsServiceConsents
     * @return true if the service template Ids are accepted for all the input [templateIds]
     */
    suspend fun areTemplateIdsAccepted(templateIds: Set<String>,
                                       usercentricsServiceConsents: suspend () -> List<UsercentricsServiceConsent>
                                       = { getUsercentricsServiceConsents() }):
            Boolean  = coroutineScope {

        val serviceConsents: List<UsercentricsServiceConsent> = usercentricsServiceConsents()
        // `all` over an empty set is true, so an empty templateIds reports acceptance. Each id
        // needs a matching consent with status true; a duplicate entry for the same id passes if
        // any one of them is true.
        var templateIdsAccepted: Boolean = templateIds.all { templateId: String ->
            serviceConsents.any { serviceConsent: UsercentricsServiceConsent ->
                serviceConsent.templateId == templateId && serviceConsent.status
            }
        }
        templateIdsAccepted
    }

    /**
     * Detects if the Usercentrics category is accepted by the user
     * @param [categorySlug] the category that we are interested to know if it has consent
     * @return true if the category is accepted
     */
    suspend fun isCategoryAccepted(categorySlug: String,
                                   usercentricsServices: suspend () -> List<UsercentricsService>
                                   = { getUsercentricsServices() },
                                   usercentricsServiceConsents : (suspend () -> List<UsercentricsServiceConsent>)?
                                   = null ): Boolean = coroutineScope {
        // Resolved before the services are fetched and passed on, so an injected consent source
        // also reaches areTemplateIdsAccepted instead of the live SDK call.
        var serviceGetter: suspend () -> List<UsercentricsServiceConsent> = usercentricsServiceConsents ?: suspend { getUsercentricsServiceConsents() }
        var listOfUsercentricsServices: List<UsercentricsService> = usercentricsServices()

        // Checking for consent array of services depending on service category
        val isAccepted: Boolean = listOfUsercentricsServices.filter { usercentricsService -> usercentricsService.categorySlug == categorySlug }
            .mapNotNull { usercentricsService -> usercentricsService.templateId }
            .toSet().let { templateIds ->
                areTemplateIdsAccepted(templateIds, serviceGetter)
            }

        isAccepted
    }

    /**
     * Detects if the Usercentrics service is accepted by the user. Service example can be firebase.
     * @param [templateId] id of the service such as `rycTeqVoOiZm` that indicates this is about Gemius
     * @return true if the service is granted consent from the user
     */
    suspend fun isTemplateAccepted(templateId: String,
                                   usercentricsServiceConsents: (suspend () -> List<UsercentricsServiceConsent>)? = null
                                   ): Boolean
        = coroutineScope {
            var serviceConsents: suspend () -> List<UsercentricsServiceConsent> = usercentricsServiceConsents
                ?: suspend { getUsercentricsServiceConsents() }
            // A single id wrapped in a set reuses the shared all-of rule. For example,
            // setOf("uNl9XGnZC") is accepted only when a consent with that templateId has status
            // true.
            var isAccepted: Boolean = setOf(templateId).let {
                    template -> areTemplateIdsAccepted(template, serviceConsents)
            }
            isAccepted
    }

    /**
     * Returns true if the user has given consent for the marketing category
     *
     * @return `true` if the user consented for the marketing category
     */
    override suspend fun isExternalWebContentEnabled(): Boolean = isCategoryAccepted("marketing")

    /**
     * Returns true if the user has given consent for sending Firebase analytics data
     *
     * @return `true` if sending Firebase analytics data is allowed
     */
    override suspend fun isFirebaseAnalyticsEnabled(): Boolean = "uNl9XGnZC".let { id ->
        isTemplateAccepted(id)
    }

    /**
     * Returns true if the user has given consent for sending Firebase performance data
     *
     * @return `true` if sending Firebase performance data is allowed
     */
    override suspend fun isFirebasePerformanceEnabled(): Boolean = "2rhWushaj".let { id ->
        isTemplateAccepted(id)
    }

    /**
     * Returns true if the user has given consent for using Gemius-related cookies
     *
     * @return `true` if the user consented for Gemius-cookies
     */
    override suspend fun isGemiusCookiesEnabled(): Boolean {
        var gemiusTemplate: String = "rycTeqVoOiZm"
        return this@UsercentricsConsentManagement.isTemplateAccepted(gemiusTemplate)
    }

    /**
     * Returns true if the user has given consent for sending tracking data to Snowplow
     *
     * @return `true` if the user has given consent for sending tracking data to Snowplow
     */
    override suspend fun isSendingTrackingInfoToSnowplowEnabled():
            Boolean = "1QS3Ube6c".let { id ->
        isTemplateAccepted(id)
    }

    /**
     * Returns the TCF consent string of the user
     */
    override suspend fun getGDPRConsentString(): String = coroutineScope {
        // Each Usercentrics callback resumes the continuation exactly once; on an error it resumes
        // with an empty string, so callers get "" rather than an exception.
        var gdprConsentString = suspendCoroutine { cont: Continuation<String> ->
            launch(Dispatchers.Main)
            {
                Usercentrics.isReady({
                    Usercentrics.instance.getTCFData { tcfData -> cont.resume(tcfData.tcString) }
                }, { error: UsercentricsError ->
                    this@coroutineScope.launch { reportError(error) }
                    cont.resume("")
                })
            }
        }
        gdprConsentString
    }

    /**
     * Fetches the consent status of all the Usercentrics services
     */
    private suspend fun getUsercentricsServiceConsents(): List<UsercentricsServiceConsent> = coroutineScope {
        // On an error the result is an empty list, so every template check built on it returns
        // false unless the template set itself is empty.
        var usercentricsServiceConsentsResponse = suspendCoroutine { cont: Continuation<List<UsercentricsServiceConsent>> ->
            launch(Dispatchers.Main)
            {
                Usercentrics.isReady({
                    cont.resume(Usercentrics.instance.getConsents())
                }, { error: UsercentricsError ->
                    this@coroutineScope.launch { reportError(error) }
                    cont.resume(emptyList())
                })
            }
        }
        usercentricsServiceConsentsResponse
    }

    /**
     * This is the method that could fetch all the services based on categories of cookies
     */
    private suspend fun getUsercentricsServices(): List<UsercentricsService> =
            coroutineScope {
        // An error yields an empty list of services, which leaves no template ids for a category;
        // areTemplateIdsAccepted then returns true for an empty set.
        var usercentricsServices = suspendCoroutine { cont: Continuation<List<UsercentricsService>> ->
            launch(Dispatchers.Main)
            {
                Usercentrics.isReady({
                    cont.resume(Usercentrics.instance.getCMPData().services)
                }, { error: UsercentricsError ->
                    this@coroutineScope.launch { reportError(error) }
                    cont.resume(emptyList())
                })
            }
        }
        usercentricsServices
    }

    /**
     * Handles a Usercentrics error
     * @param [error] the error to be reported
     */
    private suspend fun reportError(error: UsercentricsError) {
        coroutineScope {
            Log.e(UsercentricsConsentManagement::class.java.simpleName, error.toString())
            // Each reported error may start the setup again, but only while a network is active.
            // With no active network, or once the context is gone, nothing is retried.
            retryIfConnected()
        }
    }

    /**
     * Put all the observers from external classes (that requested for receiving updates regarding
     * when the consents are updated in this class `listenToConsentsHaveBeenUpdated`) in a list
     */
    public override fun listenToConsentsHaveBeenUpdated(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        consentsHaveBeenUpdatedObservers.add(WeakReference(consentsHaveBeenUpdatedInterface))
    }

    /**
     * Iterate over the observers and notify them that the consents have been updated so they could
     * fetch the new consent status from [ConsentManagementInterface]
     */
    suspend fun informObserversForConsentsHaveBeenUpdated() {
        coroutineScope {
            suspendCoroutine { cont: Continuation<Unit> ->
                launch(Dispatchers.Main)
                {
                    // Notification runs on the main thread, and the continuation resumes only
                    // after every live observer has been called. Observers that were collected
                    // yield null and are skipped.
                    consentsHaveBeenUpdatedObservers.forEach { reference: WeakReference<ConsentsHaveBeenUpdatedInterface>? -> reference ?.get() ?.consentsHaveBeenUpdated() }
                    cont.resume(Unit)
                }
            }
        }
    }

    /**
     * Runs the Usercentrics setup again when the device has an active network
     */
    private suspend fun retryIfConnected() {
        coroutineScope {
            suspendCoroutine { cont: Continuation<Unit> ->
                launch(Dispatchers.IO)
                {
                    val connectivityManager = contextReference.get()
                        ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    if (connectivityManager?.activeNetwork != null) {
                        initialize(contextReference)
                    }
                    cont.resume(Unit)
                }
            }
        }
    }

    override fun getConsentManagementActivityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // The consent flow is tied only to ArticleListActivity creation, and only when the
                // pop-up is enabled. Every other lifecycle callback is intentionally empty.
                if (activity !is ArticleListActivity) {
                    return
                }
                if (!AppConfig.sAsUsercentricsConsentPopUpEnabled ) {
                    return
                }
                // A standalone scope is used because the callback is not suspending. Nothing holds
                // or cancels this job, so it runs until activityConsentSuspend finishes.
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                    activityConsentSuspend(activity, this@UsercentricsConsentManagement)
                }
            }

            override fun onActivityStarted(activity: Activity) {
            }
        }
    }

    /**
     * Use this method to show the CMP dialog.
     * @param [context] context
     */
    override suspend fun showCMP(context: Context) {
        coroutineScope {
            // Dispatches setCmpUiSetting on Dispatchers.Default. The surrounding coroutineScope
            // makes showCMP wait until that call completes.
            launch(Dispatchers.Default)
            {
                    setCmpUiSetting(context) }
        }
    }

    /**
     * Removes every entry whose referent equals the observer, so an observer registered twice is
     * removed in one call.
     */
    public override fun stopListeningToConsentsHaveBeenUpdated(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        // A new WeakReference never equals a stored one, so match on the referenced observer
        consentsHaveBeenUpdatedObservers.removeAll { reference -> reference.get() == consentsHaveBeenUpdatedInterface }
    }
}
