/*
 * Returns the service page that BffService.loadServicePageFromRoom gives for the id, which may be
 * null.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage

class FetchServicePageCoroutine(private val serviceId: String) {
    suspend operator fun invoke(): ServicePage? {
        return BffService.loadServicePageFromRoom(serviceId)
    }
}
