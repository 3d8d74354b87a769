/*
 * Contract for saving consent data, with a separate flush step.
 */
package consent.api

import com.usercentrics.sdk.v2.consent.data.SaveConsentsData

interface ConsentSaver {

    fun saveConsents(consents: SaveConsentsData)

    fun flush()
}
