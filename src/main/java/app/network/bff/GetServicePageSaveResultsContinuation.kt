/*
 * Replaces the repository's held service pages with the given set.
 */
package app.network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage

internal fun FirestoreRepository.getServicePageSaveResults(servicePages: Set<ServicePage>) = let {
    it.servicePages = servicePages
}
