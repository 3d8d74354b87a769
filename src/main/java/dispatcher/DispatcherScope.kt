/*
 * Starts blocks with async in the given scope and hands them back as DeferredResult values.
 */
package dispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

public class DispatcherScope(
    public val asyncScope: CoroutineScope
) {

    public fun <T> async(block: suspend () -> T): DeferredResult<T> {
        // The block starts right away, and it runs under asyncScope's job.
        val def = asyncScope.async { block() }
        return DeferredResult(def)
    }
}
