// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

abstract class AbstractEvent {
    val contexts = mutableListOf<SelfDescribingJson>()

    fun contexts(contexts: List<SelfDescribingJson>): AbstractEvent = apply { this.contexts.addAll(contexts) }

    /** The event's type and fields, under the tracker protocol's parameter names. */
    internal abstract val fields: Map<String, String?>

    /** A self-describing event's own data (sent as ue_pr, or ue_px in base64). */
    internal open val data: SelfDescribingJson? = null
}
