/*
 * Handles the Usercentrics ready callback. Once the SDK is ready, it reads the current service
 * consents on the Default dispatcher and resumes the waiting coroutine with that list.
 */
package app.consent4

import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.Usercentrics
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceConsentsReadyCallback(
	private val scope: CoroutineScope,
	private val continuation: Continuation<List<UsercentricsServiceConsent>>
) : (UsercentricsReadyStatus) -> Unit {

	override fun invoke(status: UsercentricsReadyStatus) {
		scope.launch(Dispatchers.Default) {
			// Runs only after the ready signal, when the instance can be used.
			val consents = Usercentrics.instance.getConsents()
			continuation.resume(consents)
		}
	}
}
