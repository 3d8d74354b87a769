/*
 * Turns instance and readiness state into Success or Failure. It checks a readiness exception
 * first, then a missing instance, then readiness that is missing or did not succeed.
 */
package app.consent2

import com.usercentrics.sdk.errors.NotInitializedException
import com.usercentrics.sdk.errors.NotReadyException

internal sealed class InitResult {
    class Success(val value: ConsentService) : InitResult()
    class Failure(val cause: Throwable) : InitResult()

    companion object {
        fun create(instanceState: ConsentService?, isReadyState: kotlin.Result<Unit>?): InitResult = when {
            (isReadyState?.exceptionOrNull()) != null -> Failure(isReadyState.exceptionOrNull()!!)
            instanceState == null -> Failure(NotInitializedException())
            // For example, a present instance with null readiness state yields NotReadyException.
            isReadyState?.isSuccess != true -> Failure(NotReadyException())
            else -> Success(instanceState)
        }
    }
}
