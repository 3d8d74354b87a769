// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    fun createTracker(context: Context, namespace: String, network: NetworkConfiguration): TrackerController =
        TrackerController(context.applicationContext, namespace, network)
}
