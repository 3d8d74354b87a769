package app.networking.config

import android.content.Context
import okhttp3.OkHttpClient

/**
 * The application context and the HTTP client that the app's network calls share.
 */
class NetworkingConfig(val context: Context, val client: OkHttpClient) {
    companion object {
        /**
         * Keeps the application context, so a config made here does not hold on to an activity.
         */
        fun create(context: Context, client: OkHttpClient) = NetworkingConfig(context.applicationContext, client)
    }
}
