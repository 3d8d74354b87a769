/*
 * Keeps one AppAuth AuthState in memory and mirrors it as JSON in private shared preferences under
 * a single key. The constructor loads the saved JSON and falls back to a fresh state. Changes made
 * to the object from getAuthState are only saved once persist is called, and reset replaces the
 * state with an empty one and saves it.
 */
package app.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import java.text.DateFormat
import java.util.Date
import net.openid.appauth.AuthState
import org.json.JSONObject

internal class AuthStateManager(applicationContext: Context) {

	/**
	 * Mode 0 is Context.MODE_PRIVATE.
	 */
	private val sharedPreferences: SharedPreferences =
		applicationContext.getSharedPreferences("authState", 0)

	private var authState: AuthState

	init {
		val stringData = sharedPreferences.getString("appAuthState", null)
		var jsonData: AuthState? = null

		if (stringData != null) {
			try {
				jsonData = AuthState.jsonDeserialize(stringData)
			} catch (e: Exception) {
				JPLog.d(Firebase.crashlytics, "AuthStateManager", e, "")
			}
		}

		authState = jsonData ?: AuthState()
	}

	fun reset() {
		authState = AuthState()
		persist()
	}

	fun persist() {
		var stringData: String? = null

		try {
			stringData = authState.jsonSerializeString()
		} catch (e: Exception) {
			JPLog.d(Firebase.crashlytics, "AuthStateManager", e, "")
		}

		sharedPreferences
			.edit()
			.putString("appAuthState", stringData)
			.apply()
	}

	fun getAuthState(): AuthState {
		return authState
	}

	fun describe(): String {
		val dateFormat = DateFormat.getDateTimeInstance()

		val needsTokenRefresh = authState.needsTokenRefresh

		val created = authState.accessTokenExpirationTime?.let { dateFormat.format(Date(it)) }

		return JSONObject()
			.putOpt("isAuthorized", authState.isAuthorized)
			.putOpt("accessToken", authState.accessToken)
			.putOpt("accessTokenExpirationTime", authState.accessTokenExpirationTime)
			.putOpt("accessTokenExpirationTime_readable", created)
			.putOpt("refreshToken", authState.refreshToken)
			.putOpt("needsTokenRefresh", needsTokenRefresh)
			.toString(2).replace("\\/", "/")
	}

	/**
	 * Returns the status of whether the auth state is authorized.
	 *
	 * @return: The status of the auth state.
	 */
	fun isAuthorized(): Boolean {
		return authState.isAuthorized
	}
}
