/*
 * Keeps the CCPA opt-out flag and the IAB agreement flag in atomic references and writes them
 * through CcpaRepository, using settings id 1 for every read and write. Call updateFromIab before
 * setOptOut: setOptOut stores whichever IAB flag was set last, or null if none was set.
 */
package ccpa

import com.usercentrics.ccpa.CCPAData
import ccpadata.CcpaRepository
import storage.ConsentStorage
import optout.OptOutPayload
import logging.LogHub
import java.util.concurrent.atomic.AtomicReference

internal class CcpaManager(
    private val storage: ConsentStorage,
    private val logger: LogHub
) {
    private val optedOut = AtomicReference<Boolean?>(null)
    private val iabAgreement = AtomicReference<Boolean?>(null)
    private val settingsId = 1

    private val ccpaRepository = CcpaRepository(
        storage.ccpaStorage(),
        { input -> logger.debug(input) }
    )

    /**
     * Stores whether an IAB agreement exists and reloads the opt-out state from the saved CCPA data.
     */
    fun updateFromIab(iabAgreementExists: Boolean?) {
        iabAgreement.set(iabAgreementExists)
        optedOut.set(getCcpaData().a())
    }

    fun setOptOut(isOptedOut: Boolean, isNoticeGiven: Boolean? = true) {
        optedOut.set(isOptedOut)
        when (isOptedOut) {
            true -> storage.saveOptOut(OptOutPayload().build())
            false -> storage.clearOptOut()
        }
        // Written last, after the in-memory flag and the opt-out payload. The literal 1 equals
        // settingsId, so getCcpaData reads back this record.
        ccpaRepository.saveCcpaData(
            1,
            CCPAData(
                settingsId,
                isNoticeGiven,
                isOptedOut,
                iabAgreement.get()
            )
        )
    }

    fun getCcpaData(): CCPAData {
        return ccpaRepository.getCcpaData(settingsId)
    }

    fun getConsentString() = ccpaRepository.getConsentString(settingsId)
}
