/*
 * Calls BffService directly against the host's backend. Every call runs on a worker thread through
 * awaitOffMain, so the service's hops to the main thread can finish. The tests cover search and
 * the reading list's add, check, page and remove cycle. They also cover refusals for a missing id
 * token or unknown items, and the SyncMode rules for when the network or the stored copy answers.
 * Finally they cover a backend that accepts connections but never replies, and gift counts per
 * user. Answers stored earlier in a test are visible to later calls in it.
 */
package network.bff

import app.network.bff.SyncMode
import app.network.bff.SyncResult
import app.readinglist.ClearResult
import app.status.DataStatus
import java.net.InetAddress
import java.net.ServerSocket
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost
import testsupport.awaitOffMain

@RunWith(RobolectricTestRunner::class)
class BffServiceTest {

    private val host = AppHost()
    /**
     * The same backend the host runs, held here so tests can stop it and read its request log.
     */
    private val backend = host.backend

    /** The access-management body the auth manager sends for a signed-in user (here: reader-1). */
    private fun userBody(idToken: String? = "reader-1") =
        """{"tokens":{"idToken":${idToken?.let { "\"$it\"" }}}}""".toRequestBody("application/json".toMediaType())

    @After
    fun tearDown() = host.close()

    @Test
    fun searchReturnsTheStandInsMatchingArticles() {
        val results = awaitOffMain { BffService.searchArticles("newsroom") }!!
        // Two articles match the word, and their ids come back in this order.
        assertEquals(2, results.numFound)
        assertEquals(listOf("10001", "10005"), results.searchDocs!!.map { it.articleId })
        assertEquals(0, awaitOffMain { BffService.searchArticles("no such words") }!!.numFound)
    }

    @Test
    fun readingListAddStatusPageAndRemoveRoundTrip() {
        awaitOffMain {
            // getAccessStatus adds the article, and getAccessStatusWithSync then only reports that
            // it is in the list.
            assertEquals(ClearResult.ADDED, BffService.getAccessStatus(userBody(), 10003))
            assertEquals(ClearResult.IS_IN_READING_LIST, BffService.getAccessStatusWithSync(userBody(), 10003))
            val page = BffService.getReadingList(userBody(), 0)!!
            assertEquals(listOf(10003), page.readingListItems.map { it.frapiArticle.id })
            // getAccessStatusRemote removes it, after which membership and the first page are both
            // empty.
            assertEquals(ClearResult.REMOVED, BffService.getAccessStatusRemote(userBody(), 10003))
            assertEquals(ClearResult.IS_NOT_IN_READING_LIST, BffService.getAccessStatusWithSync(userBody(), 10003))
            assertEquals(0, BffService.getReadingList(userBody(), 0)!!.readingListItems.size)
            // The last answers were stored: offline, they come from the database.
            assertEquals(ClearResult.IS_NOT_IN_READING_LIST, BffService.getAccessStatusWithSync(userBody(), 10003, SyncMode.OFFLINE))
            assertEquals(0, BffService.getReadingList(userBody(), 0, SyncMode.OFFLINE)!!.readingListItems.size)
        }
    }

    @Test
    fun callsWithoutASignedInUserAreUnauthorizedAndOtherRefusalsFail() {
        awaitOffMain {
            assertEquals(ClearResult.UNAUTHORIZED, BffService.getAccessStatus(userBody(null), 10003))
            assertEquals(ClearResult.UNAUTHORIZED, BffService.getAccessStatusWithSync(userBody(null), 10003))
            assertEquals(ClearResult.UNAUTHORIZED, BffService.getAccessStatusRemote(userBody(null), 10003))
            assertEquals(DataStatus.UNAUTHORIZED, BffService.getGiftStatistics(userBody(null)).first)
            // Removing what is not in the list, or adding an unknown article, is refused (404).
            assertEquals(ClearResult.FAILED, BffService.getAccessStatusRemote(userBody(), 10003))
            assertEquals(ClearResult.FAILED, BffService.getAccessStatus(userBody(), 99999))
        }
    }

    @Test
    fun fallbackModesTakeTheOtherSourceOnlyWhenTheFirstGivesNothing() {
        awaitOffMain {
            // Offline first, with an empty database: the network answers, and each answer is stored.
            BffService.getMenu(SyncMode.OFFLINE_WITH_FALLBACK)!!
            BffService.getJobAds(SyncMode.OFFLINE_WITH_FALLBACK)!!
            BffService.getServicePage("20002")!!
            // One ONLINE fetch stores article 10001 for the cache check below.
            assertEquals(SyncResult.OK, BffService.getArticles(setOf("10001"), SyncMode.ONLINE).first)
        }
        // Cleared so that only the next block's requests are counted.
        backend.requestLog.clear()
        awaitOffMain {
            // One article cached, one not: only the missing one is asked for.
            val (status, articles) = BffService.getArticles(setOf("10001", "10002"), SyncMode.OFFLINE_WITH_FALLBACK)
            assertEquals(SyncResult.CACHE, status)
            assertEquals(setOf("10001", "10002"), articles!!.keys)
        }
        // Exactly one request goes out: 10001 came from storage, and only 10002 went to the
        // network.
        assertEquals(listOf("GET capi/articleMap?articleId=10002&siteName=mediawatch"), backend.requestLog)
        // With the backend down, ONLINE yields null, while the fallback modes return the copies
        // stored in the first block (6 sections, 2 job ads).
        backend.stop()
        awaitOffMain {
            assertNull(BffService.getJobAds(SyncMode.ONLINE))
            assertEquals(6, BffService.getMenu(SyncMode.ONLINE_WITH_FALLBACK)!!.sections!!.size)
            assertEquals(2, BffService.getJobAds(SyncMode.ONLINE_WITH_FALLBACK)!!.size)
            assertEquals(SyncResult.CACHE, BffService.getArticles(setOf("10001", "10002"), SyncMode.ONLINE_WITH_FALLBACK).first)
            // The service page stored by the first block is read back with OFFLINE.
            assertEquals(20002, BffService.getServicePage("20002", SyncMode.OFFLINE)?.id)
        }
    }

    @Test
    fun aBackendThatNeverAnswersTimesOutIntoTheStoredCopy() {
        // Stores the job ads first, so the fallback has something to return.
        awaitOffMain { BffService.getJobAds(SyncMode.ONLINE)!! }
        // Port 0 picks a free port; the socket is bound but never accepts, so requests queue in
        // its backlog and get no reply.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("app.bff.url", "http://127.0.0.1:${silent.localPort}/")
            // The 60-second wait leaves room for the service's own timeout before it falls back to
            // the two stored job ads.
            assertEquals(2, awaitOffMain(60_000) { BffService.getJobAds(SyncMode.ONLINE_WITH_FALLBACK) }!!.size)
        }
    }

    @Test
    fun giftsAreCountedPerUser() = awaitOffMain {
        // A gift by reader-1 counts for reader-1 only; reader-2 still sees zero.
        assertEquals(DataStatus.SUCCESSFUL, BffService.createGiftedContent(userBody(), 10001).first)
        assertEquals(1, BffService.getGiftStatistics(userBody()).second!!.giftsGiven)
        assertEquals(0, BffService.getGiftStatistics(userBody("reader-2")).second!!.giftsGiven)
    }
}
