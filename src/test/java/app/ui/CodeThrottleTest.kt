/*
 * Checks that CodeThrottle(800) runs a first block, drops a second one passed right after it, and
 * runs a third once time has moved on. The count is awaited rather than read, since a block may
 * run after the call returns.
 */
package app.ui

import android.os.Looper
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class CodeThrottleTest {

    @Test
    fun callsWithinTheThresholdAreDroppedAndTheNextOneAfterItRuns() {
        val throttle = CodeThrottle(800)
        val runs = AtomicInteger()
        throttle.withThreshold { runs.incrementAndGet() }
        idleMainUntil { runs.get() == 1 }
        throttle.withThreshold { runs.incrementAndGet() }
        // Even 300 ms of wall-clock time later the second block has not run, so it was dropped
        // rather than delayed.
        Thread.sleep(300)
        assertEquals(1, runs.get())

        // Both the looper's clock and the wall clock move on, so the threshold has passed
        // whichever clock the throttle reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        Thread.sleep(300)
        throttle.withThreshold { runs.incrementAndGet() }
        idleMainUntil { runs.get() == 2 }
    }
}
