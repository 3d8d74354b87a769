/*
 * Declares the application-level services the auth code draws on: a cache provider, a suspending
 * Firebase ID token lookup that may return null, device information, a coroutine scope,
 * configuration, context and app info.
 */
package app.auth

import android.content.Context
import app.auth2.OpenIdConnectAuthManagerConfiguration
import app.cache.CacheProvider
import dk.jp.jpauthmanager.entities.bff.accessManagement.DeviceInformation
import kotlinx.coroutines.CoroutineScope

interface ApplicationFunctions {
	fun getSerializer(): CacheProvider
	suspend fun getFirebaseIdToken(): String?
	val deviceInformation: DeviceInformation
	fun getCoroutineScope(): CoroutineScope
	fun getAppComponent(): OpenIdConnectAuthManagerConfiguration
	fun getApplicationContext(): Context
	fun getAppInfo(): AppInfo
}
