/*
 * Delivers a single success or failure outcome to blocks registered before or after it arrives.
 * The outcome side runs a block that is already stored and then records the error or a ready flag.
 * The registration side checks that record and runs the block at once, or stores it for later.
 * Each block runs as a new coroutine on mainDispatcher.
 */
package dispatcher

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public class DispatcherCallback(
    public val mainDispatcher: CoroutineDispatcher
) {
    public val failureBlock = AtomicReference<(suspend (Throwable) -> Unit)?>(null)

    public val successBlock = AtomicReference<(suspend () -> Unit)?>(null)

    public val pendingError = AtomicReference<Throwable?>(null)

    public val resultReady = AtomicReference<Boolean?>(null)

    public fun onResult(result: Result<Unit>) {
        // A failed result goes to onError and a successful one goes to onSuccessResult; only one
        // branch runs.
        result.exceptionOrNull()?.let { error -> onError(error) }
        if (result.isSuccess) onSuccessResult(Unit)
    }

    // Runs a registered failure block, and keeps the error for blocks registered later.
    public fun onError(error: Throwable) {
        failureBlock.get()?.let { failureBlock ->
            runFailureBlock(failureBlock, error)
        }
        pendingError.set(error)
    }

    // Runs a registered success block, and marks the result as ready for blocks registered later.
    public fun onSuccessResult(result: Unit) {
        successBlock.get()?.let { successBlock ->
            invokeSuccessBlock(successBlock)
        }
        resultReady.set(true)
    }

    public fun onFailure(block: suspend (Throwable) -> Unit): DispatcherCallback {
        // When an error is already recorded, the block runs immediately and is not stored.
        // Otherwise it replaces any earlier failure block.
        pendingError.get()?.let { error ->
            runFailureBlock(block, error)
        } ?: run {
            failureBlock.set(block)
        }
        return this
    }

    public fun onSuccess(block: suspend () -> Unit): DispatcherCallback {
        // A null or false ready flag stores the block and replaces any previous success block.
        if (resultReady.get() == true) {
            invokeSuccessBlock(block)
        } else {
            successBlock.set(block)
        }
        return this
    }

    public fun invokeSuccessBlock(block: suspend () -> Unit) {
        getScope().launch {
            block()
        }
    }

    public fun runFailureBlock(
        block: suspend (Throwable) -> Unit,
        throwable: Throwable
    ) {
        getScope().launch {
            block(throwable)
        }
    }

    /**
     * Each call creates a fresh scope with its own SupervisorJob, so launched blocks are
     * independent, and their jobs are not kept here.
     */
    public fun getScope(): CoroutineScope = CoroutineScope(SupervisorJob() + mainDispatcher)
}
