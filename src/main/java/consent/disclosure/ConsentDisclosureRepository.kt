/*
 * Fetches a consent disclosure from the given URL through CookieInformationApi, then decodes the
 * response body into a ConsentDisclosureObject.
 */
package consent.disclosure

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import cookieinfo.CookieInformationApi
import jsonparsing.JsonProvider
import jsonparsing.defaultJson
import kotlinx.serialization.decodeFromString

public class ConsentDisclosureRepository(
    private val cookieInformationApi: CookieInformationApi,
    private val json: JsonProvider,
) : ConsentDisclosureSource {
    override fun fetchConsentDisclosure(cookieInfoURL: String): ConsentDisclosureObject {
        val stringBody =
            cookieInformationApi.fetchDisclosure(cookieInfoURL).body
        // If the body does not match ConsentDisclosureObject, decodeFromString throws a
        // SerializationException, which reaches the caller.
        return defaultJson.decodeFromString<ConsentDisclosureObject>(stringBody)
    }
}
