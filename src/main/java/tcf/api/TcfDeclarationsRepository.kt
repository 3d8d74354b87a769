/*
 * Fetches TCF declarations for one language through the cached request handler and decodes the
 * JSON body into Declarations. getDeclarations first stores the language, then fetches with the
 * handler's request headers and passes the body to parseDeclarations. The stored language is read
 * back by getCacheKey.
 */
package tcf.api

import app.core.NetworkStrategy
import app.network.CachedRequestHandler
import cache.CacheStore
import com.usercentrics.tcf.core.model.gvl.Declarations
import kotlinx.serialization.decodeFromString
import logging.LogHub
import parser.JsonParser
import parser.defaultJson
import remote.TcfDeclarationsApi

internal class TcfDeclarationsRepository(
    private val tcfDeclarationsApi: TcfDeclarationsApi,
    private val jsonParser: JsonParser,
    logger: LogHub,
    etagCacheStorage: CacheStore,
    networkStrategy: NetworkStrategy,
) : CachedRequestHandler(logger, etagCacheStorage, networkStrategy), DeclarationsApi {

    private var cacheLanguage: String = ""

    override fun getDeclarations(language: String): Declarations {
        // The language is stored before the fetch, so that a cache key built during the fetch
        // names the language being requested.
        cacheLanguage = language
        return fetchBody { tcfDeclarationsApi.fetchDeclarations(language, requestHeaders()) }.let(this::parseDeclarations)
    }

    fun parseDeclarations(responseBody: String): Declarations {
        // The decode target, Declarations, is taken from the function's return type.
        val json = defaultJson()
        return json.decodeFromString(responseBody)
    }

    /**
     * The key includes the requested language, so declarations for each language keep their own
     * cache entry.
     */
    override fun getCacheKey(): String = "tcf-declarations-$cacheLanguage"
}
