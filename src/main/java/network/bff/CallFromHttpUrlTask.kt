/*
 * Builds an authenticated request with app headers and runs it through resultFetchTask under a
 * 20-second limit, returning its code and body or null. The response is shared with
 * resultFetchTask through a holder, so it can be closed here on any outcome.
 */
package network.bff

import app.network.bff.AuthTokenHelper
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import app.dns.addRequestHeaderIfValid
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

internal suspend fun callFromHttpUrlTask(
    builder: Request.Builder,
    baseUrl: HttpUrl,
    requestMethod: BffService.RequestMethod,
): BffService.ResponseData? {
    val applinginfo = JpApplication.getInstanceOrCreate().getAppInfo()

    // If there is no token, no request is sent and the caller gets null.
    val firebaseIdToken = AuthTokenHelper.getFirebaseIdToken() ?: return null

    val request = builder
        .addHeader("apiVersion", "ONE")
        .addRequestHeaderIfValid("firebaseIdToken", firebaseIdToken)
        .addRequestHeaderIfValid("App-OS", applinginfo.os)
        .addRequestHeaderIfValid("App-Version", applinginfo.version)
        .addRequestHeaderIfValid("App-Build-Number", applinginfo.buildNumber)
        .url(baseUrl)
        .method(requestMethod.method.name, requestMethod.body)
        .build()
    // resultFetchTask stores the response here, so the finally block can close it after a timeout
    // or an exception.
    val responseHolder = Ref.ObjectRef<Response?>()
    var responseData: BffService.ResponseData? = null

    try {
        // A timeout yields null here rather than throwing.
        responseData = withTimeoutOrNull(20.seconds) {
            resultFetchTask(responseHolder = responseHolder, request = request)
        }
    } catch (e: Exception) {
        // Any failure is logged with the request url, and responseData stays null.
        BffService.getCrashlytics()?.setCustomKey("url", request.url.toString())
        JPLog.d(BffService.getCrashlytics(), BffService.TAG, e, "")
    } finally {
        // The body is closed before the response itself.
        responseHolder.element?.body?.closeQuietly()
        responseHolder.element?.closeQuietly()
    }

    return responseData
}
