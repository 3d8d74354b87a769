/*
 * Keeps a reading list in a private SharedPreferences file, where each key is a normalized article
 * identifier and each value is the save time in milliseconds stored as a string. Add, remove,
 * membership, emptiness and clear work directly on that file with synchronous commits. A sync
 * reads the stored entries, asks dataRepository for the matching articles, pairs each article with
 * its save time and sends a loading resource followed by the result into syncChannel. Construction
 * starts one such sync in the background, and the migration routine reuses the same resource
 * building to hand articles to a caller-supplied migrator.
 */
package app.readinglist

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.common.Resource
import app.network.bff.BFFRepositoryContract
import app.network.bff.SyncMode
import app.readinglist.ClearResult
import app.ui.extractArticleIdOrFallback
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.readingList.ReadingListItem
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("BlockingMethodInNonBlockingContext")
/**
 * Wrapper for interacting with the local Reading List.
 *
 * Is used for storing the list locally, and uses [dataRepository] for fetching the articles
 * in the list.
 *
 * Is able to toggle fetching from disk/network via passing [SyncMode] to [generateReadingListResource].
 */
class LocalReadingListRepository(private val dataRepository: BFFRepositoryContract) :
    ReadingListRepository() {
    init {
        getPreferencesMap()

        // Runs on the application's coroutine scope, so the constructor returns before this first
        // sync, from offset 0 and allowed to fall back, has finished.
        JpApplication.getInstanceOrCreate().getCoroutineScope().launch(Dispatchers.Default) {
            syncReadingList(
                    offset = 0,
                    syncMode = SyncMode.ONLINE_WITH_FALLBACK
            )
        }
    }

    override fun isOfflineCapable(): Boolean = false

    override suspend fun isSyncEnabled(): Boolean = true

    /**
     * Looked up on each access from the application instance rather than held in a field.
     */
    private val appContext get() = JpApplication.getInstanceOrCreate().applicationContext

    /**
     * Every method opens the same file by name, so they all see one shared set of entries.
     */
    private fun openPrefs(): SharedPreferences =
            appContext.getSharedPreferences(READING_LIST_PREFS, Context.MODE_PRIVATE)

    // Pairs of article id and saved time, skipping entries that can't be parsed
    private val storedEntries: List<Pair<Int, Long>>
        get() {
            // The key goes through the same normalization used when adding, and an entry is
            // dropped if either the id or the time does not parse; for example "42" to "5000"
            // gives (42, 5000), while a non-numeric id is skipped.
            val entries = getPreferencesMap()
            return entries.mapNotNull { (key, value) ->
                val articleId =
                        key.extractArticleIdOrFallback(includeRedirectUrl = true)
                                ?: return@mapNotNull null
                Pair(
                        articleId.toIntOrNull() ?: return@mapNotNull null,
                        value.toLongOrNull() ?: return@mapNotNull null,
                )
            }
        }

    private fun getPreferencesMap(): Map<String, String> {
        // Values may be of any stored type; toString turns them into strings, and a null value
        // becomes "null", which later fails toLongOrNull and is skipped.
        val everything: Map<String, *> = openPrefs().all

        return everything.mapValues { entry -> entry.value.toString() }
    }

    override suspend fun addToReadingList(articleId: String): ClearResult = coroutineScope {
        // Stores under the normalized id, so adding the same article again overwrites its save
        // time instead of creating a duplicate; commit writes synchronously and returns whether
        // the write succeeded.
        val successful = openPrefs().edit()
                .putString(
                        articleId.extractArticleIdOrFallback(includeRedirectUrl = true),
                        System.currentTimeMillis().toString()

                )
                .commit()

        if (successful) ClearResult.ADDED else ClearResult.FAILED
    }

    override suspend fun removeFromReadingList(articleId: String): ClearResult = coroutineScope {
        val prefs = openPrefs()
        // Tries the exact key first, then falls back to comparing normalized forms so an argument
        // written differently from the stored key still finds its entry.
        val prefsKeyOrNull = if (prefs.contains(articleId)) {
            articleId
        } else {
            prefs.all.keys.firstOrNull {key ->
                key.extractArticleIdOrFallback(includeRedirectUrl = true) ==
                        articleId.extractArticleIdOrFallback(includeRedirectUrl = true)
            }
        }
        val successful = prefs
                .edit()
                .remove(prefsKeyOrNull)
                .commit()

        if (successful) ClearResult.REMOVED else ClearResult.FAILED
    }

    override suspend fun isArticleInReadingList(articleId: String): ClearResult {
        // Both sides are normalized before comparing, and every key is mapped on each call.
        val isInReadingList =
                getPreferencesMap().keys
                        .map { it.extractArticleIdOrFallback(includeRedirectUrl = true) }
                        .contains(articleId.extractArticleIdOrFallback(includeRedirectUrl = true))

        return if (isInReadingList) {
            ClearResult.IS_IN_READING_LIST
        } else {
            ClearResult.IS_NOT_IN_READING_LIST
        }
    }

    override suspend fun isReadingListEmpty(): ClearResult {
        // Counts every key, including ones that storedEntries would skip as unparseable.
        return if (getPreferencesMap().keys.isEmpty()) {
            ClearResult.IS_EMPTY
        } else {
            ClearResult.IS_NOT_EMPTY
        }
    }

    override suspend fun clearReadingList(): ClearResult = coroutineScope {
        // Removes every entry in the reading list file in one synchronous commit.
        val successful = openPrefs().edit().clear().commit()

        if (successful) ClearResult.CLEARED else ClearResult.FAILED
    }

    // Sends a loading state, then the generated resource, and returns once the latter is sent
    override suspend fun syncReadingList(offset: Int, syncMode: SyncMode) {
        coroutineScope {
            // The caller stays suspended until the innermost launch resumes this continuation,
            // which happens only after the result has been sent, so a return means both sends are
            // done.
            suspendCoroutine { continuation ->
                launch(Dispatchers.Default) {
                    // Loading is sent before generation starts, so collectors see it first.
                    syncChannel.send(Resource.loading(null))

                    launch(Dispatchers.IO) {
                        // Runs on IO because reading preferences and fetching articles may block.
                        val newResource = generateReadingListResource(syncMode)

                        launch(Dispatchers.Default) {
                            syncChannel.send(newResource)
                            continuation.resume(Unit)
                        }
                    }
                }
            }
        }
    }

    private suspend fun generateReadingListResource(syncMode: SyncMode): Resource<ReadingListWithOffset> =
        coroutineScope {
            // Read once, so the ids sent to the fetch and the save times looked up afterwards come
            // from the same snapshot.
            val entries = storedEntries

            try {
                val readingListItems = withContext(coroutineContext) {
                        // Ids are collected into a set, so duplicate stored ids cause one fetch
                        // entry each.
                        val articles = dataRepository.fetchArticles(entries.map { it.first }.toSet(), syncMode)

                        // Each fetched article is matched to its stored entry by id; for entries
                        // (5, 1000) and (7, 2000) and a fetched article 7, the item gets saved
                        // time 2000, and an article with no entry becomes null and is filtered out
                        // below.
                        articles.map {
                            entries.firstOrNull { entry -> entry.first == it.id }?.let { entry ->
                                ReadingListItem(
                                        frapiArticle = it,
                                        savedTimeInMillisecondsSinceEpoch = entry.second
                                )
                            }
                        }
                    }
                // The whole list is returned as one page, with offset 0 and no next offset.
                Resource.success(
                        ReadingListWithOffset(
                                offsetCurrent = 0,
                                offsetNext = null,
                                readingListItems = readingListItems.filterNotNull()
                        )
                )
            } catch (exception: Exception) {
                // Any exception from reading or fetching is logged and turned into an error
                // resource instead of being thrown to the caller.
                JPLog.logException(Firebase.crashlytics, "LocalReadingListRepository", exception)
                Resource.error(exception)
            }
        }

    /**
     * Migrates the articles of the local Reading List one by one via [migrateToVersion2], removing
     * each successfully migrated article from the local Reading List.
     *
     * [onMigratedToVersion2] is called if at least one article was migrated.
     */
    suspend fun migrateFromLocalReadingList(
            migrateToVersion2: suspend (String) -> ClearResult,
            onMigratedToVersion2: suspend () -> Unit
    ): Unit = coroutineScope {
        val tag = "ReadingListMigration"
        val crashlyticsKey = "READING_LIST_MIGRATION_CRASHLYTICS_KEY"
        val crashlytics = Firebase.crashlytics

        // Builds the list preferring offline data, falling back as the sync mode allows.
        val resource = generateReadingListResource(
                syncMode = SyncMode.OFFLINE_WITH_FALLBACK
        )

        when (resource.status) {
            Resource.Status.SUCCESS -> {
                // Duplicate articles and ones that open externally are skipped, and the rest go
                // oldest first; map is eager, so every article is tried before any checks the
                // results, for example [false, true, false] still triggers the callback.
                val networkSuccess = resource
                        .data
                        ?.readingListItems
                        ?.distinctBy { it.frapiArticle.id }
                        ?.filter { !it.frapiArticle.openExternally() }
                        ?.sortedBy { it.savedTimeInMillisecondsSinceEpoch }
                        ?.mapNotNull { it.frapiArticle.id }
                        ?.map { articleId ->
                            val migratedSuccessfully = migrateToVersion2(articleId.toString())
                                    .takeIf { it == ClearResult.ADDED }
                                    ?.let {
                                        // The local entry is removed only after the migrator
                                        // returned ADDED.
                                        removeFromReadingList(articleId.toString())
                                        val message = "successfully migrated articleId: $articleId"
                                        Log.d(tag, message)
                                        crashlytics.setCustomKey(crashlyticsKey, message)
                                        true
                                    }

                            // Null here means the migrator returned something other than ADDED.
                            if (migratedSuccessfully == null) {
                                val message = "failed migrating articleId: $articleId"
                                Log.d(tag, message)
                                crashlytics.setCustomKey(crashlyticsKey, message)
                            }

                            migratedSuccessfully ?: false
                        }
                        ?.any { it }
                        ?: false

                // Called once at most, after all articles have been attempted.
                if (networkSuccess) {
                    onMigratedToVersion2()
                }
            }

            else -> {
                // Covers every status other than SUCCESS; the exception is logged only when the
                // resource carries one.
                val message = "something went wrong"
                Log.d(tag, message)
                crashlytics.setCustomKey(crashlyticsKey, message)

                resource.exception?.let { JPLog.logException(crashlytics, tag, it) }
            }
        }
    }

    companion object {
        /**
         * Name of the preferences file that holds the local reading list.
         */
        private const val READING_LIST_PREFS = "reading_list"
    }
}
