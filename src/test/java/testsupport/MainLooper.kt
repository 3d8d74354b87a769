package testsupport

import android.os.Looper
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * Runs [block] on a worker thread while the test thread keeps the main looper turning, so code
 * that hops to the main thread (as the app's code does) can finish.
 */
fun <T> awaitOffMain(timeoutMillis: Long = 20_000, block: suspend () -> T): T {
    val result = CompletableFuture<T>()
    Thread {
        try {
            result.complete(runBlocking { block() })
        } catch (e: Throwable) {
            // Failures in block, assertions included, come out of get wrapped in
            // ExecutionException.
            result.completeExceptionally(e)
        }
    }.start()
    // On timeout the worker thread keeps running.
    idleMainUntil(timeoutMillis) { result.isDone }
    return result.get()
}

/** Turns the main looper until [done] holds, or fails after [timeoutMillis]. */
fun idleMainUntil(timeoutMillis: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(5)
    }
}
