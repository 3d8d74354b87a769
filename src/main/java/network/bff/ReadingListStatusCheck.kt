/*
 * Decides whether an article is in the reading list, choosing by sync mode between a network call,
 * the stored status, or a chain of calls through BffService's access-status entry.
 */
package network.bff

import app.readinglist.ClearResult
import app.network.bff.SyncMode
import network.bff.BffService.HttpMethod2
import network.bff.BffService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

internal suspend fun checkReadingListStatus(
    syncMode: SyncMode,
    articleId: Int,
    accessRequest: RequestBody,
): ClearResult = when (syncMode) {
    SyncMode.INITIAL, SyncMode.ONLINE -> {
        val url = bffUrlBuilder("app-bff.aws.example")
            .addPathSegments("readingListEntry/$articleId")
            .addQueryParameter("siteName", "examplesite")
            .build()

        // Online modes send a PUT with the access body. A 401 maps to UNAUTHORIZED, and any other
        // non-200 status or a missing response maps to FAILED.
        BffService.executeRequest(url, Request.Builder(), RequestMethod(HttpMethod2.PUT, accessRequest)).let { response ->
            when {
                response == null -> ClearResult.FAILED
                (response.responseCode == 401) -> ClearResult.UNAUTHORIZED
                (response.responseCode != 200) -> ClearResult.FAILED
                else -> {
                    // toBoolean is true only for the body "true" in any case, so any other
                    // non-null body counts as false; only a null body gives FAILED. Either decided
                    // value is also recorded through setArticleInReadingList.
                    when (response.responseBody?.toBoolean()) {
                        true -> {
                            BffService.setArticleInReadingList(articleId.toString(), true)
                            ClearResult.IS_IN_READING_LIST
                        }
                        false -> {
                            BffService.setArticleInReadingList(articleId.toString(), false)
                            ClearResult.IS_NOT_IN_READING_LIST
                        }
                        else -> ClearResult.FAILED
                    }
                }
            }
        }
    }
    // Offline mode reads the locally stored status, and null means nothing is known, so it maps to
    // FAILED.
    SyncMode.OFFLINE -> when (BffService.getStoredReadingListStatus(articleId.toString(), null).await()) {
        true -> ClearResult.IS_IN_READING_LIST
        false -> ClearResult.IS_NOT_IN_READING_LIST
        null -> ClearResult.FAILED
    }
    SyncMode.ONLINE_WITH_FALLBACK -> {
        var status = BffService.getAccessStatusWithSync(accessRequest, articleId, SyncMode.ONLINE)
        // Only a missing connection or a failure triggers the offline retry. UNAUTHORIZED and
        // decided results are returned as they are.
        if ((status == ClearResult.MISSING_INTERNET_CONNECTION) || (status == ClearResult.FAILED)) {
            status = BffService.getAccessStatusWithSync(accessRequest, articleId, SyncMode.OFFLINE)
        }
        status
    }
    SyncMode.OFFLINE_WITH_FALLBACK -> {
        val status = BffService.getAccessStatusWithSync(accessRequest, articleId, SyncMode.OFFLINE)
        // When the offline lookup fails, retry with the default sync mode
        if (status == ClearResult.FAILED)
            BffService.getAccessStatusWithSync(accessRequest, articleId)
        else
            status
    }
}
