// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import java.util.UUID

class ScreenView(val name: String, val screenId: UUID? = null) : AbstractEvent() {
    override val fields = mapOf("e" to "ue")

    override val data = SelfDescribingJson(
        "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0",
        mapOf("name" to name, "id" to (screenId ?: UUID.randomUUID()).toString()),
    )
}
