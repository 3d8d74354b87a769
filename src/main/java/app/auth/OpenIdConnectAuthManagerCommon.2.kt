/*
 * Runs an OpenID Connect login on top of AppAuth. initialize fetches the discovery document,
 * builds an authorization request and browser intent, and passes the request to the subclass hook.
 * When the browser returns, processAuthIntent exchanges the code for tokens; success refreshes
 * access rights through AccessManagement, and failure clears local state. Each emission of
 * AccessManagement's state flow becomes a UserAccessData on the StateFlow returned by
 * getAccessDataFlow. A weakly held ManagerListener supplies the coroutine scope, launches the
 * pending browser intent and shows errors, while small values persist in the "auth_browser" shared
 * preferences.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.auth2.OpenIdConnectAuthManagerConfiguration
import app.browser.AuthCallback
import app.dns.AuthorizationRequest
import app.dns.CoordinatorHost
import app.session.SessionHolder
import app.userinfo.AccessManagement
import app.userinfo.UserInfoManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserAccess
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserSession
import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Subclasses supply the DNS host for AuthorizationService and handle the built authorization
 * request; everything else, from token exchange to publishing access data, is done here.
 */
abstract class OpenIdConnectAuthManagerCommon(neededApplicationFunctions: ApplicationFunctions) : AuthManager {
    /**
     * Set only through setEndSessionUrl; while it is null or blank, doLogout skips the server call
     * and only clears local state.
     */
    private var endSessionUrl: String? = null
    /**
     * Stays null until the discovery callback has built the request, so showPendingBrowser has
     * nothing to launch before then.
     */
    private var browserIntent: Intent? = null
    private var authCallback: AuthCallback? = null
    /**
     * Replaced on both attach and detach; because it is weak, every reader goes through get() and
     * treats a cleared referent as no listener.
     */
    private var activityRef: WeakReference<ManagerListener>? = null


    private val applicationFunctions = neededApplicationFunctions

    private val context = neededApplicationFunctions.applicationContext
    private val authStateManager = AuthStateManager(context)

    /**
     * Created lazily so the abstract getDnsHost is called on first use, not while this base class
     * is still being constructed and subclass fields are unset.
     */
    private val authService: AuthorizationService by lazy {
        AuthorizationService(
            context,
            getDnsHost()
        )
    }

    private val crashlytics: FirebaseCrashlytics = Firebase.crashlytics

    /**
     * Lazy because it reads the two progress flags declared further down, which would still be
     * null if read during construction; the first value comes from cached user info, with no
     * server response.
     */
    private val userAccessDataFlow: MutableStateFlow<UserAccessData> by lazy {
        MutableStateFlow(buildUserAccessData(null, refreshInProgress.get() || tokenRefreshInProgress.get()))
    }
    private val authConfig: OpenIdConnectAuthManagerConfiguration =
        neededApplicationFunctions.getClientConfig()
    private val userInfoProvider = UserInfoManager(neededApplicationFunctions)

    @Throws(JSONException::class)
    protected abstract fun handleAuthorizationResponseAbstract(authRequest: AuthorizationRequest)

    /**
     * A redirect URI that fails to parse is logged and leaves this null rather than failing
     * construction.
     */
    private val redirectUri =
        try {
            Uri.parse(authConfig.getAppRedirectUri())
        } catch (exception: Exception) {
            JPLog.d(crashlytics, "OAuthAuthManagerCommon", exception, "")
            null
        }

    private val sessionHolder = SessionHolder()

    private val refreshInProgress = AtomicBoolean(false)
    private val tokenRefreshInProgress = AtomicBoolean(false)

    /**
     * Set when building the browser intent, launching it or logging out throws; showPendingBrowser
     * uses it to show an error when there is no intent to launch.
     */
    private var browserLaunchFailed = AtomicBoolean(false)

    /**
     * Lazy so it is built on first use, seeded from the cached user info and saved preferences by
     * getAccessManagementStateHelper.
     */
    private val accessManagementState: AccessManagement by lazy { getAccessManagementStateHelper() }

    /**
     * The discovery fetch only starts here and completes in a callback, so browserIntent may still
     * be null when an activity attaches.
     */
    fun initialize() {
        fetchServiceConfiguration()

        // The collector runs in a new scope with no parent job, so no activity lifecycle cancels
        // it; every access state emission is republished as UserAccessData.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            accessManagementState.accessStateFlow().collect { accessManagementResponseState ->
                publishAccessState(accessManagementResponseState)
            }
        }

        // A logged-out user still gets one refresh with empty tokens, flagged as the initial one,
        // so access granted without login can be loaded.
        if (!isUserLoggedIn()) {
            getScope().launch(Dispatchers.IO) {
                refreshAccessData(Tokens(null, null), true)
            }
        }
    }

    private fun fetchServiceConfiguration() {
        // The callback may receive a configuration, an exception or both, and each is handled
        // separately below.
        AuthorizationServiceConfiguration.fetchFromUrl(
            Uri.parse(
                authConfig.getDiscoveryConfig(),
            ),
        ) { config: AuthorizationServiceConfiguration?, e: AuthorizationException? ->
            if (config != null) {
                try {
                    val additionalParameters = mutableMapOf<String, String>()
                    // A blank site is treated as absent, so the extra "site" parameter is only
                    // sent when it has content.
                    val site = authConfig.getSite().takeUnless { it.isBlank() }
                    if (site != null) {
                        additionalParameters["site"] = site
                    }
                    val authRequest =
                        AuthorizationRequest.Builder(
                            config,
                            authConfig.getClientId(),
                            "code",
                            Uri.parse(authConfig.getRedirectUri()),
                        )
                            .setAdditionalParameters(additionalParameters)
                            .setScope(authConfig.getScopes())
                            .setDeviceLimit(authConfig.getUiLocale())
                            .build()
                    // The package name is saved so showPendingBrowser can attach it to crash
                    // reports when launching the intent.
                    saveBrowserPackageName(authService.browserDescriptor.packageName)
                    browserIntent = authService.getAuthorizationRequestIntent(authRequest)
                    // Runs only after browserIntent is set; if any step in this block throws,
                    // browserLaunchFailed is set and browserIntent may stay null.
                    handleAuthorizationResponseAbstract(authRequest)
                } catch (ex: Exception) {
                    JPLog.d(crashlytics, "OAuthAuthManagerCommon", ex, "Browser not supported")
                    browserLaunchFailed.set(true)
                }
            }
            if (e != null) {
                JPLog.e(crashlytics, "OAuthAuthManagerCommon", e)
            }
        }
    }

    /**
     * Receives the token exchange result from processAuthIntent. The auth state is updated before
     * branching so a failure is recorded too; success refreshes access rights, failure handles or
     * logs the error and then clears all auth state.
     */
    private fun handleAuthorizationResponse(
        tokenResponse: TokenResponse?,
        authException: AuthorizationException?,
    ) {
        authStateManager.getCurrent().update(tokenResponse, authException)
        if (tokenResponse != null) {
            crashlytics.log(
                "I/OAuthAuthManagerCommon: SUCCESS resp: $tokenResponse",
            )
            getScope().launch(Dispatchers.IO) {
                refreshAccessRights()
            }
        } else {
            // The state description is attached to crash reports before the failure is handled.
            crashlytics.setCustomKey("authState", authStateManager.getStateInfo())

            getScope().launch(Dispatchers.IO) {
                if (authException != null) {
                    handleException(authException)
                } else {
                    JPLog.e(
                        crashlytics,
                        "OAuthAuthManagerCommon",
                        Exception("E/OAuthAuthManagerCommon: AuthorizationService: Got no response"),
                    )
                }
                clearAuthState()
            }
        }
    }

    /**
     * Called with the browser's result intent; a null intent is logged and treated as a failed
     * login.
     */
    override suspend fun processAuthIntent(data: Intent?) {
        if (data == null) {
            // The first stack frame of a fresh Throwable identifies this method, so the log shows
            // where the unexpected call arrived.
            val element = Throwable().stackTrace[0]
            JPLog.e(
                crashlytics,
                "OAuthAuthManagerCommon",
                Exception("E/OAuthAuthManagerCommon: $element: unexpected intent call"),
            )
            clearAuthState()
            return
        }
        val authState = AuthorizationResponse.fromIntent(data)
        val authException = AuthorizationException.fromIntent(data)

        authStateManager.getCurrent().update(authState, authException)
        // The code is exchanged only when there is a response and no error; the exchange result
        // arrives in handleAuthorizationResponse.
        if ((authException == null) && (authState != null)) {
            authService.performTokenRequest(
                authState.createTokenExchangeRequest(),
            ) { tokenResponse, exception ->
                handleAuthorizationResponse(tokenResponse, exception)
            }
        } else {
            if (authException != null) {
                handleException(authException)
            } else {
                JPLog.e(
                    crashlytics,
                    "OAuthAuthManagerCommon",
                    Exception("E/OAuthAuthManagerCommon: empty authorization response"),
                )
            }

            clearAuthState()
        }
    }

    /**
     * Clears tokens first, so the following refresh runs with empty tokens and the published
     * access data shows a logged-out user.
     */
    private suspend fun clearAuthState() {
        authStateManager.clear()
        refreshAccessData(Tokens(null, null))
    }

    /**
     * Only the five token-request errors listed here show a toast and force a logout; every
     * exception, listed or not, is logged.
     */
    private suspend fun handleException(authResponse: AuthorizationException) {
        if (authResponse == AuthorizationException.TokenRequestErrors.INVALID_REQUEST ||
            authResponse == AuthorizationException.TokenRequestErrors.INVALID_CLIENT ||
            authResponse == AuthorizationException.TokenRequestErrors.UNAUTHORIZED_CLIENT ||
            authResponse == AuthorizationException.TokenRequestErrors.INVALID_GRANT ||
            authResponse == AuthorizationException.TokenRequestErrors.UNSUPPORTED_GRANT_TYPE
        ) {
            // The toast needs a context from the attached listener's content view; with no
            // listener or view it is skipped, but the logout still runs.
            activityRef?.get()?.contentView?.context?.let { context ->
                ContextCompat.getMainExecutor(context).execute {
                    Toast.makeText(
                        context,
                        authConfig.getAnErrorHasOccurredMessage(),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            doLogout()
        }

        JPLog.e(crashlytics, "OAuthAuthManagerCommon", authResponse)
    }

    /**
     * Unlike clearAuthState, this also tells AccessManagement to log out before refreshing with
     * empty tokens.
     */
    private suspend fun handleLogout() {
        authStateManager.clear()
        accessManagementState.logout()
        refreshAccessData(Tokens(null, null))
    }

    /**
     * coroutineScope waits for the launched child, so the caller resumes only after the refresh
     * has completed.
     */
    override suspend fun refreshAccessRights() {
        coroutineScope {
            launch(Dispatchers.IO) {
                refreshAccessData(getFreshTokensWithTimeout())
            }
        }
    }

    override fun describeState(): String {
        return "UserInfo: ${userInfoProvider.getUserInfo()}\nStateInfo: ${authStateManager.getStateInfo()}"
    }

    /**
     * Bridges into suspendCoroutine, resuming from a child coroutine once a request body has been
     * built from freshly obtained tokens.
     */
    override suspend fun getAccessManagementRequestBody(): RequestBody = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.IO) {
                continuation.resume(accessManagementState.createRequestBody(getFreshTokensWithTimeout()))
            }
        }
    }

    /**
     * performActionWithFreshTokens refreshes expired tokens through authService before calling
     * back; the exception argument is discarded, so the result only carries the access and id
     * tokens passed to the callback.
     */
    private suspend fun getFreshTokens(): Tokens = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.IO) {
                authStateManager.getCurrent().performActionWithFreshTokens(authService) { accessToken, idToken, _ ->
                    continuation.resume(Tokens(accessToken, idToken))
                }
            }
        }
    }

    /**
     * Runs getFreshTokens in a child IO coroutine and resumes with the Tokens it returns.
     */
    private suspend fun getFreshTokensWithTimeout(): Tokens = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.IO) {
                continuation.resume(getFreshTokens())
            }
        }
    }

    /**
     * The pending browser intent is launched only if shouldRun finds the new listener still
     * referenced.
     */
    override suspend fun attachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>) {
        this.activityRef = neededActivityFunctionsReference
        if (shouldRun()) {
            showPendingBrowser()
        }
    }

    /**
     * Stores the passed reference and, if its listener is still referenced, runs doLogout.
     */
    override suspend fun detachActivity(neededActivityFunctionsReference: WeakReference<ManagerListener>) {
        this.activityRef = neededActivityFunctionsReference
        if (shouldRun()) {
            doLogout()
        }
    }

    /**
     * With a non-blank end-session URL and an id token, sends a GET carrying the id token as
     * id_token_hint, then clears local state; otherwise it only clears local state on the main
     * thread. coroutineScope waits for whichever job was launched.
     */
    private suspend fun doLogout() {
        coroutineScope {
            try {
                // logoutJob is null when either the URL or the id token is missing, which selects
                // the local-only branch below.
                val logoutJob = getEndSessionUrl()?.takeUnless { it.isBlank() }?.let { url ->
                    authStateManager.getCurrent().idToken?.let { idToken ->
                        val logoutUrl = url.toHttpUrl().newBuilder()
                            .addQueryParameter("id_token_hint", idToken)
                            .build()
                        val logoutRequest = Request.Builder().url(logoutUrl).get().build()
                        launch(Dispatchers.IO) {
                            // The response is closed to release the connection, and local state is
                            // cleared only after the request returns or fails.
                            try {
                                OkHttpClient().newCall(logoutRequest).execute().close()
                            } catch (ex: IOException) {
                                JPLog.e(crashlytics, "OAuthAuthManagerCommon", ex)
                            }
                            handleLogout()
                        }
                    }
                }
                // Without an end session url or id token the logout is only done locally
                if (logoutJob == null) {
                    launch(Dispatchers.Main) {
                        handleLogout()
                    }
                }
            } catch (ex: Exception) {
                activityRef?.get()?.showBrowserError()
                browserLaunchFailed.set(true)
            }
        }
    }

    /**
     * Builds access data from one of two sources: with no server response it reads cached user
     * info and preferences, otherwise the response fields, each missing one becoming false. Login
     * state always comes from authStateManager and the device-limit flag always from preferences.
     */
    private fun buildUserAccessData(accessManagementResponse: AccessManagementResponse?, isWaitingForAccessDataGettingUpdated: Boolean): UserAccessData {

        if (accessManagementResponse == null) {
            val isLoggedIn = isUserLoggedIn()
            val hasAccess = hasGrantAccess()
            val hasJPLokalAccess = hasGrantAccessLight()
            val userName = getUserName()
            val userEmail = getUserEmail()
            val hasRunningSession = isDeviceLimitReached()
            // Reading the current access state can fail, in which case IP access falls back to
            // whether grant access exists while logged out.
            val hasIPAccess = try {
                accessManagementState.accessStateFlow().value.accessManagementResponse?.userAccess?.hasIPAccess
                    ?: false
            } catch (exception: Exception) {
                isGrantedWhileLoggedOut()
            }

            val hasReadingListAccess = hasReadingListGrant()
            val hasGiftAccess = hasGiftGrant()
            return UserAccessData(
                isWaitingForAccessDataGettingUpdated,
                isLoggedIn,
                hasAccess,
                hasJPLokalAccess,
                userName,
                userEmail,
                hasRunningSession,
                hasIPAccess,
                hasReadingListAccess,
                hasGiftAccess,
                userInfoProvider.getUserInfo().ssoId
            )
        } else {
            return UserAccessData(
                isWaitingForAccessDataGettingUpdated,
                isUserLoggedIn(),
                accessManagementResponse.userAccess?.hasAccess ?: false,
                accessManagementResponse.userAccess?.hasJPLokalAccess ?: false,
                accessManagementResponse.userInfo?.nameOfUser,
                accessManagementResponse.userInfo?.emailAddress,
                readWatchDeviceLimitReached(),
                accessManagementResponse.userAccess?.hasIPAccess ?: false,
                accessManagementResponse.userAccess?.hasReadingListAccess ?: false,
                accessManagementResponse.userAccess?.hasGiftAccess ?: false,
                userInfoProvider.getUserInfo().ssoId
            )
        }
    }

    /**
     * The first call creates the lazy flow, whose initial value comes from cached data.
     */
    override fun getAccessDataFlow(): StateFlow<UserAccessData> {
        return userAccessDataFlow
    }

    abstract fun getDnsHost(): CoordinatorHost?

    fun setAuthCallback(authCallback: AuthCallback?) {
        this.authCallback = authCallback
    }

    protected fun setEndSessionUrl(endSessionUrl: String) {
        this.endSessionUrl = endSessionUrl
    }

    /**
     * apply() writes asynchronously, so a read right after this call may still see the previous
     * value in storage, though the in-memory preferences are updated.
     */
    private fun saveBrowserPackageName(packageName: String?) {
        getSharedPreferences().edit().putString("browser_packagename", packageName).apply()
    }

    private fun setWatchDeviceLimitReached(hasReachedRunningSession: Boolean) {
        getSharedPreferences().edit().putBoolean("watchDeviceLimitReached", hasReachedRunningSession).apply()
    }

    /**
     * Returns null until a browser package name has been saved during the discovery callback.
     */
    protected fun getSavedBrowserPackageName() = getSharedPreferences().getString("browser_packagename", null)

    protected fun getApplicationFunctions(): ApplicationFunctions {
        return applicationFunctions
    }

    protected open fun getUserEmail(): String? {
        return userInfoProvider.getUserInfo().emailAddress
    }


    protected fun getEndSessionUrl(): String? {
        return endSessionUrl
    }

    protected open fun getUserName(): String {
        return userInfoProvider.getUserInfo().nameOfUser ?: ""
    }

    protected fun getAuthCallback(): AuthCallback? {
        return authCallback
    }

    protected fun getRedirectUri(): Uri? {
        return redirectUri
    }

    /**
     * All keys of this class live in the private "auth_browser" preferences.
     */
    protected fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences("auth_browser", Context.MODE_PRIVATE)
    }


    /**
     * Defaults to false while the flag has never been written.
     */
    protected fun readWatchDeviceLimitReached(): Boolean {
        return getSharedPreferences().getBoolean("watchDeviceLimitReached", false)
    }

    /**
     * True only when no user is logged in and the cached user info still grants access.
     */
    private fun isGrantedWhileLoggedOut(): Boolean {
        return !isUserLoggedIn() && hasGrantAccess()
    }

    open fun isUserLoggedIn(): Boolean {
        return authStateManager.isLoggedIn()
    }

    protected open fun hasGrantAccess(): Boolean {
        return userInfoProvider.getUserInfo().grantAccess
    }

    protected open fun hasGrantAccessLight(): Boolean {
        return userInfoProvider.getUserInfo().grantAccessLight
    }

    protected open fun hasGiftGrant(): Boolean {
        return userInfoProvider.getUserInfo().hasGiftGrant
    }
    protected fun hasReadingListGrant(): Boolean {
        return userInfoProvider.getUserInfo().hasReadingListGrant
    }

    protected open fun isDeviceLimitReached(): Boolean {
        return readWatchDeviceLimitReached()
    }

    protected fun getAuthConfig(): OpenIdConnectAuthManagerConfiguration {
        return this.authConfig
    }

    /**
     * These read and write the session id in whatever preferences the caller passes;
     * getAccessManagementStateHelper passes the "auth_browser" ones.
     */
    companion object {
        fun getWatchUserSessionId(jpAuthPreferences: SharedPreferences): String? {
            return jpAuthPreferences.getString("watchUserSessionId", null)
        }

        fun setWatchUserSessionId(jpAuthPreferences: SharedPreferences, watchUserSessionId: String?) {
            jpAuthPreferences.edit()
                .putString("watchUserSessionId", watchUserSessionId).apply()
        }
    }

    /**
     * Seeds AccessManagement with a response built only from local data: cached grants and user
     * details, the logged-out grant check, the saved device-limit flag and session id, with the
     * first flag set to false.
     */
    private fun getAccessManagementStateHelper(): AccessManagement {
        val userInfo = userInfoProvider.getUserInfo()

        return AccessManagement(
            getApplicationFunctions(),
            AccessManagementResponse(
                false,
                UserAccess(
                    hasGrantAccess(),
                    isGrantedWhileLoggedOut(),
                    hasGrantAccessLight(),
                    userInfo.hasGiftGrant,
                    userInfo.hasReadingListGrant,
                    UserSession(
                        isDeviceLimitReached(),
                        getWatchUserSessionId(getSharedPreferences())
                    )
                ),
                dk.jp.jpauthmanager.entities.bff.accessManagement.UserInfo(
                    userInfo.emailAddress,
                    userInfo.nameOfUser,
                    userInfo.ssoId
                )

            )
        )
    }

    /**
     * Each call without a listener makes a new scope with no parent job, so work launched there is
     * not cancelled with any activity.
     */
    private fun getScope(): CoroutineScope {
        return activityRef?.get()?.getCoroutineScope() ?: CoroutineScope(EmptyCoroutineContext)
    }

    /**
     * The reference is checked on the main dispatcher, and the result is whether a listener is
     * still referenced.
     */
    suspend fun shouldRun(): Boolean = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.Main) {
                continuation.resume(activityRef?.get() != null)
            }
        }
    }

    /**
     * Launches the pending intent through the listener; without an intent it shows an error only
     * after an earlier failure, and otherwise does nothing, as when discovery has not finished.
     */
    private fun showPendingBrowser() {
        val listener = activityRef?.get() ?: return

        try {
            val intent = browserIntent
            if (intent != null) {
                val browserPackageName = getSavedBrowserPackageName()
                if (browserPackageName != null) {
                    crashlytics.setCustomKey("BrowserPackageName", browserPackageName)
                }
                listener.getAuthManager().launch(intent)
            } else if (browserLaunchFailed.get()) {
                listener.showBrowserError()
            }
        } catch (exception: Exception) {
            listener.showBrowserError()
            browserLaunchFailed.set(true)
        }
    }

    /**
     * isInitialRefresh is true only for the refresh started by initialize; coroutineScope makes
     * the caller wait for the refresh to finish.
     */
    private suspend fun refreshAccessData(tokens: Tokens, isInitialRefresh: Boolean = false) {
        coroutineScope {
            launch(Dispatchers.IO) {
                accessManagementState.refresh(tokens, isInitialRefresh)
            }
        }
    }

    /**
     * Each emission is rebuilt on the main thread with the waiting flag false; a state without a
     * response falls back to cached local data.
     */
    private fun publishAccessState(accessManagementResponseState: AccessManagementResponseState) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            userAccessDataFlow.value =
                buildUserAccessData(accessManagementResponseState.accessManagementResponse, false)
        }
    }
}
