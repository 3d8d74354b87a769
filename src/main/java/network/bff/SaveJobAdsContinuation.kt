/*
 * Stores job ads through BffService's saveJobAds extension, with a database that may be null.
 */
package network.bff

import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase

internal suspend fun saveJobAdsContinuation(database: JPRoomDatabase?, jobAds: List<JobAd>) {
    BffService.run { jobAds.saveJobAds(database) }
}
