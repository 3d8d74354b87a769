// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version. Events are built as the app builds them and sent nowhere.
package com.snowplowanalytics.snowplow.event

class Structured(val category: String, val action: String) : AbstractEvent() {
    private var label: String? = null
    private var property: String? = null
    private var value: Double? = null

    fun label(label: String?) = apply { this.label = label }
    fun property(property: String?) = apply { this.property = property }
    fun value(value: Double?) = apply { this.value = value }
}
