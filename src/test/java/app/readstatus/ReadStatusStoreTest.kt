/*
 * Checks that marking an article read by its link makes the bare id and another link form of that
 * id read as read. It also checks that the mark is still there in a store built afresh from the
 * same application.
 */
package app.readstatus

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReadStatusStoreTest {

    @Test
    fun anArticleOpenedByLinkIsReadUnderItsIdAndStaysReadAfterARestart() {
        val app = RuntimeEnvironment.getApplication()
        val store = ReadStatusStoreBuilder(app).build()
        assertFalse(store.isRead("10001"))
        // A related article is opened by its link; the list rows ask by id.
        store.markAsRead("https://mediawatch.example/article/10001.ece")
        assertTrue(store.isRead("10001"))
        assertTrue(store.isRead("https://mediawatch.example/content/article/10001"))
        assertFalse(store.isRead("10002"))
        // A second builder over the same application sees the mark, so the mark is stored outside
        // the first store instance.
        assertTrue(ReadStatusStoreBuilder(app).build().isRead("10001"))
    }
}
