/*
 * Executes the request synchronously on the shared client and reads its status code and whole body
 * into ResponseData.
 */
package network.bff

import dk.jp.common.JPLog
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response
import app.dns.DohOkHttpClient

internal suspend fun resultFetchTask(
    responseHolder: Ref.ObjectRef<Response?>,
    request: Request,
): BffService.ResponseData? {
    var responseData: BffService.ResponseData? = null

    try {
        // The response goes into the caller's holder before its body is read, because closing it
        // is left to the caller.
        responseHolder.element = DohOkHttpClient.getInstance().newCall(request).execute()
        responseData = BffService.ResponseData(
            responseHolder.element?.code,
            responseHolder.element?.body?.string(),
        )
    } catch (e: Exception) {
        // Any exception is logged with the url and leaves null as the result.
        BffService.getCrashlytics()?.setCustomKey("url", request.url.toString())
        JPLog.d(BffService.getCrashlytics(), BffService.TAG, e, "")
    }

    return responseData
}
