package app.network.bff

import app.ui.nullIfBlank
import com.auth0.android.jwt.JWT
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * Shared singleton; getFirebaseIdToken is its only public entry point and chains the fallback,
 * sign-in and refresh helpers below.
 */
object AuthTokenHelper {
    private val tag = this::class.java.simpleName
    private val crashlytics = Firebase.crashlytics

    private val longTimeout = 10.seconds
    private val shortTimeout = 5.seconds

    /**
     * Handler attached to each launched fetch; it reports a throwable to Crashlytics through JPLog
     * with the class tag and an empty message.
     */
    private object LoggingExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) =
            JPLog.logException(crashlytics, tag, exception, "")
    }

    private val exceptionHandler = LoggingExceptionHandler

    suspend fun getFirebaseIdToken(): String? = coroutineScope {
        // The fetch runs in a child coroutine on the IO dispatcher, and the caller is resumed with
        // whatever token, possibly null, that child produces.
        suspendCoroutine { continuation ->
            launch(Dispatchers.IO + exceptionHandler) {
                continuation.resume(delayedTokenFetch())
            }
        }
    }

    // Tries a sign-in based token first, then falls back to the cached token of the current user
    private suspend fun delayedTokenFetch(): String? {
        // Stays null when the sign-in path and the fallback both fail or time out.
        var result: String? = null
        try {
            // A TimeoutCancellationException after 10 seconds is an Exception, so it also lands in
            // the catch and triggers the 5-second cached-token attempt.
            result = withTimeout(longTimeout) { anonymousSignIn() }
        } catch (e: Exception) {
            JPLog.logException(crashlytics, tag, e)
            try {
                result = withTimeout(shortTimeout) { currentUserToken() }
            } catch (e: Exception) {
                JPLog.logException(crashlytics, tag, e, "")
            }
        }
        return result
    }

    /**
     * Forces a token refresh for the current user and reuses that token if it passes the expiry
     * check; otherwise signs in anonymously and refreshes once more.
     */
    private suspend fun anonymousSignIn(): String? {
        val idToken = fetchIdToken()
        return if (idToken != null && isTokenUnexpired(idToken)) {
            idToken
        } else {
            var authResult: AuthResult? = null
            try {
                authResult = Firebase.auth.signInAnonymously().await()
            } catch (e: Exception) {
                JPLog.logException(crashlytics, tag, e, "")
                // Rethrown after logging so delayedTokenFetch falls back to currentUserToken.
                throw e
            }
            if (authResult != null) {
                fetchIdToken()
            } else {
                null
            }
        }
    }

    private suspend fun currentUserToken(): String? {
        val user = Firebase.auth.currentUser ?: return null
        // Passing false asks Firebase for the cached token, which it refreshes only when it has
        // expired.
        val idTokenTask = user.getIdToken(false) ?: return null
        val idTokenResult = idTokenTask.await()
        val idToken = idTokenResult?.token
        return if (idToken != null && isTokenUnexpired(idToken)) idToken else null
    }

    private suspend fun fetchIdToken(): String? {
        return coroutineScope {
            suspendCoroutine { continuation ->
                launch(Dispatchers.IO + exceptionHandler) {
                    continuation.resume(forcedTokenRefresh())
                }
            }
        }
    }

    private suspend fun forcedTokenRefresh(): String? {
        var resolvedBody: String? = null
        try {
            val user = Firebase.auth.currentUser
            // Passing true forces a refresh from the server; a missing user makes each step null,
            // and any exception is logged and also yields null.
            val idTokenTask = user?.getIdToken(true)
            val idTokenResult = idTokenTask?.await()
            resolvedBody = idTokenResult?.token
        } catch (e: Exception) {
            JPLog.logException(crashlytics, tag, e, "")
        }
        return resolvedBody?.let { it.nullIfBlank() }
    }

    private fun isTokenUnexpired(token: String) = try {
        // Example: a token expiring 15 seconds from now fails because that is not past the
        // 20-second grace, while one expiring in 60 seconds passes; a missing exp or iat claim
        // counts as passing.
        val graceMs = 20000L
        val nowMs = System.currentTimeMillis()
        // The issued-at check compares with the current time, so it only rejects tokens stamped in
        // the future.
        val now = Date(nowMs)
        val graceAdvance = Date(nowMs + graceMs)
        val jwt = JWT(token)
        val expiresAt = jwt.expiresAt
        val issuedAt = jwt.issuedAt
        (expiresAt == null || expiresAt.after(graceAdvance)) &&
                (issuedAt == null || issuedAt.before(now))
    } catch (e: Exception) {
        // A token that JWT cannot parse is logged and treated as expired.
        JPLog.logException(crashlytics, tag, e, "")
        false
    }
}
