/*
 * Keeps the user's access-management state in a StateFlow and refreshes it from a backend.
 * refreshAccessData first emits a loading state. It then serializes the tokens and device
 * information through fetchAccessData and POSTs them with a Firebase ID token and app headers. On
 * a 200 it decodes the reply, stores its session id in private "auth_browser" preferences and
 * emits the reply. On most failure paths it re-emits the current response with loading false.
 * deleteUserSession later reads the stored session id and sends a DELETE for it.
 */
package app.userinfo

import android.content.Context
import android.content.SharedPreferences
import app.auth.ApplicationFunctions
import app.auth.OpenIdConnectAuthManagerCommon
import app.cache.CacheProviderWithClient
import app.cache.CacheProviderWrapper
import app.dns.DohOkHttpClient
import app.dns.addRequestHeaderIfValid
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementBody
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserAccess
import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import network.bff.bffUrlBuilder
import kotlinx.serialization.serializer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The state starts from the given response with loading false; the Json used for both encoding and
 * decoding comes from the serializer the application functions supply.
 */
internal class AccessManagement(
	private val neededApplicationFunctions: ApplicationFunctions,
	initialAccessManagementResponse: AccessManagementResponse
	) {

	/**
	 * Observers read this through accessStateFlow; every change is written by informTheApp.
	 */
	private val accessState =
		MutableStateFlow(
			AccessManagementResponseState(
				initialAccessManagementResponse,
				false
				)
			)
	private val config = neededApplicationFunctions.getAppComponent()
	private val host = config.bffHost
	/**
	 * Built once at construction; siteName is added as a query parameter on each request.
	 */
	private val urlAccessData: String =
		bffUrlBuilder(host).addPathSegments("accessManagement/userAccessData").build().toString()

	private val authClient = neededApplicationFunctions.getSerializer()

	private val JSON = "application/json; charset=utf-8".toMediaType()

	/**
	 * Returns null, after logging, when encoding or body creation fails, and refreshAccessData
	 * treats that as a failed refresh. Throws IllegalArgumentException when the serializer is
	 * neither a CacheProviderWithClient nor a wrapper around one.
	 */
	fun fetchAccessData(tokens: Tokens):
		RequestBody? {
		
		val crashlytics = Firebase.crashlytics
		val body = AccessManagementBody(tokens, neededApplicationFunctions.deviceInformation)

		val mgr: Json = when (this.authClient) {
			is CacheProviderWithClient -> authClient.json
			is CacheProviderWrapper -> {
				// A wrapper is only accepted when its inner provider carries a Json instance.
				if (authClient.inner !is CacheProviderWithClient) throw IllegalArgumentException()
				(authClient.inner as CacheProviderWithClient).json
			}

			else -> throw IllegalArgumentException()
		}
		
		val json = try {
			mgr.encodeToString(
				mgr.serializersModule.serializer<AccessManagementBody>(),
				body
				)
		} catch (e: Exception) {
			JPLog.logException(crashlytics, "AccessManagement", e, "")
			return null
		}

		return try {
			val bdy = json.toRequestBody(JSON)
			bdy
		} catch (e: Exception) {
			JPLog.logException(crashlytics, "AccessManagement", e, "")
			null
		}
	}
	
	/**
	 * Holds the watch user session id, written after a successful refresh and read by
	 * deleteUserSession.
	 */
	private fun loadPreferences():
		SharedPreferences =
		neededApplicationFunctions.getApplicationContext()
		.getSharedPreferences("auth_browser", Context.MODE_PRIVATE)
	
	/**
	 * With hasChanged true and a response whose rights are all true, the emitted copy has the
	 * top-level flag and all five UserAccess flags false but the same userSession and userInfo;
	 * with a null amData those two are null too. Since loading defaults to false, calls without it
	 * end a loading phase.
	 */
	private fun informTheApp(
		amData: AccessManagementResponse?,
		hasChanged: Boolean,
		loading: Boolean = false
		) {

		// on a change all access rights are dropped, session and user info are kept
		val newAmData =
			if (hasChanged) AccessManagementResponse(
				false,
				UserAccess(
					false, false, false,
					false, false,
					amData?.userAccess?.userSession
					),
				amData?.userInfo
				)
			else amData

		// Emits in a separately launched coroutine, so the caller does not wait for the value to
		// be set.
		CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
			accessState
				.emit(
					AccessManagementResponseState(
						newAmData,
						loading
						)
					)
		}
	}

	/**
	 * Suspends until the launched job ends, but the DELETE is only enqueued there, so its result
	 * arrives later on an OkHttp callback thread.
	 */
	suspend fun deleteUserSession(): Unit = coroutineScope {
		launch(Dispatchers.IO) {
			val sessionId: String? =
				OpenIdConnectAuthManagerCommon.getWatchUserSessionId(loadPreferences())
			
			// Without a stored session id there is nothing to delete.
			if (null == sessionId) return@launch
			
			// A missing ID token also ends the call silently; no request is made.
			val idToken: String = neededApplicationFunctions.getFirebaseIdToken() ?: return@launch
			val installInfo = neededApplicationFunctions.getAppInfo()
			
			val crashlytics = Firebase.crashlytics
			
			// Errors while parsing the URL or building the request are logged and no request is
			// sent.
			val request: Request = try {
				val url = userSessionUrl(sessionId)
					.toHttpUrl()
					.newBuilder()
					.addQueryParameter("siteName", config.siteName)
					.build()
				
				Request.Builder()
					.url(url)
					.addHeader("apiVersion", config.bffApiVersion)
					.addRequestHeaderIfValid("firebaseIdToken", idToken)
					.addRequestHeaderIfValid("App-OS", installInfo.os)
					.addRequestHeaderIfValid("App-Version", installInfo.version)
					.addRequestHeaderIfValid(
						"App-Build-Number",
						installInfo.buildNumber
						)
					.delete()
					.build()
			} catch (e: Exception) {
				JPLog.logException(Firebase.crashlytics, "AccessManagement", e)
				return@launch
			}
			
			// The outcome does not affect state: failures are only logged and responses are just
			// closed.
			DohOkHttpClient.getInstance().newCall(request)
				.enqueue(object : Callback {
					override fun onFailure(call: Call, e: IOException) {
						JPLog.logException(crashlytics, "AccessManagement", e)
					}

					override fun onResponse(
						call: Call,
						response: Response
						) {
						response.body?.let { body ->
							body.closeQuietly()
						}
						response.closeQuietly()
					}
				})
			
		}
	}
	
	/**
	 * addPathSegment encodes the id as one path segment, so characters such as "/" cannot add
	 * extra segments.
	 */
	private fun userSessionUrl(userSessionId: String) =
		bffUrlBuilder(host).addPathSegments("accessManagement/userSession").addPathSegment(userSessionId).build().toString()
	
	/**
	 * Read-only view of accessState.
	 */
	fun accessStateFlow():
		StateFlow<AccessManagementResponseState> =
		accessState
	
	/**
	 * coroutineScope waits for the launched child, so the returned Job has finished when this
	 * returns. The HTTP exchange runs in the application scope and may still be in progress.
	 */
	suspend fun refreshAccessData(
		tokens: Tokens,
		hasChanged: Boolean
		): Job =
		coroutineScope {
			launch(Dispatchers.IO) {
				// Signals loading before any work, so observers see loading even if the request is
				// never sent. With hasChanged the emitted copy has all rights false; otherwise the
				// current response is kept.
				informTheApp(accessState.value.accessManagementResponse, hasChanged, true)
				
				val crashlytics = Firebase.crashlytics
				
				// When the body cannot be built, the loading state is replaced by the current
				// response with loading false.
				val body: RequestBody =
					fetchAccessData(tokens) ?: run {
						informTheApp(accessState.value.accessManagementResponse, hasChanged)
						return@launch
					}
				val installInfo = neededApplicationFunctions.getAppInfo()
				// A missing ID token ends the refresh the same way as a missing body.
				val token = neededApplicationFunctions.getFirebaseIdToken() ?: run {
					informTheApp(accessState.value.accessManagementResponse, hasChanged)
					return@launch
				}
				
				val request = try {
					val uri =
						urlAccessData
							.toHttpUrl()
							.newBuilder()
							.addQueryParameter("siteName", config.siteName)
							.build()
					
					Request.Builder()
						.url(uri)
						.addHeader("apiVersion", config.bffApiVersion)
						.addRequestHeaderIfValid("firebaseIdToken", token)
						.addRequestHeaderIfValid("App-OS", installInfo.os)
						.addRequestHeaderIfValid(
							"App-Version",
							installInfo.version
							)
						.addRequestHeaderIfValid(
							"App-Build-Number",
							installInfo.buildNumber
							)
						.post(body)
						.build()
				} catch (e: Exception) {
					JPLog.logException(crashlytics, "AccessManagement", e)
					
					return@launch
				}
				
				// Launched in the application-provided scope so the call is not tied to
				// refreshAccessData's coroutineScope.
				neededApplicationFunctions.getCoroutineScope().launch(Dispatchers.IO) {
					DohOkHttpClient.getInstance().newCall(request)
						.enqueue(object : Callback {
							// A network failure re-emits the current response, with rights cleared
							// if hasChanged, and loading false.
							override fun onFailure(call: Call, e: IOException) {
								JPLog.logException(crashlytics, "AccessManagement", e)
								
								neededApplicationFunctions.getCoroutineScope().launch(Dispatchers.Main) {
									informTheApp(
										accessState.value.accessManagementResponse,
										hasChanged
										)
								}
							}
							
							@Suppress("BlockingMethodInNonBlockingContext")
							override fun onResponse(
								call: Call,
								response: Response
								) {
								// Only 200 counts as success. Any other code is logged with the
								// response message and the current state is re-emitted.
								if (response.code == 200) {
									try {
										
										// A null or blank body leaves decoded null and leads to
										// the same fallback emission as a failed decode.
										val json = response.body?.string()
										
										// Decoding uses the inner provider of a wrapper, as
										// fetchAccessData does. It must be a
										// CacheProviderWithClient or an IllegalArgumentException
										// is thrown.
										val mgr: Json = when (authClient) {
											is CacheProviderWithClient -> authClient.json
											is CacheProviderWrapper -> {
												if (authClient.inner !is CacheProviderWithClient) throw IllegalArgumentException()
												(authClient.inner as CacheProviderWithClient).json
											}

											else -> throw IllegalArgumentException()
										}
										
										val decoded =
											if (json.isNullOrBlank()) {
												null
											} else {
												try {
													mgr.decodeFromString(
														mgr.serializersModule.serializer<AccessManagementResponse>(),
														json
														)
												} catch (e: Exception) {
													// Records the request URL next to the decode
													// exception to help diagnose bad payloads.
													crashlytics?.setCustomKey(
														"url",
														request.url.toString()
														)
													JPLog.logException(
														crashlytics,
														"AccessManagement",
														e,
														""
														)
													null
												}
											}
										
										// On success, hasChanged is ignored: the decoded response
										// is emitted as received, with loading false.
										if (decoded is AccessManagementResponse) {
											// store the session id in the preferences
											decoded.userAccess?.userSession?.userSessionId?.let {
												// Only a non-null session id is stored, so an
												// earlier stored id is kept when the reply has none.
												OpenIdConnectAuthManagerCommon.setWatchUserSessionId(
													loadPreferences(),
													it
													)
											}
											
											informTheApp(
												decoded,
												false
												)
										} else {
											neededApplicationFunctions.getCoroutineScope().launch(Dispatchers.Main) {
												informTheApp(
													accessState.value.accessManagementResponse,
													hasChanged
													)
											}
										}

									} catch (e: Exception) {
										// Catches exceptions from reading the body, choosing the
										// Json, storing the session id or emitting, including the
										// IllegalArgumentException from an unsupported serializer.
										JPLog.logException(
											crashlytics,
											"AccessManagement",
											e
											)
										return
									}
								} else {
									JPLog.logException(
										crashlytics,
										"AccessManagement",
										Exception("Unexpected return code: ${response.code}"),
										response.message
										)
									
									neededApplicationFunctions.getCoroutineScope().launch(Dispatchers.Main) {
										informTheApp(
											accessState.value.accessManagementResponse,
											hasChanged
											)
									}
								}
								
								// Both the body and the response are closed after either branch.
								response.body?.let { body ->
									body.closeQuietly()
								}
								response.closeQuietly()
							}
						})
				}
			}
		}
}
