// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import okhttp3.OkHttpClient

class NetworkConfiguration(val endpoint: String, val method: HttpMethod = HttpMethod.POST) {
    var okHttpClient: OkHttpClient? = null
}
