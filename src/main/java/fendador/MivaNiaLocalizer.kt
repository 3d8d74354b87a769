/*
 * Declares a lookup that returns legal-basis localization for a language string.
 */
package fendador

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

interface MivaNiaLocalizer {

  fun getLocalization(language: String): LegalBasisLocalization
}
