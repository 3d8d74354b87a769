/*
 * Declares a top-level forty-second timeout as a kotlin.time Duration.
 */
package app.network.bff

import kotlin.time.DurationUnit
import kotlin.time.toDuration

val timeout = 40.toDuration(DurationUnit.SECONDS)
