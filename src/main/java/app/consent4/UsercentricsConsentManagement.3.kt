package app.consent4

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.FirstLayerStyleSettings
import com.usercentrics.sdk.HeaderImageSettings
import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.SectionAlignment
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsImage
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import config.AppConfig
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.ui.getCoroutineScope

/**
 * Detects the user's Usercentrics consents for the different services (trackers, analytics etc.)
 * and notifies registered observers when the consents have been updated
 */
class UsercentricsConsentManagement(applicationContextReference: WeakReference<Context>) : ConsentManagementInterface {

    internal val contextReference: WeakReference<Context>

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
    internal fun initialize (applicationContextReference: WeakReference<Context>?) {
        // With no reference, a collected context, or the pop-up disabled, nothing is started and
        // the SDK setup is left alone.
        if (null == applicationContextReference) {
            return
        }
        val context = applicationContextReference.get()

        if (context == null) {
            return
        }
        if (!AppConfig.usercentricsEnabled ) {
            return
        }

        // The setup runs off the main thread on Dispatchers.Default, so the constructor returns
        // without waiting for it.
        context.getCoroutineScope().launch(Dispatchers.Default)
        { initUsercentricsLauncher(context) }
    }

    /**
     * Initialises the Usercentrics SDK with the app's settings id.
     */
    private fun initUsercentricsLauncher(context: Context) {
        Usercentrics.initialize(context, UsercentricsOptions(settingsId = "USERCENTRICS_SETTINGS_ID"))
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

        // Each id needs a matching consent with status true; an empty templateIds is not accepted.
        var templateIdsAccepted: Boolean = AreTemplateIdsAcceptedFunction(templateIds, usercentricsServiceConsents)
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
        // false.
        var usercentricsServiceConsentsResponse = suspendCoroutine { cont: Continuation<List<UsercentricsServiceConsent>> ->
            launch(Dispatchers.Main)
            {
                Usercentrics.isReady(
                    ServiceConsentsReadyCallback(this@coroutineScope, cont),
                    ServiceConsentsErrorCallback(this@coroutineScope, this@UsercentricsConsentManagement, cont))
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
        // areTemplateIdsAccepted then returns false for an empty set.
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
    internal suspend fun reportError(error: UsercentricsError) {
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
                    consentsHaveBeenUpdatedObservers.forEach { reference: WeakReference<ConsentsHaveBeenUpdatedInterface>? -> reference ?.get() ?.handleConsentUpdate() }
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
                if (!AppConfig.usercentricsEnabled ) {
                    return
                }
                // A standalone scope is used because the callback is not suspending. Nothing holds
                // or cancels this job, so it runs until activityConsentSuspend finishes.
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                    ActivityConsentSuspend(activity, this@UsercentricsConsentManagement)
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
            // Dispatches showCmpGate on Dispatchers.Default. The surrounding coroutineScope
            // makes showCMP wait until that call completes.
            launch(Dispatchers.Default)
            {
                    showCmpGate(context) }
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

    private fun CoroutineScope.showCmpGate(context: Context) {
        // When the CMP is disabled in AppConfig, nothing is launched and no readiness callback is
        // registered.
        if (!AppConfig.usercentricsEnabled) return
        launch(Dispatchers.Default) { showCmp(context) }
    }

    private fun CoroutineScope.showCmp(context: Context) {
        // The first callback runs when the CMP is ready and the second receives the error; each
        // hands its work to a new coroutine on Dispatchers.Default.
        Usercentrics.isReady({
            CoroutineScope(Dispatchers.Default).launch { showImageBanner(context) }
        }, {
            CoroutineScope(Dispatchers.Default).launch { reportError(it) }
        })
    }

    private fun CoroutineScope.showImageBanner(context: Context) {
        try {
            // Build the header image content
            val imgDrawable = AppCompatResources.getDrawable(context, R.drawable.toolbar_image)
            // Without the drawable, both the image source and the logo settings stay null and the
            // dialog is built without a header image.
            val drawableSource = imgDrawable?.let {
                UsercentricsImage.ImageDrawable(it)
            }

            val headerImage = drawableSource?.let {
                // A missing or unreadable height resource is logged and passed on as null rather
                // than aborting the banner.
                val imgHeight = try { ResourcesCompat.getFloat(context.resources, R.dimen.usercentrics_image_height) } catch (e: Exception) { JPLog.logException(Firebase.crashlytics, "UsercentricsConsentManagement", e, ""); null }
                HeaderImageSettings.LogoSettings(it, SectionAlignment.CENTER, imgHeight)
            }

            // Build style with first layer image
            val style = BannerSettings(
                logo = drawableSource,
                firstLayerStyleSettings = FirstLayerStyleSettings(
                    headerImage = headerImage,
                ),
            )

            val content = UsercentricsBanner(context, style)

            val uiStyle = UsercentricsLayout.Popup(position = PopupPosition.CENTER)
            // The dialog is shown on the main thread, while its content is prepared on
            // Dispatchers.Default.
            launch(Dispatchers.Main) { showCMP(this, content, uiStyle) }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, "UsercentricsConsentManagement", e)
        }
    }
}
