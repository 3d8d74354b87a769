package app.browser

import androidx.browser.customtabs.CustomTabsIntent

/**
 * The browser tab that the login's logout page is opened in.
 */
typealias AuthCallback = CustomTabsIntent
