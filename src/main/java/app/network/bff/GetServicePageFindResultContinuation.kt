/*
 * Finds the first held service page whose idString equals serviceId, or null.
 */
package app.network.bff

internal fun FirestoreRepository.getServicePageFindResult(serviceId: String) = servicePages.find {
    it.idString == serviceId
}
