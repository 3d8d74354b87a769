/*
 * Suspending lookup from an id to a SessionGeoRule; may throw UsercentricsException.
 */
package app.geo

import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.v2.ruleset.data.SessionGeoRule

interface GeoRuleResolver {
    @Throws(UsercentricsException::class)
    suspend fun getSessionGeoRule(id: String): SessionGeoRule
}
