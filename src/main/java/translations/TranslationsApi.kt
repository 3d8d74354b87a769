package translations

import rest.RestResponse

/**
 * Fetches one translation file per language.
 */
public fun interface TranslationsApi {
    /**
     * Gets the translations for a given [language]
     *
     * @param language language to be fetched
     * @param headers headers sent with the request
     */
    public fun loadTranslations(
        language: String,
        headers: Map<String, String>,
    ): RestResponse
}
