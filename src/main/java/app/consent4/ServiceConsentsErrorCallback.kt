/*
 * Handles Usercentrics errors. On the Main dispatcher it reports the error through the manager,
 * then resumes the waiting coroutine with an empty consent list, so the caller gets no consents
 * rather than an exception.
 */
package app.consent4

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceConsentsErrorCallback(
	private val scope: CoroutineScope,
	private val manager: UsercentricsConsentManagement,
	private val continuation: Continuation<List<UsercentricsServiceConsent>>,
) : (UsercentricsError) -> Unit {

	override fun invoke(error: UsercentricsError) {
		scope.launch(Dispatchers.Main) {
			manager.reportError(error)
			continuation.resume(emptyList())
		}
	}

}
