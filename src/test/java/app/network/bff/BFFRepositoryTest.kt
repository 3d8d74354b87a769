/*
 * Exercises BFFRepository and BffService against the host's fake backend. An online sync fills the
 * local database, and after backend.stop() the offline and fallback modes answer from it.
 * Unchanged articles are not downloaded again, and expired rows are purged. Repository and service
 * calls run off the main thread through awaitOffMain. The repository is the one the running app
 * built, read by reflection, so the tests work on the app's own database.
 */
package app.network.bff

import app.cache.ArticleEntity
import app.ui.ActivityLifecycleTracker
import dk.jp.android.app.JpApplication
import network.bff.BffService
import network.bff.BffService.getArticleDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.AppHost
import testsupport.awaitOffMain
import testsupport.setNetworkConnected

@RunWith(RobolectricTestRunner::class)
class BFFRepositoryTest {

    private val app = RuntimeEnvironment.getApplication() as JpApplication
    private val host = AppHost()
    private val backend = host.backend
    /**
     * Every article id that the fake backend serves; the offline and re-download tests compare
     * against the whole set.
     */
    private val allArticleIds = setOf("10001", "10002", "10003", "10004", "10005")

    /** The repository AppModule built for the running app (the one its activity-lifecycle tracker holds). */
    private val repository: BFFRepository
        get() = ActivityLifecycleTracker::class.java.getDeclaredField("dataRepository")
            .apply { isAccessible = true }.get(app.activityLifecycleListener) as BFFRepository

    @After
    fun tearDown() = host.close()

    /**
     * Runs a front-page sync for "frontpage" in the given mode and returns its SyncResult.
     */
    private fun sync(mode: SyncMode) = awaitOffMain { repository.fetchFrontpageState(mode, "frontpage") }

    @Test
    fun syncFillsTheDatabaseAndOfflineCallsAnswerFromItOnceTheBackendIsGone() {
        assertEquals(SyncResult.OK, sync(SyncMode.ONLINE))
        // Zones keep the backend's order: top, the two sections, then most read.
        assertEquals(listOf("top", "101", "102", "mostread"), awaitOffMain { repository.fetchFrontpage("frontpage") }!!.zones.map { it.identifier })
        assertEquals(2, awaitOffMain { repository.getJobAds() }.size)
        // From here on, every answer must come from the database.
        backend.stop()

        awaitOffMain {
            val menu = BffService.getMenu(SyncMode.OFFLINE)!!
            assertEquals(listOf("Frontpage", "Media", "Business", "About us", "Contact", "Podcasts"), menu.sections!!.map { it.title })
            val (status, frontpages) = BffService.getFrontpage(menu, SyncMode.OFFLINE)
            assertEquals(SyncResult.CACHE, status)
            // The cached front pages are keyed by name: the main page, latest news and the two
            // section pages.
            assertEquals(setOf("frontpage", "latestNews", "101", "102"), frontpages!!.keys)
            // Collects each article id listed in the main page's zones, treating a zone without
            // articles as empty.
            val ids = frontpages.getValue("frontpage").zones.flatMap { it.FRAPIArticles.orEmpty() }.map { it.id.toString() }.toSet()
            val articles = BffService.getArticles(ids, SyncMode.OFFLINE).second!!
            assertEquals(allArticleIds, articles.keys)
            // Bodies are kept as HTML with their markup intact.
            assertTrue(articles.getValue("10001").bodyText!!.contains("<blockquote>"))
            assertEquals(listOf(30001, 30002), BffService.getJobAds(SyncMode.OFFLINE)!!.map { it.id })
        }
    }

    @Test
    fun articlesWhoseLastModifiedIsUnchangedAreNotDownloadedAgain() {
        sync(SyncMode.ONLINE)
        // Only 10002 gets a new last-modified time, so re-fetching all five ids downloads just
        // that one article.
        backend.touchArticle(10002, "2024-05-03T10:00:00+02:00")

        val downloaded = awaitOffMain { BffService.getArticles(allArticleIds, SyncMode.ONLINE) }
        assertEquals(SyncResult.OK, downloaded.first)
        assertEquals(setOf("10002"), downloaded.second!!.keys)
        // The stored row now carries the new timestamp.
        assertEquals("2024-05-03T10:00:00+02:00", awaitOffMain { setOf("10002").getArticleDetails() }.getValue("10002")!!.lastModified)
    }

    @Test
    fun syncPurgesExpiredRows() {
        val dao = BffService.getDatabase()!!.articleDao()
        awaitOffMain {
            // One row expired a millisecond ago and the other expires in a minute, so after a sync
            // only 90002 remains.
            dao.insertArticles(
                ArticleEntity("90001", "{}", null, expirationTime = System.currentTimeMillis() - 1),
                ArticleEntity("90002", "{}", null, expirationTime = System.currentTimeMillis() + 60_000)
            )
        }
        sync(SyncMode.ONLINE)
        assertEquals(setOf("90002"), awaitOffMain { dao.getArticleMap(setOf("90001", "90002")).keys })
    }

    @Test
    fun syncWithoutTheBackendFallsBackToTheDatabaseAndWithoutNetworkRequiresIt() {
        sync(SyncMode.ONLINE)
        backend.stop()
        // Online-with-fallback answers from the database; online only would need the network.
        assertEquals(SyncResult.CACHE, sync(SyncMode.ONLINE_WITH_FALLBACK))
        // Without a network, ONLINE reports NO_NET instead of falling back.
        setNetworkConnected(false)
        assertEquals(SyncResult.NO_NET, sync(SyncMode.ONLINE))
    }

    @Test
    fun fetchArticleFollowsItsModeWhenTheBackendIsGone() {
        sync(SyncMode.ONLINE)
        backend.stop()
        val repository = repository
        awaitOffMain {
            // With the backend gone, ONLINE gives null and OFFLINE reads the cached row.
            // ONLINE_WITH_FALLBACK also accepts an article link in place of an id. An id that was
            // never cached gives null even with fallback.
            assertNull(repository.fetchArticle("10001", SyncMode.ONLINE))
            assertEquals(10001, repository.fetchArticle("10001", SyncMode.OFFLINE)!!.id)
            assertEquals(10003, repository.fetchArticle("https://mediawatch.example/article/10003.ece", SyncMode.ONLINE_WITH_FALLBACK)!!.id)
            assertNull(repository.fetchArticle("99999", SyncMode.OFFLINE_WITH_FALLBACK))
        }
    }
}
