// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.payload

import org.json.JSONObject

class SelfDescribingJson(val schema: String, val data: Any?) {
    internal fun toJson(): JSONObject = JSONObject().put("schema", schema).put("data", JSONObject.wrap(data))
}
