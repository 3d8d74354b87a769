// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.controller

import android.content.Context
import android.util.Base64
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import java.io.IOException
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

class TrackerController(private val context: Context, val namespace: String, val network: NetworkConfiguration) {
    var base64encoding = true
    var applicationContext = false
    var devicePlatform = DevicePlatform.Mobile
    var appId = ""

    /**
     * Sends the event to the collector: a GET to the endpoint's /i (https unless the endpoint names
     * its scheme) with the event's fields, the tracker's and the entities (contexts) as query
     * parameters, through the OkHttp client of the network configuration. The app configures GET.
     */
    fun track(event: AbstractEvent) {
        val endpoint = network.endpoint.let { if ("://" in it) it else "https://$it" }
        val url = endpoint.trimEnd('/').plus("/i").toHttpUrl().newBuilder()
        val fields = event.fields + mapOf(
            "eid" to UUID.randomUUID().toString(),
            "dtm" to System.currentTimeMillis().toString(),
            "p" to "mob",
            "tna" to namespace,
            "aid" to appId,
        )
        fields.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value) }
        event.data?.let { url.addJson("ue_pr", "ue_px", SelfDescribingJson(UNSTRUCT_EVENT_SCHEMA, it.toJson()).toJson()) }
        val entities = event.contexts.map { it.toJson() } + if (applicationContext) listOf(applicationEntity) else emptyList()
        if (entities.isNotEmpty()) url.addJson("co", "cx", JSONObject().put("schema", CONTEXTS_SCHEMA).put("data", JSONArray(entities)))
        (network.okHttpClient ?: OkHttpClient()).newCall(Request.Builder().url(url.build()).get().build()).enqueue(object : Callback {
            // A failed send is lost; the Snowplow tracker stores unsent events and retries them.
            override fun onFailure(call: Call, e: IOException) = Unit
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    private fun okhttp3.HttpUrl.Builder.addJson(plainName: String, base64Name: String, json: JSONObject) {
        if (base64encoding) addQueryParameter(base64Name, Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING))
        else addQueryParameter(plainName, json.toString())
    }

    /** The application entity, read once from the package manager. */
    private val applicationEntity: JSONObject by lazy {
        @Suppress("DEPRECATION")
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        SelfDescribingJson(APPLICATION_SCHEMA, mapOf("version" to info.versionName.orEmpty(), "build" to info.versionCode.toString())).toJson()
    }

    private companion object {
        const val UNSTRUCT_EVENT_SCHEMA = "iglu:com.snowplowanalytics.snowplow/unstruct_event/jsonschema/1-0-0"
        const val CONTEXTS_SCHEMA = "iglu:com.snowplowanalytics.snowplow/contexts/jsonschema/1-0-1"
        const val APPLICATION_SCHEMA = "iglu:com.snowplowanalytics.mobile/application/jsonschema/1-0-0"
    }
}
