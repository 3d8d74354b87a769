/*
 * Converts a UI response into a ConsentUserResponse, mapping userInteraction through
 * toConsentAction and passing consents and controllerId through.
 */
package app.consent2

import com.usercentrics.sdk.ui.PredefinedUIResponse

internal fun PredefinedUIResponse.toConsentUserResponse(): ConsentUserResponse =
    ConsentUserResponse(
        toConsentAction(this.userInteraction),
        this.consents,
        this.controllerId,
    )
