package app.auth

import android.content.Context
import app.auth2.OpenIdConnectAuthManagerConfiguration
import cache.CacheProvider
import dk.jp.jpauthmanager.entities.bff.accessManagement.DeviceInformation
import kotlinx.coroutines.CoroutineScope
import preferences.PreferencesProvider

/**
 * Application-level services the auth manager depends on.
 */
interface ApplicationFunctions {
	fun getPreferencesProvider(): PreferencesProvider
	fun getCacheProvider(): CacheProvider
	/**
	 * Suspends, so callers must be in a coroutine.
	 */
	suspend fun getAccessToken(): String
	fun getDeviceInformation(): DeviceInformation
	fun getScope(): CoroutineScope
	fun getAuthConfig(): OpenIdConnectAuthManagerConfiguration
	fun getApplicationContext(): Context
}
