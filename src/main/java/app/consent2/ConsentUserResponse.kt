/*
 * Holds the action taken, the resulting service consents and the controller id; toString uses its
 * own fixed label.
 */
package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent

data class ConsentUserResponse(
    val userInteraction: ConsentAction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
) {
    override fun toString(): String =
        "UsercentricsConsentUserResponse(userInteraction=$userInteraction, consents=$consents, controllerId=$controllerId)"
}
