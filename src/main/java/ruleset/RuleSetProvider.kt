/*
 * Looks up the rule set and location for a controller id, or returns null.
 */
package ruleset

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.ruleset.data.RuleSet

interface RuleSetProvider {
	fun getRuleSetWithLocation(controllerId: String): Pair<RuleSet, UsercentricsLocation>?
}
