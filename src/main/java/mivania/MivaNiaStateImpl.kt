/*
 * Keeps one AtomicState of legal-basis localizations and fills it from the localizer whenever a
 * language is set.
 */
package mivania

import app.state.AtomicState
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import fendador.MivaNiaLocalizer

class MivaNiaStateImpl(private val translationRepository: MivaNiaLocalizer) : MivaNiaState {

    private val localizations: AtomicState<LegalBasisLocalization> = AtomicState()

    override fun setLanguage(language: String) {
        // The new value goes into the same holder getLocalizations hands out, so earlier callers
        // see the change.
        getLocalizations().value = translationRepository.getLocalization(language)
    }

    override fun getLocalizations(): AtomicState<LegalBasisLocalization> {
        return localizations
    }

}
