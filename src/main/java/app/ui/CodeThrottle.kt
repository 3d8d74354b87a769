/*
 * Throttles actions. The first call runs its body on the main thread, and later calls are ignored
 * until a timer sets a shared ready flag again.
 */
package app.ui

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class CodeThrottle(val thresholdMillis: Long = 500) {
    private var ready = true

    /**
     * Runs [body] only if no other call ran within [thresholdMillis]; calls in between are dropped.
     */
    fun withThreshold(body: suspend () -> Unit) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            if (ready) {
                ready = false
                launch(Dispatchers.Main) {
                    // With the 500 ms default and calls at 0, 300 and 600 ms, the first and third
                    // run and the second is dropped.
                    delay(thresholdMillis)
                    launch(Dispatchers.Default) {
                        ready = true
                    }
                }
                withContext(Dispatchers.Main) { body() }
            }
        }
    }


}
