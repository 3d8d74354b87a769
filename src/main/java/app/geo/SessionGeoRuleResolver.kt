/*
 * Builds a SessionGeoRule by fetching a rule set paired with a location for an id, swapping in the
 * location repository's value when c() holds on the fetched location. The resulting location is
 * then matched against the rule set's geo rules. A match supplies the rule id with the flag false;
 * otherwise both id and flag come from the rule set's a() value.
 */
package app.geo

import app.location.LocationRepository
import app.ruleset.RuleSetRepository
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.ruleset.data.GeoRule
import com.usercentrics.sdk.v2.ruleset.data.RuleSet
import com.usercentrics.sdk.v2.ruleset.data.SessionGeoRule

class SessionGeoRuleResolver(
    private val ruleSetRepository: RuleSetRepository,
    private val locationRepository: LocationRepository
): GeoRuleResolver {
    @Throws(UsercentricsException::class)
    override suspend fun getSessionGeoRule(id: String): SessionGeoRule {
        val ruleSetInfo = ruleSetRepository.fetchRuleSet(id)

        // The fetched location is used unless its c() is true; the fallback must itself have c()
        // false, or resolution stops with an exception.
        val currentLocation = ruleSetInfo.second.run {
            if (this.c()) {
                // Fall back to the location held by the location repository.
                val currentCachedLocation = locationRepository.getLocationData()?.a()

                if (currentCachedLocation != null && !currentCachedLocation.c()) {
                    currentCachedLocation
                } else {
                    throw UsercentricsException("Unable to find user current location.")
                }
            } else {
                this
            }
        }

        val matchedGeoRule = findMatchingRule(ruleSetInfo.first, currentLocation)

        val defaultRuleFlag: Boolean
        val geoRuleId: String
        // With no matching rule, the id and flag both come from ruleSet.a(); a matched rule
        // supplies only its b() id.
        if (matchedGeoRule == null) {
            defaultRuleFlag = ruleSetInfo.first.a().a()
            geoRuleId = ruleSetInfo.first.a().b()
        } else {
            defaultRuleFlag = false
            geoRuleId = matchedGeoRule.b()
        }

        // The returned location is the one matching used, including a fallback.
        return SessionGeoRule(geoRuleId, defaultRuleFlag, currentLocation)
    }

    /**
     * Returns null when neither pass finds a rule. A rule matching location.b() wins even if an
     * earlier rule would match location.a().
     */
    fun findMatchingRule(ruleSet: RuleSet, location: UsercentricsLocation): GeoRule? {
        // First, match the rules against the location's b() code
        val firstAttempt = ruleSet.b().firstOrNull {
            it.a().contains(location.b())
        }

        // then, if no matching rule is found, match against the location's a() code
        return firstAttempt ?: ruleSet.b().firstOrNull {
            it.a().contains(location.a())
        }
    }

}
