/*
 * Encodes the job ad list to cached JSON and stores it as one entity through the job ads DAO's
 * setZone call. A null list, a null encoding or a null database writes nothing.
 */
package network.bff

import app.cache.JobAdsEntity
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class) internal fun insertJobAdsRoomInnerCoroutine(
    jobAds: List<JobAd>?,
    roomDatabase: JPRoomDatabase?
) {
    // The outer catch covers encoding failures and the inner one covers the database write.
    try {
        jobAds?.let { BffService.encodeToCache(it) }?.let { jobAdsJson ->
            roomDatabase?.let {
                try {
                    it.jobAdsDao().setZone(JobAdsEntity(jobAdsJson))
                } catch (e: Exception) {
                    JPLog.logException(
                        BffService.getCrashlytics(),
                        BffService.TAG,
                        e
                    )
                }
            }
        }
    } catch (e: Exception) {
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
    }
}
