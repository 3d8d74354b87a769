// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk:usercentrics), which no registry here
// serves. Consent management is an outside service: this stand-in only lets the app's code run. It is
// ready once initialised, holds the services and categories configured for the app's settings id (its
// settings below) and the consents that the user gives in its banner (UsercentricsBanner) or that a
// test sets (none at first, so nothing counts as accepted), and asks to collect consent while no
// decision is stored.
package com.usercentrics.sdk

import android.content.Context
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService

object Usercentrics {
    @Volatile
    private var sdk: UsercentricsSDK? = null

    /** Only valid after initialize. */
    val instance: UsercentricsSDK
        get() = sdk ?: throw IllegalStateException("Usercentrics was not initialized")

    @Synchronized
    fun initialize(context: Context, options: UsercentricsOptions) {
        // Ignores context and settingsId; the Usercentrics SDK loads the services configured for
        // that id instead of a fixed list.
        if (sdk == null) sdk = UsercentricsSDK(options)
    }

    fun isReady(
        onSuccess: (UsercentricsReadyStatus) -> Unit,
        onFailure: (UsercentricsError) -> Unit,
    ) {
        val current = sdk
        if (current == null) {
            onFailure(UsercentricsError("Usercentrics was not initialized"))
        } else {
            val consents = current.getConsents()
            onSuccess(UsercentricsReadyStatus(shouldCollectConsent = consents.isEmpty(), consents = consents))
        }
    }
}

data class UsercentricsOptions(val settingsId: String = "")

data class UsercentricsReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UsercentricsServiceConsent>,
)

data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val dataProcessor: String = "",
    val version: String = "",
    val type: String? = null,
)

data class UsercentricsCMPData(
    val services: List<UsercentricsService>,
    val categories: List<UsercentricsCategory>,
)

data class TCFData(val tcString: String)

class UsercentricsSDK internal constructor(val options: UsercentricsOptions) {
    @Volatile
    private var consents: List<UsercentricsServiceConsent> = emptyList()

    /**
     * The services and categories configured for the settings id at the consent service: the
     * services whose template ids the app asks about, grouped as a publisher would group them.
     */
    @Volatile
    private var cmpData = UsercentricsCMPData(
        services = listOf(
            UsercentricsService("uNl9XGnZC", "statistics", "Google Analytics for Firebase"),
            UsercentricsService("2rhWushaj", "statistics", "Firebase Performance Monitoring"),
            UsercentricsService("1QS3Ube6c", "statistics", "Snowplow"),
            UsercentricsService("rycTeqVoOiZm", "marketing", "Gemius"),
        ),
        categories = listOf(
            UsercentricsCategory("statistics", "Statistics"),
            UsercentricsCategory("marketing", "Marketing"),
        ),
    )

    @Volatile
    private var tcString = ""

    fun getConsents(): List<UsercentricsServiceConsent> = consents

    fun getCMPData(): UsercentricsCMPData = cmpData

    fun getTCFData(callback: (TCFData) -> Unit) = callback(TCFData(tcString))

    /** Stores the user's decisions, as the banner does when the user answers (or a test sets them). */
    fun setConsents(consents: List<UsercentricsServiceConsent>, tcString: String = "") {
        // Kept in memory only; the Usercentrics SDK keeps decisions on the device across launches.
        this.consents = consents
        this.tcString = tcString
    }

    /** Replaces the configured services and categories; a test sets them. */
    fun setCMPData(cmpData: UsercentricsCMPData) {
        this.cmpData = cmpData
    }
}
