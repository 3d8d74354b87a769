/*
 * Builds the UiState from settings: a first layer, a second layer and an empty saved-services
 * list. It uses only the settings, the customization and the opt-out flag, with no categories or
 * services. buildUiState calls buildFirstLayer and then buildSecondLayer, and each of them throws
 * if settings.e() is null.
 */
package consent.ui

import app.layout.ButtonLayouts
import app.layout.PoweredByBuilder
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.config.HorizontalAlignment
import model.ButtonAction
import model.ButtonModel
import model.FirstLayerModel
import model.PoweredByOptions
import model.SecondLayerModel
import model.TextModel
import model.UiCustomization
import model.UiState

class SettingsUiFactory(
    private val settings: UsercentricsSettings,
    private val customization: UiCustomization,
    private val optOutToggleInitialValue: Boolean
) {

    fun buildUiState(): UiState =
        UiState(
            firstLayer = buildFirstLayer(),
            secondLayer = buildSecondLayer(),
            savedServices = emptyList()
        )

    fun buildFirstLayer(): FirstLayerModel {
        val ccpa = settings.e()!!

        // The description is shown only when ccpa.e() is true; otherwise it is null.
        val description = if (ccpa.e()) ccpa.d() else null
        // A null ccpa.a() falls back to an empty string, so initialText is never null.
        val initialText = ccpa.a() ?: ""
        val rowTexts = ccpa.f()
        // Falls back to LEFT when either settings.j() or its c() returns null.
        val position = settings.j()?.c() ?: defaultPosition
        val textColor = settings.g()?.e()

        // No legal links, processor links or powered-by text are set in this layer.
        return FirstLayerModel(
            rowTexts = rowTexts,
            description = description,
            initialText = initialText,
            layout = emptyList(),
            position = position,
            textColor = textColor,
            processorLinks = null,
            poweredByText = null
        )
    }

    fun buildSecondLayer(): SecondLayerModel {
        val ccpa = settings.e()!!

        // The header is null when ccpa.j() is true; otherwise it is built from ccpa.h().
        val description = if (ccpa.j()) null
            else TextModel(
                text = ccpa.h()
            )

        val poweredByOpts = PoweredByOptions(
            show = settings.i()
        )

        val okButton = ButtonModel(
            text = ccpa.c(),
            action = ButtonAction.OK,
            style = customization.buttonStyles.ok
        )

        // The second button uses ccpa.b() as its text and triggers MANAGE_SETTINGS, styled by
        // customization.buttonStyles.manageSettings.
        val manage = ButtonModel(
            text = ccpa.b(),
            action = ButtonAction.MANAGE_SETTINGS,
            style = customization.buttonStyles.manageSettings
        )

        // ButtonLayouts splits the OK and manage buttons into the primary and secondary layouts
        // that are read below.
        val buttons = ButtonLayouts(
            okButton = okButton,
            manageSettings = manage
        )
        return SecondLayerModel(
            poweredByText = PoweredByBuilder.buildPoweredByText(poweredByOpts),
            header = description,
            optOut = optOutToggleInitialValue,
            primaryButtons = buttons.primaryLayout,
            secondaryButtons = buttons.secondaryLayout
        )
    }

    companion object {
        /**
         * The fallback used in buildFirstLayer when the settings give no position.
         */
        private val defaultPosition = HorizontalAlignment.LEFT
    }
}
