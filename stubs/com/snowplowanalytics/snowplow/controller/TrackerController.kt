// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version. Events are built as the app builds them and sent nowhere.
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.tracker.DevicePlatform

class TrackerController(val namespace: String, val network: NetworkConfiguration) {
    var base64encoding = true
    var applicationContext = false
    var devicePlatform = DevicePlatform.Mobile
    var appId = ""

    /** Accepts the event; the stand-in has no collector to send it to. */
    fun track(event: AbstractEvent) {}
}
