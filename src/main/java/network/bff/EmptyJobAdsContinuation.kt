/*
 * Supplies a suspending fallback that yields no job ads, returning null.
 */
package network.bff

import dk.jp.android.entities.jobAds.JobAd

internal suspend fun emptyJobAdsContinuation(): List<JobAd>? {
    return null
}
