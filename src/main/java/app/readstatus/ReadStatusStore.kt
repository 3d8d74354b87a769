package app.readstatus

import android.content.Context
import app.ui.extractArticleIdOrFallback
import config.AppConfig
import dk.jp.android.app.JpApplication

/**
 * Remembers which articles have been opened, so list rows can show them as read. Keys may be
 * article ids or article urls; both come down to the article id.
 */
interface ReadStatusStore {
    fun isRead(articleId: String): Boolean
    fun markAsRead(articleId: String)
}

/**
 * Keeps the read ids in shared preferences, so they survive a restart.
 */
class ReadStatusStoreEnabled(context: Context = JpApplication.getInstanceOrCreate()) : ReadStatusStore {
    /**
     * Renaming this file loses every stored read mark.
     */
    private val prefs = context.applicationContext.getSharedPreferences("read_status", Context.MODE_PRIVATE)

    /**
     * Ids and urls for one article map to the same key. When no id can be extracted, the string
     * itself is the key.
     */
    private fun String.key() = extractArticleIdOrFallback(includeRedirectUrl = true) ?: this

    /**
     * Only whether the key exists counts. The stored time is not read.
     */
    override fun isRead(articleId: String): Boolean = prefs.contains(articleId.key())

    override fun markAsRead(articleId: String) {
        // apply() writes in the background, so marking never blocks the caller.
        prefs.edit().putLong(articleId.key(), System.currentTimeMillis()).apply()
    }
}

/**
 * Used when read status is turned off: nothing is stored and nothing counts as read.
 */
class ReadStatusStoreDisabled : ReadStatusStore {
    override fun isRead(articleId: String): Boolean = false
    override fun markAsRead(articleId: String) {}
}

class ReadStatusStoreBuilder(private val context: Context) {
    /**
     * When this is off, nothing is stored and isRead is always false.
     */
    fun build(): ReadStatusStore =
        if (AppConfig.register_article_is_read) ReadStatusStoreEnabled(context) else ReadStatusStoreDisabled()
}
