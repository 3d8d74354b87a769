/*
 * Returns true while no service pages are held in memory yet.
 */
package app.network.bff

internal fun FirestoreRepository.getServicePageIsEmptyCheck(): Boolean = servicePages.isEmpty()
