/*
 * Tests AuthTokenHelper's private isTokenUnexpired check on hand-built tokens, reaching the check
 * by reflection and invoking it on the AuthTokenHelper object.
 */
package app.network.bff

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTokenHelperTest {

    /**
     * Builds a token from a fixed header, the given claims and a placeholder signature, each
     * base64url-encoded without padding and joined with dots.
     */
    private fun jwt(claims: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        return listOf("""{"alg":"HS256"}""", "{$claims}", "signature").joinToString(".") { encoder.encodeToString(it.toByteArray()) }
    }

    /** The helper's own check, which decides whether a Firebase ID token is used or a new one is fetched. */
    private fun accepted(token: String): Boolean =
        AuthTokenHelper::class.java.getDeclaredMethod("isTokenUnexpired", String::class.java)
            .apply { isAccessible = true }.invoke(AuthTokenHelper, token) as Boolean

    @Test
    fun tokensNearExpiryOrIssuedInTheFutureAreRefused() {
        // Times are in whole seconds, as the iat and exp claims use.
        val now = System.currentTimeMillis() / 1000
        assertEquals(true, accepted(jwt(""""iat":${now - 60},"exp":${now + 3600}""")))
        // A token expiring in 10 seconds is refused although it is not yet expired, so the check
        // keeps a margin before exp.
        assertEquals(false, accepted(jwt(""""iat":${now - 60},"exp":${now + 10}""")))
        assertEquals(false, accepted(jwt(""""iat":${now + 60},"exp":${now + 3600}""")))
        // A token with neither time claim is accepted, while a string that is not a token is
        // refused.
        assertEquals(true, accepted(jwt(""""sub":"no times"""")))
        assertEquals(false, accepted("not a token"))
    }
}
