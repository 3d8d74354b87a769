/*
 * Assembles a complete ConsentView by delegating to two builders and adding a label block.
 * SettingsUiFactory produces the ui state, and ConsentLayerBuilder produces the settings model.
 * Both receive the same settings, customization and opt-out flag, so the two layer sets start from
 * identical inputs. Each call creates fresh builders, and no state is kept between calls.
 */
package consent.ui

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import localization.ConsentLabels
import model.ConsentView
import model.LabelBlock
import model.ConsentTexts
import model.ServiceProps
import model.UiCustomization

class ConsentViewFactory(
    private val settings: UsercentricsSettings,
    private val customization: UiCustomization,
    private val labels: ConsentLabels,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ServiceProps>,
    private val optOutToggleInitialValue: Boolean,
    private val translations: LegalBasisLocalization
) {

    fun buildConsentView(): ConsentView =
        ConsentView(
            customization = customization,
            labels = buildLabelBlock(),
            uiState = SettingsUiFactory(
                settings = settings,
                customization = customization,
                optOutToggleInitialValue = optOutToggleInitialValue
            ).buildUiState(),
            settings = ConsentLayerBuilder(
                settings = settings,
                customization = customization,
                controllerId = controllerId,
                categories = categories,
                services = services,
                optOutToggleInitialValue = optOutToggleInitialValue,
                translations = translations
            ).buildSettingsModel()
        )

    /**
     * Passes the label texts and actions through unchanged and adds ccpa.b() and ccpa.c() as the
     * yes and no texts; extraLabels is always null, and a null settings.e() throws.
     */
    fun buildLabelBlock(): LabelBlock {
        val lt = labels.texts
        val la = labels.actions
        val ccpa = settings.e()!!
        val consentTexts = ConsentTexts(
            consentMessage = lt.consentMessage, consent = lt.consent,
            ccpaYesText = ccpa.b(), ccpaNoText = ccpa.c()
        )
        return LabelBlock(labelTexts = lt, labelActions = la, consentTexts = consentTexts, extraLabels = null)
    }
}
