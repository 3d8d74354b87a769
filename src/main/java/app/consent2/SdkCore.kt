/*
 * Runs the SDK's single global initialization. start builds an application component, checks the
 * ids, gets a ConsentService from the factory, and initializes it online, falling back to offline
 * mode when that fails. The outcome is delivered once as a Result to callbacks queued on
 * pendingInitCallbacks, and addReadyListener turns it into ready or error callbacks. instance,
 * application and initializing are shared state held behind atomic delegates; reset clears them,
 * the queued callbacks and the last bus event.
 */
package app.consent2

import android.content.Context
import app.core.ApplicationComponent
import app.core.SdkContext
import app.state.atomicDelegate
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.InitializationFailedException
import com.usercentrics.sdk.errors.InvalidIdException
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.errors.UsercentricsException

internal object SdkCore {
    /**
     * Set in initialize from the factory; null before start, after reset, or when no service was
     * created.
     */
    internal var instance: ConsentService? by atomicDelegate(null)
    private var application: ApplicationComponent? by atomicDelegate(null)
    /**
     * True from the start of initialize until deliverResult or reset runs; while it is true, start
     * queues instead of initializing.
     */
    private var initializing: Boolean by atomicDelegate(false)

    private val pendingInitCallbacks = DeferredValue<Result<Unit>>()

    //region: App component
    private fun createApplication(
        options: UsercentricsOptions,
        context: Context?,
    ): ApplicationComponent {
        // prepare must run before create, and start is called on the new component before it is
        // returned.
        SdkContext.run {
            prepare(options, context)
            return create().apply { start() }
        }
    }
    //endregion

    //region: Lifecycle
    /**
     * Starts SDK lifecycle.
     */
    private fun initialize(
        options: UsercentricsOptions,
        context: Context?,
    ) {
        // A repeated start first tears down the previous instance and application, so each
        // initialization begins from cleared state.
        if (instance != null || application != null) {
            reset()
        }

        initializing = true

        // Normalization works on a copy, leaving the caller's options unchanged; the validity
        // check below still reads the original options.
        val userOptions = BFFService.normalize(options.copy())

        val appComponent = createApplication(userOptions, context)
        application = appComponent

        // The check runs after the component exists so that the failure can be posted on its
        // scope; invalid ids stop here before any ConsentService is created.
        if (!options.isValidOptions()) {
            deliverResult(Result.failure(InvalidIdException()))
            return
        }
        val usercentrics =
            SdkFactoryProvider.factory?.create(
                application = appComponent,
                options = userOptions,
                context = context,
            )
        instance = usercentrics
        // A null here comes from a missing factory or a null result of create; the failure is
        // delivered and also logged.
        if (usercentrics == null) {
            UsercentricsException("Invalid state").also { error ->
                deliverResult(Result.failure(error))
                appComponent.logHub.log(error.toError())
            }
            return
        }

        initializeOnline(usercentrics = usercentrics, application = appComponent)
    }

    internal fun reset() {
        SdkContext.holder.get()?.setInitialized(false)
        pendingInitCallbacks.clear()
        ConsentEventBus.clearLastEvent()
        initializing = false
        instance = null
        application = null
    }

    internal fun shutdown() {
        if (instance == null) {
            return
        }

        setInitializedFlag()
        reset()
    }
    //endregion

    //region: Result helpers
    private fun deliverResult(result: Result<Unit>) {
        // The flag clears at once, but callbacks are resolved later on the application scope; if
        // reset has already cleared application, the result is dropped.
        initializing = false
        application
            ?.scope
            ?.post {
                pendingInitCallbacks.resolve(result)
            }
    }

    internal fun resolveInstance(): ConsentService {
        val result =
            InitResult.create(
                instance,
                pendingInitCallbacks.getValue(),
            )

        return when (result) {
            is InitResult.Failure -> throw result.cause
            is InitResult.Success -> result.value
        }
    }
    //endregion

    //region: Listeners
    internal fun start(
        options: UsercentricsOptions,
        context: Context?,
    ) {
        if (!initializing) {
            initialize(options, context)
        } else {
            // Runs again once the ongoing initialization has finished.
            pendingInitCallbacks.addCallback {
                initialize(options, context)
            }
        }
    }

    internal fun addReadyListener(
        onSuccess: (UsercentricsReadyStatus) -> Unit,
        onFailure: (UsercentricsError) -> Unit,
    ) {
        // Each listener gets exactly one of its callbacks per resolved result, and a failure is
        // first converted through toError.
        pendingInitCallbacks.addCallback { result ->
            if (result.isSuccess) {
                onSuccess(resolveInstance().readyStatus)
            }
            result.exceptionOrNull()?.let {
                onFailure(
                    (it as UsercentricsException).toError(),
                )
            }
        }
    }
    //endregion

    //region: Initializations
    private suspend fun initializeOffline(
        usercentrics: ConsentService,
        application: ApplicationComponent,
        initializeOnlineError: UsercentricsException,
    ) {
        usercentrics.initialize(
            offlineMode = true,
            onInitSucceeded = {
                deliverResult(Result.success(Unit))
                application.logHub.d(
                    message = "No internet connection, Usercentrics is working in offline mode",
                )
            },
            onInitFailed = { initializeOfflineError ->
                onInitializationFailed(
                    initializeOnlineError,
                    initializeOfflineError,
                )
            },
        )
    }

    private fun initializeOnline(
        usercentrics: ConsentService,
        application: ApplicationComponent,
    ) {
        val cacheStore = application.cacheStore.value
        val scope = application.scope

        // Expired cache entries are cleared before the online attempt; on success the whole cache
        // is cleared in a new coroutine after the result is delivered.
        scope.launch {
            cacheStore.clearExpired()
            usercentrics.initialize(
                offlineMode = false,
                onInitSucceeded = {
                    deliverResult(Result.success(Unit))
                    scope.launch {
                        cacheStore.clearAll()
                    }
                },
                onInitFailed = { error ->
                    onOnlineInitFailed(error)
                },
            )
        }
    }
    //endregion

    //region: Options validation
    /**
     * Exactly one of the two ids has to be set.
     */
    private fun UsercentricsOptions.isValidOptions(): Boolean {
        // Example: settingsId "abc" with a blank legacy id is valid; both ids set, or both blank
        // (including whitespace only), is invalid.
        val hasSettingsId = this.settingsId.isBlank().not()
        val hasSettingsLegacyId = this.settingsLegacyId.isBlank().not()
        return (hasSettingsId) xor (hasSettingsLegacyId)
    }
    //endregion

    //region: Error handling
    private fun onInitializationFailed(
        initializeOnlineError: UsercentricsException,
        initializeOfflineError: UsercentricsException,
    ) {
        // Carries both the online and the offline error, is logged, and is then delivered as the
        // final failure.
        InitializationFailedException(
            initializeOnlineError,
            initializeOfflineError,
        ).also {
            application?.logHub?.log(it.toError())
            deliverResult(Result.failure(it))
        }
    }

    private fun onOnlineInitFailed(error: UsercentricsException) {
        // If reset ran in the meantime, the offline fallback is skipped and no result is
        // delivered.
        val sdk = instance ?: return
        val app = application ?: return

        app.scope.launch {
            // The cache is cleared before the offline retry; if that retry also fails,
            // onInitializationFailed reports both errors.
            app.cacheStore.value.clear()
            initializeOffline(sdk, app, error)
        }
    }
    //endregion

    private fun setInitializedFlag() {
        SdkContext.holder.get()?.setInitialized(true)
    }
}
