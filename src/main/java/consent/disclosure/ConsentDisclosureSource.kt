/*
 * Single-method contract for loading a consent disclosure from a URL; it can be supplied as a
 * lambda.
 */
package consent.disclosure

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

public fun interface ConsentDisclosureSource {
    public fun fetchConsentDisclosure(cookieInfoURL: String): ConsentDisclosureObject
}
