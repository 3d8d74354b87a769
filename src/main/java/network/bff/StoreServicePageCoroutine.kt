/*
 * Saves a service page under the given id with BffService's saveServicePage extension.
 */
package network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage

class StoreServicePageCoroutine(private val serviceId: String) {
    suspend operator fun invoke(servicePage: ServicePage) {
        BffService.run { servicePage.saveServicePage(serviceId) }
    }
}
