/*
 * Exposes language selection and the shared atomic holder of legal-basis localizations.
 */
package mivania

import app.state.AtomicState
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

interface MivaNiaState {
    fun setLanguage(language: String)
    fun getLocalizations(): AtomicState<LegalBasisLocalization>
}
