/*
 * Loads legal-basis translations for a language through the cached request handler base class,
 * then decodes the JSON body into a LegalBasisLocalization.
 */
package fendador

import app.core.NetworkStrategy
import app.network.CachedRequestHandler
import cache.CacheStore
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import json.JsonParser
import json.jsonCodec
import kotlinx.serialization.decodeFromString
import logging.LogHub
import translations.TranslationsApi

class MivaNiaRepository(
  private val api: TranslationsApi,
  private val jsonParser: JsonParser,
  logger: LogHub,
  etagCacheStorage: CacheStore,
  networkStrategy: NetworkStrategy
) : CachedRequestHandler(logger, etagCacheStorage, networkStrategy), MivaNiaLocalizer {

  override fun getLocalization(language: String): LegalBasisLocalization {
    // The API call runs inside fetchBody from the base handler, which yields the body string
    // parsed below.
    val resultBody = fetchBody { api.loadTranslations(language, getHeaders()) }
    return parseLocalization(resultBody)
  }

  /**
   * Decoding uses the shared jsonCodec; a body not matching LegalBasisLocalization makes
   * decodeFromString throw.
   */
  internal fun parseLocalization(responseBody: String): LegalBasisLocalization {
    return jsonCodec.decodeFromString<LegalBasisLocalization>(responseBody)
  }

  override fun getResourceName(): String {
    return "translations"
  }
}
