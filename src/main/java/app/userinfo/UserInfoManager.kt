/*
 * Keeps the current UserInfo in memory and persists it as JSON under one key in a private
 * SharedPreferences file. The constructor loads and decodes the stored value. It falls back to an
 * empty UserInfo when nothing is stored or decoding fails. setUserInfo replaces the value and
 * saves it, while resetUserInfo changes only memory until saveUserInfo runs. Loading and saving
 * both take the JSON codec from the serializer supplied by ApplicationFunctions.
 */
package app.userinfo

import android.content.Context
import android.content.SharedPreferences
import app.auth.ApplicationFunctions
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserInfo
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class UserInfoManager(neededApplicationFunctions: ApplicationFunctions) {

    private val prefs: SharedPreferences = neededApplicationFunctions.getApplicationContext()
        .getSharedPreferences("userInfo", Context.MODE_PRIVATE)
    private val appFunctions = neededApplicationFunctions

    lateinit var userInfo: UserInfo
        private set

    init {
        val userInfoJson = prefs.getString("userInfo", null)
        // A blank string is treated like a missing one, so it falls through to the empty UserInfo
        // instead of failing to decode.
        val jsonToUse = if (userInfoJson.isNullOrBlank()) null else userInfoJson
        val userCacheProvider = appFunctions.getSerializer()
        val crashlytics = Firebase.crashlytics
        // The serializer must be a CacheProviderWithClient or a CacheProviderWrapper around one.
        // Otherwise construction throws IllegalArgumentException.
        val jsonCodec = (userCacheProvider as? CacheProviderWithClient)?.json
            ?: ((userCacheProvider as? CacheProviderWrapper ?: throw IllegalArgumentException())
                .inner as? CacheProviderWithClient ?: throw IllegalArgumentException()).json
        userInfo = jsonToUse?.let {
            try {
                jsonCodec.decodeFromString<UserInfo>(it)
            } catch (e: Exception) {
                JPLog.logException(crashlytics, "UserInfoManager", e, "")
                null
            }
        } ?: createEmptyUserInfo()
    }

    fun saveUserInfo() {
        val userCacheProvider = appFunctions.getSerializer()
        val userInfoToUse = userInfo
        val crashlytics = Firebase.crashlytics
        // As in init, a wrapper's inner provider is used; any other provider type throws
        // IllegalArgumentException.
        val jsonCodec = (userCacheProvider as? CacheProviderWithClient)?.json
            ?: ((userCacheProvider as? CacheProviderWrapper ?: throw IllegalArgumentException())
                .inner as? CacheProviderWithClient ?: throw IllegalArgumentException()).json
        val userInfoJson = userInfoToUse.let {
            try {
                jsonCodec.encodeToString(it)
            } catch (e: Exception) {
                JPLog.logException(crashlytics, "UserInfoManager", e, "")
                null
            }
        }

        // When encoding fails, the previously stored JSON stays in place. apply writes
        // asynchronously, so the file may not yet be updated when this returns.
        if (userInfoJson != null) {
            prefs.edit().putString("userInfo", userInfoJson).apply()
        }
    }

    fun setUserInfo(value: UserInfo) {
        userInfo = value
        saveUserInfo()
    }

    fun resetUserInfo() {
        // The stored JSON is not touched here, so a new instance would reload the old value unless
        // saveUserInfo is called afterwards.
        userInfo = createEmptyUserInfo()
    }

    fun createEmptyUserInfo(): UserInfo {
        return UserInfo("", false, false, null, null, false, false)
    }

}
