/*
 * Builds the object graph behind the consent SDK from the supplied options and Android context,
 * exposing every dependency through Kotlin lazy properties so nothing is constructed until it is
 * first read. Reading one property pulls in its dependencies on demand: the session service, for
 * example, forces device storage, the session API, HTTP requests and finally the HTTP client with
 * its resolved timeout. One logger, JSON parser, cache storage, network strategy and dispatcher
 * handler are built per instance and handed to the services and repositories that take them.
 * initialize() forces the startup chain, and tearDown() disposes the lifecycle listener and can
 * wipe storage.
 */
package app.core

import android.content.Context
import analytics.AnalyticsService
import analytics.AnalyticsServiceImpl
import analyticsapi.AnalyticsApi
import analyticsfacade.AnalyticsFacade
import analyticsrepo.AnalyticsRepository
import billing.BillingService
import billing.BillingServiceImpl
import billingapi.BillingApi
import cache.CacheStorage
import cache.CacheStorageImpl
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.lifecycle.MainApplicationLifecycleListener
import config.LoggerLevel
import consent.ConsentManager
import controller.ConsentController
import controller.ConsentControllerImpl
import controlleractions.ConsentActions
import controlleractions.ConsentRestorer
import controlleractions.ConsentValidator
import coordinator.ApplicationCoordinator
import coordinator.ApplicationCoordinatorImpl
import dispatch.DispatcherHandler
import files.FileStorage
import files.FileStorageFactory
import frameworks.ConsentFrameworkManager
import geolocation.GeolocationService
import geolocation.GeolocationServiceImpl
import geolocationapi.LocationApi
import geolocationapi.RuleSetApi
import geolocationrepo.LocationRepository
import geolocationrepo.RuleSetRepository
import history.ConsentHistory
import http.HttpClient
import http.HttpRequests
import http.HttpRequestsImpl
import identifiers.normalizeId
import ids.IdGenerator
import ids.IdGeneratorImpl
import installation.InstallationIdProvider
import installation.InstallationIdProviderImpl
import json.JsonParser
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import languageapi.LanguageApi
import languagefacade.LanguageFacade
import languagefacade.LanguageFacadeImpl
import languagerepo.LanguageRepository
import languages.LanguageService
import languages.LanguageServiceImpl
import lifecycle.LifecycleHandler
import lifecycle.LifecycleListener
import consent.settings.SettingsLoader
import logging.DefaultLogWriter
import logging.Logger
import logging.LoggerImpl
import migration.CleanupMigration
import migration.JsonMigration
import migration.KeyMigration
import migration.TimestampMigration
import network.NetworkResolver
import network.NetworkResolverImpl
import network.SessionApi
import network.SessionApiImpl
import platform.PlatformInfo
import platform.currentTimestamp
import reporting.ReportingService
import reporting.ReportingServiceImpl
import reportingapi.ConsentReportApi
import reportingapi.InteractionReportApi
import reportingapi.SessionReportApi
import rules.RuleSetResolver
import session.SessionService
import session.SessionServiceImpl
import settings.ElapsedTimeLogger
import settings.SettingsFacade
import settings.SettingsFacadeImpl
import settingsapi.ServicesApi
import settingsapi.SettingsApi
import settingsrepo.ServicesRepository
import settingsrepo.SettingsRepository
import settingsservice.SettingsService
import settingsservice.SettingsServiceImpl
import storage.DeviceStorage
import storage.KeyValueStorage
import storage.KeyValueStorageFactory
import storage.LocalStorage
import storage.StorageHolder
import tcf.TcfFacade
import tcf.TcfFacadeImpl
import tcfdata.TcfDataStore
import tcfstore.TcfStorage
import time.SystemTimeProvider
import time.TimeProvider
import translations.TranslationsApi
import translationservice.TranslationsService
import translationservice.TranslationsServiceImpl
import translationsrepo.TranslationsRepository
import useragent.UserAgentDetails
import useragent.UserAgentProvider
import useragent.UserAgentProviderImpl
import vendors.VendorListService
import vendors.VendorListServiceImpl
import vendorsapi.VendorListApi
import vendorsrepo.VendorListRepository

/**
 * Properties are open so a subclass can swap any dependency. Every lazy initializer reads the
 * property itself, not a captured instance, so an override also changes what the dependents built
 * after it receive.
 */
internal open class MainApplication(
    options: UsercentricsOptions,
    context: Context
) : ApplicationComponent {
    /**
     * These three option values are copied once at construction; settingsId and ruleSetId feed
     * effectiveId(), and networkMode feeds the network resolver.
     */
    private val settingsId = options.settingsId
    private val ruleSetId = options.ruleSetId
    private val networkMode = options.networkMode

    /**
     * A single strategy instance is handed to every caching repository built below, so they all
     * share the same network policy object.
     */
    override val networkStrategy: Lazy<NetworkStrategy> = lazy { DefaultNetworkStrategy() }

    /**
     * Building the provider forces the id generator and the installation id provider, which in
     * turn opens the SDK key-value storage.
     */
    open val userAgentProvider: UserAgentProvider by lazy {
        val details = UserAgentDetails(idGenerator.value, PlatformInfo.current())
        UserAgentProviderImpl(context, details, installationIdProvider)
    }

    /**
     * Being lazy, the timeout is resolved, and any warning logged, only when the HTTP client is
     * first created. Example: options.timeoutMillis = 3000 gives 3000, while 0 or -5 both give
     * 10000.
     */
    private val timeoutMillis: Long by lazy { resolveTimeout(options.timeoutMillis) }

    private val keyValueStorageFactory: KeyValueStorageFactory by lazy { KeyValueStorageFactory(context) }

    open val httpClient: Lazy<HttpClient> = lazy { HttpClientFactory.create(timeoutMillis) }

    open val networkResolver: Lazy<NetworkResolver> = lazy { NetworkResolverImpl(networkMode) }

    /**
     * Every API object in this class issues its requests through this one instance, so it carries
     * the single HTTP client, user-agent provider and dispatcher pair.
     */
    open val httpRequests: HttpRequests by lazy {
        HttpRequestsImpl(httpClient.value, userAgentProvider, mainDispatcher, defaultDispatcher)
    }

    override val logger: Logger by lazy { createLogger(options.loggerLevel) }

    /**
     * The user agent string is read once when the session API is created; later changes in the
     * provider are not passed to this instance.
     */
    open val sessionApi: SessionApi by lazy {
        SessionApiImpl(httpRequests, networkResolver.value, userAgentProvider.provide().userAgent)
    }

    open val languageService: LanguageService by lazy {
        val api = LanguageApi(httpRequests, networkResolver.value)
        val repository = LanguageRepository(api, json, logger, cacheStorage.value, networkStrategy.value)
        LanguageServiceImpl(repository, deviceStorage.value, logger)
    }

    /**
     * Settings and services come from two separate API/repository pairs, but both use the shared
     * cache storage and network strategy.
     */
    override val settingsService: SettingsService by lazy {
        val settingsApi = SettingsApi(httpRequests, networkResolver.value)
        val settingsRepository = SettingsRepository(settingsApi, json, logger, cacheStorage.value, networkStrategy.value)
        val servicesApi = ServicesApi(logger, networkResolver.value, httpRequests)
        val servicesRepository = ServicesRepository(servicesApi, json, logger, cacheStorage.value, networkStrategy.value)
        SettingsServiceImpl(settingsRepository, servicesRepository)
    }

    /**
     * Analytics reuses the same geolocation service that the frameworks manager's rule set
     * resolver uses, and its repository takes no cache or network strategy.
     */
    open val analyticsService: AnalyticsService by lazy {
        val api = AnalyticsApi(httpRequests)
        val repository = AnalyticsRepository(api, json)
        AnalyticsServiceImpl(dispatcher, geolocationService, repository, settingsFacade.value)
    }

    override val translationsService: TranslationsService by lazy {
        val api = TranslationsApi(httpRequests, networkResolver.value)
        val repository = TranslationsRepository(api, json, logger, cacheStorage.value, networkStrategy.value)
        TranslationsServiceImpl(repository)
    }

    /**
     * Load timing is measured through ElapsedTimeLogger, which combines the time provider with the
     * shared logger.
     */
    open val settingsLoader: SettingsLoader by lazy {
        SettingsLoader(settingsService, translationsService, ElapsedTimeLogger(timeProvider, logger), dispatcher)
    }

    open val reportingService: Lazy<ReportingService> = lazy {
        val consentReportApi = ConsentReportApi(httpRequests, networkResolver.value, json)
        val interactionReportApi = InteractionReportApi(httpRequests, networkResolver.value, json)
        val sessionReportApi = SessionReportApi(httpRequests, networkResolver.value, json, userAgentProvider)
        ReportingServiceImpl(logger, consentReportApi, interactionReportApi, sessionReportApi, deviceStorage.value)
    }

    /**
     * Actions, validator and restorer are created fresh inside this initializer and are owned only
     * by the controller, while device storage, facades, the frameworks manager and the coordinator
     * are the shared instances.
     */
    override val consentController: Lazy<ConsentController> = lazy {
        val consentActions = ConsentActions(logger, deviceStorage.value)
        val consentValidator = ConsentValidator(logger)
        val consentRestorer = ConsentRestorer(logger, deviceStorage.value)
        ConsentControllerImpl(
            consentManager,
            deviceStorage.value,
            settingsFacade.value,
            tcfFacade.value,
            frameworksManager.value,
            consentActions,
            consentValidator,
            consentRestorer,
            coordinator.value
        )
    }

    override val analyticsFacade: AnalyticsFacade by lazy { AnalyticsFacade(analyticsService, logger) }

    open val timeProvider: TimeProvider by lazy { SystemTimeProvider() }

    /**
     * The listener forwards lifecycle events to lifecycleHandler, which drives the session service
     * and the coordinator.
     */
    open val lifecycleListener: Lazy<LifecycleListener> = lazy { MainApplicationLifecycleListener(lifecycleHandler) }

    open val lifecycleHandler: LifecycleHandler by lazy {
        LifecycleHandler(sessionService.value, coordinator.value)
    }

    /**
     * Two key-value stores exist: the context's default one and a separate store named
     * "usercentrics"; the TCF storage and the installation id provider use only the second.
     */
    open val defaultKeyValueStorage: Lazy<KeyValueStorage> = lazy { keyValueStorageFactory.createDefault() }

    open val sdkKeyValueStorage: Lazy<KeyValueStorage> = lazy { keyValueStorageFactory.create("usercentrics") }

    /**
     * Device storage reads through a holder over both key-value stores. The four migrations are
     * registered in this order, and TimestampMigration receives the timestamp taken when device
     * storage is first built, not when the application object is created.
     */
    override val deviceStorage: Lazy<DeviceStorage> = lazy {
        val storageHolder = StorageHolder(defaultKeyValueStorage.value, sdkKeyValueStorage.value)
        LocalStorage.Builder(storageHolder, logger, json)
            .addMigration(JsonMigration(storageHolder, json))
            .addMigration(KeyMigration(storageHolder))
            .addMigration(TimestampMigration(storageHolder, json, currentTimestamp()))
            .addMigration(CleanupMigration(storageHolder))
            .build()
    }

    open val sessionService: Lazy<SessionService> = lazy { SessionServiceImpl(deviceStorage.value, sessionApi) }

    open val languageFacade: Lazy<LanguageFacade> = lazy { LanguageFacadeImpl(languageService, dispatcher) }

    override val tcfFacade: Lazy<TcfFacade> = lazy { TcfFacadeImpl(tcfDataStore) }

    /**
     * TCF storage and its data store are private and shared, so the TCF facade and the vendor list
     * service see the same TCF data.
     */
    private val tcfStorage: TcfStorage by lazy { TcfStorage(sdkKeyValueStorage.value) }

    private val tcfDataStore: TcfDataStore by lazy { TcfDataStore(tcfStorage, json) }

    override val settingsFacade: Lazy<SettingsFacade> = lazy { SettingsFacadeImpl(settingsLoader) }

    override val consentManager: ConsentManager by lazy {
        ConsentManager(reportingService.value, settingsFacade.value, settingsService, deviceStorage.value, logger)
    }

    override val consentHistory: Lazy<ConsentHistory> = lazy { ConsentHistory(deviceStorage.value, logger) }

    /**
     * Location and rule set lookups each get their own repository, both cached through the shared
     * cache storage.
     */
    private val geolocationService: GeolocationService by lazy {
        val ruleSetApi = RuleSetApi(httpRequests, networkResolver.value)
        val locationApi = LocationApi(httpRequests, networkResolver.value)
        GeolocationServiceImpl(
            LocationRepository(locationApi, json, logger, cacheStorage.value, networkStrategy.value),
            RuleSetRepository(ruleSetApi, json, logger, cacheStorage.value, networkStrategy.value)
        )
    }

    override val frameworksManager: Lazy<ConsentFrameworkManager> = lazy {
        val ruleSetResolver = RuleSetResolver(geolocationService, dispatcher)
        ConsentFrameworkManager(
            logger,
            settingsFacade.value,
            settingsService,
            deviceStorage.value,
            reportingService.value,
            tcfFacade.value,
            ruleSetResolver,
            dispatcher
        )
    }

    open val json: JsonParser by lazy { JsonParser() }

    open val mainDispatcher: CoroutineDispatcher by lazy { Dispatchers.Main }

    open val defaultDispatcher: CoroutineDispatcher by lazy { Dispatchers.Default }

    /**
     * Wraps the main and default dispatchers so services can hop between them; overriding either
     * open dispatcher changes this handler too, provided the override happens before the handler
     * is first read.
     */
    override val dispatcher: DispatcherHandler by lazy { DispatcherHandler(mainDispatcher, defaultDispatcher) }

    open val fileStorage: Lazy<FileStorage> = lazy { FileStorageFactory().create(context) }

    override val billingService: Lazy<BillingService> = lazy {
        // As with the session API, the user agent is captured once when the billing API is built.
        val billingApi = BillingApi(networkResolver.value, httpRequests, userAgentProvider.provide().userAgent)
        BillingServiceImpl(billingApi, settingsService, dispatcher, logger)
    }

    open val idGenerator: Lazy<IdGenerator> = lazy { IdGeneratorImpl() }

    override val installationIdProvider: InstallationIdProvider by lazy {
        InstallationIdProviderImpl(idGenerator.value, sdkKeyValueStorage.value)
    }

    /**
     * File-backed cache used by the repositories; it must be initialized with an id, which
     * initialize() supplies from effectiveId().
     */
    override val cacheStorage: Lazy<CacheStorage> = lazy { CacheStorageImpl(fileStorage.value, dispatcher) }

    /**
     * The coordinator receives this component itself, so it can reach any other dependency lazily
     * instead of at construction.
     */
    override val coordinator: Lazy<ApplicationCoordinator> = lazy { ApplicationCoordinatorImpl(this) }

    open val vendorListService: Lazy<VendorListService> = lazy {
        val api = VendorListApi(logger, networkResolver.value, httpRequests)
        val repository = VendorListRepository(api, json, logger, cacheStorage.value, networkStrategy.value)
        VendorListServiceImpl(repository, tcfDataStore)
    }

    private fun createLogger(loggerLevel: LoggerLevel): Logger {
        return LoggerImpl(loggerLevel, DefaultLogWriter())
    }

    /**
     * Reading lifecycleListener.value here creates the listener, and its lifecycle handler and
     * session service, if they were never built, so calling tearDown before initialize still
     * constructs them.
     */
    override fun tearDown(clearStorage: Boolean) {
        lifecycleListener.value.dispose()
        // When clearStorage is false, both file and device storage are left untouched and only the
        // listener is disposed.
        if (clearStorage) {
            // File storage is cleared on the dispatcher, device storage right away
            dispatcher.dispatch {
                fileStorage.value.clear()
            }
            deviceStorage.value.clear()
        }
    }

    /**
     * Order of startup: the cache gets its id first, then the lifecycle listener is registered,
     * then the session and reporting services start. Each call forces the matching lazy graph, so
     * this is where most dependencies are first built.
     */
    override fun initialize() {
        cacheStorage.value.initialize(effectiveId())
        lifecycleListener.value.register()
        sessionService.value.start()
        reportingService.value.start()
    }

    // Non-positive timeouts fall back to 10000 milliseconds
    private fun resolveTimeout(timeoutMillis: Long): Long {
        var timeout = timeoutMillis
        // Zero counts as invalid along with negative values, matching the "(>0)" wording of the
        // warning.
        if (timeout <= 0L) {
            logger.warning(
                "\n                    Invalid timeoutMillis=$timeoutMillis, using the default one \n                    10000 milliseconds. Only positive timeout \n                    values are allowed (>0).\n                    ".trimIndent()
            )
            timeout = 10000L
        }
        return timeout
    }

    // Uses the normalized rule set id when there is one, the settings id otherwise
    fun effectiveId(): String {
        // The elvis operator falls back to settingsId whenever normalizeId returns null for the
        // rule set id.
        return normalizeId(ruleSetId) ?: settingsId
    }
}
