package app.di2

import android.app.Application
import android.content.Context
import appconfig.AppConfig
import app.auth.ApplicationFunctions
import app.auth.AuthManager
import app.auth.EndSessionAuthManager
import auth.MedieAuthManager
import debug.auth.DebugAuthManager
import cache.CacheProvider
import cache.CacheProviderWithClient
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import app.config.InAppUpdateManager
import app.config.OneTimeDialogService
import app.config.StatusMessageHandler
import app.config.SubscriptionMatrix
import app.consent4.UsercentricsConsentManagement
import app.consent.mock.ConsentManagementWrapper
import dk.jp.android.app.JpApplication
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import readinglist.ReadingListRepository
import app.readinglist.bff.BFFReadingListRepository
import app.readinglist.LocalReadingListRepository
import readstatus.ReadStatusStore
import readstatus.ReadStatusStoreDisabled
import readstatus.ReadStatusStoreEnabled
import app.network.bff.BFFRepositoryContract
import app.network.bff.FirestoreRepository
import app.network.bff.FrontpageRepository
import app.ui.ActivityLifecycleTracker
import app.ui.JPTracking

@Suppress("RedundantSuspendModifier", "unused", "FunctionName")
class AppModule {

    val remoteConfig : FirebaseRemoteConfig = Firebase.remoteConfig

    init {

        // Remote Config values are fetched again only after 720 seconds, which is 12 minutes, have
        // passed since the last fetch.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = 720
        })
    }

    fun createAuthManager(applicationFunctionsNeededForAuth: ApplicationFunctions) : AuthManager {


        val manager = if (AppConfig.useMedieLogin) {
            MedieAuthManager(applicationFunctionsNeededForAuth)
        }
        else {
            EndSessionAuthManager(applicationFunctionsNeededForAuth)
        }

        // With the debug menu enabled, whichever login manager was chosen gets wrapped, so the
        // debug layer sits in front of both Medie and end-session login.
        return if (AppConfig.debug_menu_enabled) DebugAuthManager(manager) else manager

    }


    fun createConsentManagement(applicationContext: Context):
            ConsentManagementInterface {

        // Usercentrics is only used when a settings id is configured
        val consentManagement : ConsentManagementInterface = if (AppConfig.usercentricsEnabled &&
            !"USERCENTRICS_SETTINGS_ID".isBlank()) {
            // The context is held through a WeakReference, so this manager does not keep it alive.
            val usercentricsManagement = UsercentricsConsentManagement(WeakReference(applicationContext))

            if (AppConfig.debug_menu_enabled) {
                // The debug build wraps the real Usercentrics manager, while the fallback branch
                // below builds a wrapper with no inner manager.
                ConsentManagementWrapper(usercentricsManagement)
            }
            else {
                usercentricsManagement
            }
        }
        else {
            ConsentManagementWrapper()
        }

        return consentManagement
    }


    // Clears the local Firestore cache in the background
    fun clearFirestoreDatabase() {

        // This launches on a new scope with no Job, so nothing cancels it and the caller returns
        // before the cache is cleared.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {

            try {

                // A failure here is logged under "Migration" and never rethrown, so building the
                // repository goes on either way.
                Firebase.firestore.clearPersistence().await()

            } catch (e: Exception) {

                JPLog.logException(Firebase.crashlytics, "Migration", e)

            }


        }

    }

    fun createDataRepository():BFFRepositoryContract {
        return if (AppConfig.use_bff_for_frontpages) {

            // The BFF path clears the local Firestore cache first; this call returns at once and
            // does not wait for the clear to finish.
            clearFirestoreDatabase()

            FrontpageRepository(
                InAppUpdateManager(remoteConfig),
                StatusMessageHandler(remoteConfig),
                SubscriptionMatrix(remoteConfig)
            )
        }
        else FirestoreRepository(
            InAppUpdateManager(remoteConfig),
            StatusMessageHandler(remoteConfig),
            SubscriptionMatrix(remoteConfig)
        )
    }

    fun createArticleReadTracker() : ReadStatusStore {
        return if (AppConfig.register_article_is_read) ReadStatusStoreEnabled() else ReadStatusStoreDisabled()
    }


    fun createSessionManager(authManager: AuthManager) = JPTracking(authManager)

    fun createFavoritesStore() = OneTimeDialogService(remoteConfig)

    fun createTracker() : CacheProvider = CacheProviderWithClient()

    fun createActivityLifecycleCallbacks(dataRepository: BFFRepositoryContract) : Application.ActivityLifecycleCallbacks
        = ActivityLifecycleTracker(dataRepository)

    fun createReadingListRepository(
        authManager: AuthManager,
        dataRepository: BFFRepositoryContract) : ReadingListRepository {

        // The local repository is always built, and the BFF one only wraps it, so reading-list
        // data passes through the local store in both modes.
        val localRepository = LocalReadingListRepository(dataRepository)

        return if (AppConfig.can_use_bff_for_reading_list)
            BFFReadingListRepository(authManager, localRepository)
        else localRepository
    }

    fun getApplicationFunctions(): ApplicationFunctions {
        return JpApplication.applicationFunctions
    }

}
