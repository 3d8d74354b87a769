// Stand-in for the Snowplow Android tracker 4/5-style API (com.snowplowanalytics:snowplow-android-tracker),
// which no registry here serves in that version. Events are built as the app builds them and sent nowhere.
package com.snowplowanalytics.snowplow.event

import java.util.UUID

class ScreenView(val name: String, val screenId: UUID? = null) : AbstractEvent()
