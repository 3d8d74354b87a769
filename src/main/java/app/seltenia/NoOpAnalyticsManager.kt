/*
 * Analytics manager that ignores every tracked event; ConsentDependencies returns it when none is
 * set.
 */
package app.seltenia

import analytics.AnalyticsManager
import app.consent2.ResultData

internal class NoOpAnalyticsManager : AnalyticsManager {
    override fun trackEvent(event: ResultData) {
        // do nothing
    }
}
