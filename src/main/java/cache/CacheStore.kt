/*
 * Declares a key-value cache of JSON strings with optional etags, expiry clearing and conditional
 * reads.
 */
package cache

import com.usercentrics.sdk.errors.CacheException

interface CacheStore {

    fun remove(key: String)

    fun get(key: String): String?

    @Throws(CacheException::class)
    fun getIfModified(key: String, etagValue: String): String?

    fun clearAll()

    fun clearExpired()

    fun clear()

    fun put(key: String, json: String, etag: String?)

}
