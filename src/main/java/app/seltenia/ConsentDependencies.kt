/*
 * Global holder for the logger, service fetcher, analytics manager and image loader.
 * setDependencies installs the first three, and reset clears them and rebuilds a fresh lazy image
 * loader.
 */
package app.seltenia

import analytics.AnalyticsManager
import imageloading.ImageLoader
import imageloading.UrlImageLoader
import logging.LogHub
import services.ServiceFetcher

object ConsentDependencies {
    /**
     * Reading never yields null: an unset field falls back to a new no-op instance on each access.
     */
    var logger: LogHub? = null
        get() = field ?: NoOpLogger()

    var cookieInformationService: ServiceFetcher? = null
        get() = field ?: NoOpCookieInformationService()

    var analyticsManager: AnalyticsManager? = null
        get() = field ?: NoOpAnalyticsManager()

    var lazyDependency: Lazy<ImageLoader> = lazy { UrlImageLoader() }

    fun setDependencies(
        logger: LogHub,
        cookieInformationService: ServiceFetcher,
        analyticsManager: AnalyticsManager,
    ) {
        this.logger = logger
        this.cookieInformationService = cookieInformationService
        this.analyticsManager = analyticsManager
    }

    fun reset() {
        logger = null
        cookieInformationService = null
        lazyDependency = lazy { UrlImageLoader() }
        analyticsManager = null
    }
}
