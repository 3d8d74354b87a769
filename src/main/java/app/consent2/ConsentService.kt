/*
 * Defines the contract a consent backend implements for the consent UI. Callers first call setup,
 * which hands back a UiReferenceHolder through onUiServiceReady, then await the suspend
 * initialize, whose outcome arrives through onSuccess or onFailure. After that, the query methods
 * return service consent lists filtered by layer, consent type, opt-out state or disabled state.
 * Further methods work out service lists from user decisions.
 */
package app.consent2

import android.content.Context
import app.seltenia.UiReferenceHolder
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.errors.UsercentricsException
import tcf.TcfDecisions
import ui.UiLayer
import models.ConsentType
import models.UiConfig

abstract class ConsentService {
    abstract fun setup(
        context: Context,
        uiConfig: UiConfig,
        onUiServiceReady: (UiReferenceHolder) -> Unit
    )

    /**
     * The result is reported only through the callbacks; offlineMode is passed to the
     * implementation unchanged.
     */
    abstract suspend fun initialize(
        offlineMode: Boolean,
        onSuccess: () -> Unit,
        onFailure: (UsercentricsException) -> Unit
    )

    abstract fun getAllServices(): List<UsercentricsServiceConsent>

    abstract fun getSettings(): SettingsData

    abstract fun getServicesByLayerAndType(
        fromLayer: UiLayer,
        consentType: ConsentType
    ): List<UsercentricsServiceConsent>

    abstract fun getServicesByType(consentType: ConsentType): List<UsercentricsServiceConsent>

    abstract fun getDisabledServicesByType(consentType: ConsentType): List<UsercentricsServiceConsent>

    abstract fun getDisabledServicesByLayer(
        fromLayer: UiLayer,
        consentType: ConsentType
    ): List<UsercentricsServiceConsent>

    abstract fun getServicesByOptOut(
        isOptedOut: Boolean,
        consentType: ConsentType
    ): List<UsercentricsServiceConsent>

    /**
     * onSettingsChanged carries no data, so any new state has to be read back through getSettings
     * or the service queries.
     */
    abstract fun updateSettingsId(
        settingsId: String,
        onSettingsChanged: () -> Unit,
        onError: (UsercentricsError) -> Unit
    )

    /**
     * Takes TCF decisions and per-service decisions together for one layer and consent type.
     */
    abstract fun getServicesWithTcfDecisions(
        tcfDecisions: TcfDecisions,
        fromLayer: UiLayer,
        serviceDecisions: List<UserDecision>,
        consentType: ConsentType
    ): List<UsercentricsServiceConsent>

    abstract fun getReadyStatus(): UsercentricsReadyStatus

    abstract fun applyConfiguration(resultData: ResultData)

    abstract fun getServicesAfterDecisions(
        decisions: List<UserDecision>,
        consentType: ConsentType
    ): List<UsercentricsServiceConsent>
}
