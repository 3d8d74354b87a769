package network.bff

import app.cache.JobAdsEntity
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

@OptIn(ExperimentalJPNetworkAPI::class) internal fun insertJobAdsRoomInnerCoroutine(
    jobAds: List<JobAd>?,
    roomDatabase: JPRoomDatabase?
) {
    // The outer catch covers JSON serialization failures; the inner one covers the DAO insert,
    // each logged separately.
    try {
        // A null list stores nothing; an empty list is still serialized and inserted.
        jobAds?.toJson()?.let { jobAdsJson ->
            roomDatabase?.let {
                try {
                    it.jobAdsDao().insert(JobAdsEntity(jobAdsJson))
                } catch (e: Exception) {
                    JPLog.logException(
                        BFFService.instance.crashlytics,
                        BFFService.tag,
                        e
                    )
                }
            }
        }
    } catch (e: Exception) {
        JPLog.logException(BFFService.instance.crashlytics, BFFService.tag, e, "")
    }
}
