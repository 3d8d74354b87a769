// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served:
// anonymous sign-in only, with an ID token shaped like a JWT (header.payload.signature, iat/exp in
// seconds) that lives one hour.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Keeps the user already signed in, as the real service does for a repeated anonymous sign-in. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString()).also { currentUser = it }
        // Completes at once with no network call, unlike Firebase's asynchronous task.
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class GetTokenResult internal constructor(val token: String?)

class FirebaseUser internal constructor(val uid: String) {
    private var token: String? = null
    private var expiresAtMs = 0L

    /** A cached token is handed back until five minutes before it expires, unless a refresh is forced. */
    @Synchronized
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val now = System.currentTimeMillis()
        if (forceRefresh || token == null || expiresAtMs - now < 5 * 60_000L) {
            val issuedAt = now / 1000 - 1
            expiresAtMs = (issuedAt + 3600) * 1000
            token = mint(issuedAt)
        }
        return Tasks.forResult(GetTokenResult(token))
    }

    private fun mint(issuedAtSeconds: Long): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(
            ("""{"iss":"https://securetoken.google.com/stand-in","aud":"stand-in","sub":"$uid","user_id":"$uid",""" +
                """"iat":$issuedAtSeconds,"exp":${issuedAtSeconds + 3600},"firebase":{"sign_in_provider":"anonymous"}}""")
                .toByteArray()
        )
        // Signed with a random per-process HMAC key, unlike Firebase's RS256 tokens, so no server
        // verifies it.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        return "$header.$payload.${encoder.encodeToString(mac.doFinal("$header.$payload".toByteArray()))}"
    }

    private companion object {
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    }
}
