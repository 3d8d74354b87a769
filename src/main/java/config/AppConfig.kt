package config

import dk.watchmedier.mediawatch.BuildConfig

/**
 * The app's feature flags and build switches, in one place.
 */
object AppConfig {
    /** Logs go to logcat (debug builds) instead of Crashlytics. */
    val isDebugAndroidStudio = BuildConfig.DEBUG
    val debug_menu_enabled = BuildConfig.DEBUG
    /** Consent management (the CMP) is shown and asked. */
    val usercentricsEnabled = true
    /**
     * False, so AppModule doesn't build MedieAuthManager.
     */
    val useMedieLogin = false
    /**
     * offline_access asks the OpenID Connect server for a refresh token, so sessions outlast the
     * access token.
     */
    val oAuth_scopes = listOf("openid", "profile", "email", "offline_access")
    val use_bff_for_frontpages = true
    val can_use_bff_for_reading_list = true
    val register_article_is_read = true
    val syncJobAds = true
    val hideLogos = false
    val lockedStatesEnabled = true
    val bylineOnSeparateLines = false
    val show_article_content_gift_if_article_supports_it = true
    val place_article_reading_list_control_under_header = true
}
