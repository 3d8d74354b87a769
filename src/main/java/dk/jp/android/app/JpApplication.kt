/*
 * Sets up the app process at startup: it initialises Firebase, lets Hilt inject the consent
 * manager, activity lifecycle callbacks and cache provider, then configures networking and the
 * image viewer. It also keeps a per-install application ID and a consent-chosen flag in private
 * SharedPreferences. The companion object holds the running instance so static helpers can reach
 * injected fields, and those helpers return null when a field was never injected. The order in
 * onCreate matters: preferences and the stored instance must be set before the ID is loaded and
 * before listeners are looked up.
 */
package dk.jp.android.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.TrafficStats
import android.os.Build
import androidx.preference.PreferenceManager
import app.auth.ApplicationFunctions
import app.auth.AppInfo
import app.auth2.OpenIdConnectAuthManagerConfiguration
import app.bff.BFFService
import app.cache.CacheProvider
import app.di.BaseApplication
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import app.di.createCallingAppInformation
import app.dns.DohOkHttpClient
import app.network.bff.AuthTokenHelper
import app.networking.Networking
import app.networking.config.NetworkingConfig
import app.ui.CodeThrottle
import app.ui.applyLocaleContext
import app.ui.getCoroutineScope
import app.ui.getTagName
import com.bumptech.glide.Glide
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import debug.auth.createConfiguration
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.DeviceInformation
import dk.watchmedier.mediawatch.BuildConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@HiltAndroidApp(BaseApplication::class)
class JpApplication : Hilt_JpApplication(), ApplicationFunctions {

    //Injected fields
    @Inject lateinit var serializerInjected: CacheProvider
    @Inject lateinit var consentManagement: ConsentManagementInterface
    /**
     * Read through activityLifecycleListenerValue, which returns null rather than throwing when
     * injection has not happened.
     */
    @Inject lateinit var activityLifecycleListener: Application.ActivityLifecycleCallbacks

    /**
     * Assigned in onCreate, so hasConsentBeenChosen, setConsentHasBeenChosen and loadApplicationId
     * throw if they are used before that.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var applicationID: String
    private val applicationIdKey = "APPLICATION_ID_KEY"

    /**
     * Needs applicationID, which is a lateinit set by loadApplicationId, so reading this before
     * onCreate throws. The model string is the manufacturer and model joined by one space.
     */
    override val deviceInformation: DeviceInformation
        get() = DeviceInformation(applicationID, Build.MANUFACTURER + " " + Build.MODEL)

    override fun onCreate() {
        // On a device FirebaseInitProvider has done this already (then this returns that app).
        FirebaseApp.initializeApp(this)
        Firebase.analytics.setUserProperty("app_language", "da")

        // Hilt injects the @Inject fields inside super.onCreate, so the lookups below only find
        // them after this call.
        super.onCreate()

        sharedPreferences = applicationContext
                .getSharedPreferences("application", Context.MODE_PRIVATE)

        // Must come before the listener lookups below: they go through getInstanceOrCreate, which
        // would otherwise build a fresh, uninjected instance and return null.
        JpApplication.mInstance = this
        
        loadApplicationId()
        
        //Register consent listener and LifecycleObserver
        activityLifecycleListenerValue?.let { registerActivityLifecycleCallbacks(it) }
        // The consent manager supplies its own lifecycle callbacks. They are registered alongside
        // the injected listener and removed again in onTerminate.
        consentManagementOrNull?.let {
            registerActivityLifecycleCallbacks(it.getConsentManagementActivityLifecycleCallbacks())
        }

        Networking.initialize(NetworkingConfig.create(applicationContext, DohOkHttpClient.getInstance()))
        // The full-screen image viewer loads its pictures through Glide.
        BigImageViewer.initialize(GlideImageLoader.with(applicationContext))
        // Tags network traffic opened on the calling thread, which here is the main thread, for
        // TrafficStats accounting.
        TrafficStats.setThreadStatsTag(10000)

    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Glide's in-memory image cache is dropped when the system reports low memory.
        // onTrimMemory below passes the level through so Glide can trim in proportion.
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)
    }

    /**
    Remember to unregister the consent listener and LifecycleObserver
     */
    override fun onTerminate() {
        // Looks the callbacks up the same way onCreate did, so the same objects are unregistered.
        activityLifecycleListenerValue?.let { unregisterActivityLifecycleCallbacks(it) }
        consentManagementOrNull?.let {
            unregisterActivityLifecycleCallbacks(it.getConsentManagementActivityLifecycleCallbacks())
        }
        super.onTerminate()
    }

    companion object {
        private lateinit var mInstance: JpApplication
        
        private lateinit var mCallingAppInformation: BFFService
        
        val sessionTimer = CodeThrottle()

        /**
         * Falls back to a new, uninjected instance when onCreate has not yet run, so callers get
         * null or default values instead of an exception.
         */
        fun getInstanceOrCreate(): JpApplication =
            if (::mInstance.isInitialized) mInstance else JpApplication()

        val consentManagementOrNull
            get() : ConsentManagementInterface? {
                // Any exception from the lookup or the instance construction is turned into null.
                return try {
                    val appInstance = getInstanceOrCreate()
                    if (appInstance::consentManagement.isInitialized) appInstance.consentManagement else null
                }
                catch (e: Exception) {
                    null
                }
            }

        /**
         * Reads the preference through the stored instance, so it needs onCreate to have set
         * sharedPreferences.
         */
        val isConsentChosen
            get() : Boolean {
                val appInstance = getInstanceOrCreate()
                return appInstance.hasConsentBeenChosen
            }

        /**
         * Built once on first use and cached for the life of the process.
         */
        fun getCallingAppInformation(): BFFService {
            if (!::mCallingAppInformation.isInitialized) {
                mCallingAppInformation = createCallingAppInformation(getInstanceOrCreate())
            }
            return mCallingAppInformation
        }

        /**
         * Produces name and identifier in the form "Name (identifier)"; for example, name "News"
         * and identifier "abc" give "News (abc)".
         */
        val callingAppDescription
            get() : String {
                val callingAppInfo: BFFService = getCallingAppInformation()
                return callingAppInfo.getName() + " (" + callingAppInfo.getIdentifier() + ")"
            }
    }
    
    // Activity lifecycle listener
    val activityLifecycleListenerValue: Application.ActivityLifecycleCallbacks?
        get() {
            val appInstance = getInstanceOrCreate()
            return if (appInstance::activityLifecycleListener.isInitialized) appInstance.activityLifecycleListener else null
        }
    
    //Consents
    val hasConsentBeenChosen: Boolean
        get() {
            val hasConsentBeenChosenKey = "consentHasBeenChosenKey"
            // Returns false until setConsentHasBeenChosen has stored a value.
            return sharedPreferences.getBoolean(hasConsentBeenChosenKey, false)
        }
    
    fun setConsentHasBeenChosen(consentHasBeenChosen: Boolean) {
        val hasConsentBeenChosenKey = "consentHasBeenChosenKey"
        // apply writes to disk asynchronously, but a read right after this already sees the new
        // value in memory.
        sharedPreferences.edit().putBoolean(hasConsentBeenChosenKey, consentHasBeenChosen).apply()
    }
    
    /**
     * Dependent on consent
     */
    fun getConsentDependentApplicationID(): Flow<String> {
        return flow {
            // False when there is no consent manager as well as when sending is disabled.
            var isSending: Boolean = consentManagementOrNull?.isSendingTrackingInfoToSnowplowEnabled() == true
            val notSendingText: String = "99999999-9999-9999-9999-999999999999"
            // Emits exactly one value: the real ID only when it is loaded and tracking is allowed,
            // otherwise the fixed all-nines string.
            emit(if (this@JpApplication::applicationID.isInitialized && isSending) applicationID else notSendingText)
        }.flowOn(Dispatchers.Default)
    }

    // SharedPreferences
    val defaultSharedPreferences: SharedPreferences
        get() {
            val defaultSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

            return defaultSharedPreferences
        }

    /**
     * Fetches the Firebase id token, or null if fetching fails
     */
    override suspend fun getFirebaseIdToken(): String? {
        return coroutineScope  {
            // Bridges to a callback-style continuation. The child launch runs the fetch on
            // Default, and coroutineScope waits for it.
            suspendCoroutine<String?> { continuation ->
                launch(Dispatchers.Default) {
                    // Any exception is logged to Crashlytics and turned into a null token, so
                    // callers never see the failure.
                    val token: String? = try {
                        AuthTokenHelper.getFirebaseIdToken()
                    }
                    catch (e: Exception) {
                        JPLog.d(
                                Firebase.crashlytics,
                                this@JpApplication.getTagName(),
                                e,
                                "")
                        null
                    }
                    // Resumed exactly once on both the success and the failure path.
                    continuation.resume(token)
                }
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        // Wraps the base context with the app's locale before the Application attaches to it; a
        // null base is passed on as null.
        super.attachBaseContext(base?.applyLocaleContext())
    }

    private fun loadApplicationId() {
        // The first launch generates a random UUID and persists it. Later launches read back the
        // same value until app data is cleared.
        applicationID = sharedPreferences.getString(applicationIdKey, null) ?: run {
            val value = UUID.randomUUID().toString()
            sharedPreferences.edit().putString(applicationIdKey, value).apply()
            value
        }
    }

    override fun getSerializer(): CacheProvider {
        return serializerInjected
    }

    override fun getAppComponent(): OpenIdConnectAuthManagerConfiguration {
        // Builds a new configuration object on every call rather than caching one.
        return OpenIdConnectAuthManagerConfiguration.createConfiguration(this)
    }

    override fun getCoroutineScope(): CoroutineScope {
        return applicationContext.getCoroutineScope()
    }

    override fun getCallingAppInformation(): BFFService {
        return JpApplication.getCallingAppInformation()
    }

    override fun getAppInfo(): AppInfo {
        // The platform is always "Android", and the version name and code come from the build
        // configuration.
        return AppInfo("Android", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE.toString())
    }
}
