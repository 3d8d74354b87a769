/*
 * Hilt module in the singleton component that builds app-wide services, choosing each
 * implementation from AppConfig flags when it is provided. A single FirebaseRemoteConfig,
 * configured in the constructor, is shared by the update, status-message, subscription and
 * one-time-dialog helpers. The data repository feeds both the activity lifecycle tracker and the
 * reading list. The auth manager feeds tracking and the reading list, so Dagger builds those
 * dependencies first. Choosing the BFF front-page repository also starts a background wipe of the
 * local Firestore cache.
 */
package app.di2

import android.app.Application
import android.content.Context
import config.AppConfig
import app.auth.ApplicationFunctions
import app.auth.AuthManager
import app.auth.EndSessionAuthManager
import auth.MedieAuthManager
import debug.auth.DebugAuthManager
import app.cache.CacheProvider
import app.cache.CacheProviderWithClient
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
import mock.BFFService as ConsentManagementWrapper
import dk.jp.android.app.JpApplication
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import app.readinglist.ReadingListRepository
import app.readinglist.bff.BFFReadingListRepository
import app.readinglist.LocalReadingListRepository
import app.readstatus.ReadStatusStore
import app.readstatus.ReadStatusStoreDisabled
import app.readstatus.ReadStatusStoreEnabled
import app.network.bff.BFFRepositoryContract
import app.network.bff.FirestoreRepository
import app.network.bff.FrontpageRepository
import app.ui.ActivityLifecycleTracker
import app.ui.JPTracking
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Suppress("RedundantSuspendModifier", "unused", "FunctionName")
@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    /**
     * Created once per module instance and handed to every remote-config-driven helper below, so
     * they all read the same settings.
     */
    val remoteConfig : FirebaseRemoteConfig = Firebase.remoteConfig

    init {

        // 720 seconds means fetched values are reused for at least 12 minutes before Firebase
        // fetches again. The returned task is not awaited, so it may still be pending when the
        // first provider runs.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            minimumFetchIntervalInSeconds = 720
        })
    }

    @Provides @Singleton
    fun createAuthManager(applicationFunctionsNeededForAuth: ApplicationFunctions) : AuthManager {


        // useMedieLogin picks the underlying login flow, and both flows get the same
        // ApplicationFunctions.
        val manager = if (AppConfig.useMedieLogin) {
            MedieAuthManager(applicationFunctionsNeededForAuth)
        }
        else {
            EndSessionAuthManager(applicationFunctionsNeededForAuth)
        }

        // With the debug menu on, the chosen manager is wrapped in DebugAuthManager rather than
        // replaced, so the real login flow stays underneath.
        return if (AppConfig.debug_menu_enabled) DebugAuthManager(manager) else manager

    }


    @Provides @Singleton
    fun createConsentManagement(@ApplicationContext applicationContext: Context):
            ConsentManagementInterface {

        // Usercentrics is only used when a settings id is configured
        val consentManagement : ConsentManagementInterface = if (AppConfig.usercentricsEnabled &&
            !"USERCENTRICS_SETTINGS_ID".isBlank()) {
            // Only a weak reference to the application context is handed over.
            val usercentricsManagement = UsercentricsConsentManagement(WeakReference(applicationContext))

            // Debug builds wrap the Usercentrics instance, and other builds return it directly.
            // When Usercentrics is off, an empty ConsentManagementWrapper is used instead.
            if (AppConfig.debug_menu_enabled) {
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

        // Runs in a fresh scope with no parent Job, so the caller returns at once and the work is
        // not tied to any caller's lifetime. The await keeps the coroutine alive until the clear
        // completes.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {

            try {

                Firebase.firestore.clearPersistence().await()

            } catch (e: Exception) {

                // Failures are only logged under the Migration tag and are not rethrown.
                JPLog.logException(Firebase.crashlytics, "Migration", e)

            }


        }

    }

    @Provides @Singleton
    fun createDataRepository():BFFRepositoryContract {
        return if (AppConfig.use_bff_for_frontpages) {

            // Started before the repository is built but not awaited, so the repository may be
            // constructed while the clear is still running.
            clearFirestoreDatabase()

            // Both branches receive identical helpers, each wrapping the shared remoteConfig.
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

    @Provides @Singleton
    fun createArticleReadTracker() : ReadStatusStore {
        return if (AppConfig.register_article_is_read) ReadStatusStoreEnabled() else ReadStatusStoreDisabled()
    }


    @Provides @Singleton
    fun createSessionManager(authManager: AuthManager) = JPTracking(authManager)

    @Provides @Singleton
    fun createFavoritesStore() = OneTimeDialogService(remoteConfig)

    @Provides @Singleton
    fun createTracker() : CacheProvider = CacheProviderWithClient()

    /**
     * The tracker receives the singleton produced by createDataRepository, the same instance the
     * reading list gets.
     */
    @Provides @Singleton
    fun createActivityLifecycleCallbacks(dataRepository: BFFRepositoryContract) : Application.ActivityLifecycleCallbacks
        = ActivityLifecycleTracker(dataRepository)

    @Provides @Singleton
    fun createReadingListRepository(
        authManager: AuthManager,
        dataRepository: BFFRepositoryContract) : ReadingListRepository {

        // The local repository is always built, and the BFF variant wraps it instead of replacing
        // it.
        val localRepository = LocalReadingListRepository(dataRepository)

        return if (AppConfig.can_use_bff_for_reading_list)
            BFFReadingListRepository(authManager, localRepository)
        else localRepository
    }

    /**
     * This method is unscoped, so getInstanceOrCreate runs for every injection of
     * ApplicationFunctions.
     */
    @Provides
    fun getApplicationFunctions(): ApplicationFunctions {
        return JpApplication.getInstanceOrCreate()
    }

}
