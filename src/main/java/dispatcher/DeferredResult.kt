/*
 * Wraps a coroutine Deferred; await suspends until completion and rethrows its failure.
 */
package dispatcher

import kotlinx.coroutines.Deferred

public class DeferredResult<T>(
    public val job: Deferred<T>
) {

    public suspend fun await(): T = job.await()
}
