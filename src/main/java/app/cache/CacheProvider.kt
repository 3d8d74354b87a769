package app.cache

import kotlinx.serialization.json.Json

/**
 * Gives the JSON codec that cached and downloaded data is encoded and decoded with: either
 * directly, or through a wrapper around another provider.
 */
sealed class CacheProvider

class CacheProviderWithClient(
    val json: Json = Json {
        /**
         * Decoding skips unknown keys, uses property defaults for nulls or unknown enum values,
         * and accepts loosely formatted JSON.
         */
        ignoreUnknownKeys = true
        coerceInputValues = true
        isLenient = true
    }
) : CacheProvider()

class CacheProviderWrapper(val inner: CacheProvider) : CacheProvider()
