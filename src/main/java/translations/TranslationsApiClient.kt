/*
 * Loads a language's translations file with a GET through the rest client, forwarding the caller's
 * headers. The URL is built from the resolver's V1 translations endpoint.
 */
package translations

import network.NetworkResolver
import rest.RestClient
import rest.RestResponse

public class TranslationsApiClient(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver,
) : TranslationsApi {
    override fun loadTranslations(
        language: String,
        headers: Map<String, String>,
    ): RestResponse {
        val url = buildTranslationsUrl(language)
        return restClient.get(url, headers)
    }

    /**
     * With endpoint E and language "da", the URL is E/translations/translations-da.json.
     */
    public fun buildTranslationsUrl(language: String): String = "${networkResolver.getV1TranslationsEndpoint()}/translations/translations-$language.json"
}
