/*
 * Declares callback-based loading of service articles for a language, plus storage access.
 */
package services

import model.ServiceArticle
import model.Storage

interface ServiceFetcher {

  fun loadTranslations(
    language: String,
    onSuccess: (List<ServiceArticle>) -> Unit,
    onError: () -> Unit
  )

  fun getStorage(): Storage
}
