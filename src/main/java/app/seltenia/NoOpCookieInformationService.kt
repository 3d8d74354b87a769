/*
 * Service fetcher that reports every translation load as failed through onError and has no
 * storage.
 */
package app.seltenia

import models.CookieInfo
import models.CookieStorage
import services.ServiceFetcher

internal class NoOpCookieInformationService : ServiceFetcher {
    override fun loadTranslations(cookieInfoURL: String, onSuccess: (List<CookieInfo>) -> Unit, onError: () -> Unit) {
        // onSuccess is never called.
        onError()
    }

    override fun getStorage(): CookieStorage? {
        return null
    }
}
