package app.auth

import kotlin.time.Duration.Companion.seconds

// Constants for timeouts
internal val timeout = 10.0.seconds
