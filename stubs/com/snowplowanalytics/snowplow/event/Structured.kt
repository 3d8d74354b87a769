// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version (only 1.x). The tracker sends each event at once to the
// collector that the app configures, as the tracker protocol gives it (see TrackerController).
package com.snowplowanalytics.snowplow.event

class Structured(val category: String, val action: String) : AbstractEvent() {
    private var label: String? = null
    private var property: String? = null
    private var value: Double? = null

    fun label(label: String?) = apply { this.label = label }
    fun property(property: String?) = apply { this.property = property }
    fun value(value: Double?) = apply { this.value = value }

    override val fields: Map<String, String?>
        get() = mapOf("e" to "se", "se_ca" to category, "se_ac" to action, "se_la" to label, "se_pr" to property, "se_va" to value?.toString())
}
