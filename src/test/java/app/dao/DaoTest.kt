/*
 * Robolectric tests of the Room DAOs, reached through BffService's database, with every table
 * cleared before each test and each body run through awaitOffMain. One test checks that
 * BffService.clearRoomData removes rows whose expiry time has passed and keeps later ones. The
 * other checks that lookups return only matching keys, that inserts replace rows with the same
 * key, and that single-row tables keep the latest value.
 */
package app.dao

import app.cache.ArticleEntity
import app.cache.ArticleInReadingListEntity
import app.cache.ConfigEntity
import app.cache.FrontpageEntity
import app.cache.JobAdsEntity
import app.cache.PodcastEntity
import app.cache.ServicePageEntity
import network.bff.BffService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.awaitOffMain

/** The hand-written Room DAOs of the app's database (JPRoomDatabase, schema 13). */
@RunWith(RobolectricTestRunner::class)
class DaoTest {

    /**
     * A getter, so each access asks BffService again; the !! fails the test if there is no
     * database.
     */
    private val db get() = BffService.getDatabase()!!

    /**
     * Clearing all tables first keeps rows from one test out of the next.
     */
    @Before
    fun clear() = awaitOffMain { db.clearAllTables() }

    @Test
    fun theCleanUpDeletesOnlyExpiredRowsInEachTableItCovers() = awaitOffMain {
        // One millisecond ago counts as expired, and one minute ahead as still valid.
        val past = System.currentTimeMillis() - 1
        val future = System.currentTimeMillis() + 60_000
        db.articleDao().insertArticles(ArticleEntity("1", "{}", null, past), ArticleEntity("2", "{}", null, future))
        db.frontpageDao().insertFrontpages(FrontpageEntity("1", "{}", past), FrontpageEntity("2", "{}", future))
        db.servicePageDao().insertServicePages(ServicePageEntity("1", "{}", past), ServicePageEntity("2", "{}", future))
        db.articleInReadingListDao().insertReadingList(ArticleInReadingListEntity("1", true, past), ArticleInReadingListEntity("2", true, future))
        db.jobAdsDao().setZone(JobAdsEntity("[]", past))
        // The config row is dated in the future and must survive, while the past job-ads row must
        // be removed.
        db.readingListDao().setConfig(ConfigEntity("{}", future))

        BffService.clearRoomData()

        // In every keyed table only the future row "2" remains.
        assertEquals(setOf("2"), db.articleDao().getArticleMap(setOf("1", "2")).keys)
        assertEquals(listOf(null, "2"), listOf("1", "2").map { db.frontpageDao().getFrontpage(it)?.frontpageId })
        assertEquals(listOf(null, "2"), listOf("1", "2").map { db.servicePageDao().getServicePage(it)?.servicePageId })
        assertEquals(listOf(false, true), listOf("1", "2").map { db.articleInReadingListDao().isInReadingList(it) })
        assertNull(db.jobAdsDao().get())
        assertEquals("{}", db.readingListDao().get()!!.readingListJson)
    }

    @Test
    fun lookupsMatchOnlyTheGivenKeysAndInsertsReplaceByKey() = awaitOffMain {
        val articles = db.articleDao()
        articles.insertArticles(ArticleEntity("1", "a", "m1"), ArticleEntity("2", "b", null), ArticleEntity("3", "c", "m3"))
        articles.insertArticles(ArticleEntity("3", "c2", "m3b"))
        // The absent key "9" is simply missing from the map. Key "3" holds "c2" from the second
        // insert, showing the insert replaced the row.
        assertEquals(mapOf("1" to "a", "3" to "c2"), articles.getArticleMap(setOf("1", "3", "9")).mapValues { it.value.articleJson })
        // A null lastModified is stored and read back as null.
        assertEquals(mapOf("2" to null, "3" to "m3b"), articles.getDetailMap(setOf("2", "3")).mapValues { it.value.lastModified })

        db.articleInReadingListDao().insertReadingList(ArticleInReadingListEntity("1", true), ArticleInReadingListEntity("2", false))
        // "3" was never inserted and reads as false, the same as the stored false for "2".
        assertEquals(listOf(true, false, false), listOf("1", "2", "3").map { db.articleInReadingListDao().isInReadingList(it) })

        // The stored position of 42 000 ms is what PodcastService reads back through getEid to
        // resume playback.
        db.podcastDao().insertEid(PodcastEntity(8001, "Episode", null, 7001, "url", "image", 1_260_000, 42_000))
        assertEquals(42_000L, db.podcastDao().getEid(8001)?.position)
        assertNull(db.podcastDao().getEid(8002))

        // The second setZone replaces the first, so get returns "[2]".
        db.jobAdsDao().setZone(JobAdsEntity("[1]"))
        db.jobAdsDao().setZone(JobAdsEntity("[2]"))
        assertEquals("[2]", db.jobAdsDao().get()?.jobAdsJson)
    }
}
