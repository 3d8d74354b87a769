/*
 * Contract for fetching service details for consent templates, in a language, with headers.
 */
package app.network2

import consent.config.BasicConsentTemplate
import http.ApiResponse

interface ServicesApi {
    fun fetchServices(language: String, services: List<BasicConsentTemplate>, headers: Map<String, String>): ApiResponse
}
