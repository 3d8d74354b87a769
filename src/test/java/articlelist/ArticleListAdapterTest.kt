/*
 * Checks how ArticleListAdapter picks the sticky header for a row. Rows after an ArticleListHeader
 * take its zone's hex colours, and rows before any header get position -1 and the app's default
 * colours. It then creates and binds a holder for a plain content row.
 */
package articlelist

import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import android.widget.FrameLayout
import app.articlelist.holder.ArticleHolder
import dk.jp.android.entities.frapi.frontpage.ZoneMetadata
import dk.jp.android.features.articleList.ArticleListContent
import dk.watchmedier.mediawatch.R
import frontpage.ArticleListHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArticleListAdapterTest {

    @Test
    fun stickyHeaderTakesTheColoursOfTheZoneAboveTheRowAndRowsAboveAnyZoneGetTheDefaults() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = ArticleListAdapter()
        adapter.articleListContent = listOf(
            ArticleListContent("top"),
            ArticleListHeader(null, "Media", zoneMetadata = ZoneMetadata("1B3A57", "FFEE00")),
            ArticleListContent("a"),
            ArticleListContent("b"),
        )
        // Row 0 lies above the header at position 1, so it has none. Row 3 lies below it, so its
        // header is 1.
        assertEquals(-1, adapter.getHeaderPosition(0))
        assertEquals(1, adapter.getHeaderPosition(3))
        // The hex "1B3A57" becomes 0xFF1B3A57, so the colour is read as fully opaque RGB.
        assertEquals(0xFF1B3A57.toInt(), adapter.getHeaderBackgroundColor(3))
        assertEquals(0xFFFFEE00.toInt(), adapter.getHeaderTextColor(3))
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), adapter.getHeaderBackgroundColor(0))
        assertEquals(ContextCompat.getColor(app, R.color.whiteNoAlpha), adapter.getHeaderTextColor(0))

        // A row without a type is drawn as a standard article; content of another kind is recorded, not thrown.
        val parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_NewsApp))
        val holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2))
        assertTrue(holder is ArticleHolder)
        // No assertion follows: the test passes as long as binding row 2 returns without throwing.
        adapter.onBindViewHolder(holder, 2)
    }
}
