package app.stickyheader

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import java.lang.ref.WeakReference

/**
 * Callback contract used by StickyHeaderDecoration to decide when and how a pinned header is
 * drawn.
 */
interface StickyHeaderAdapter {
    /**
     * Checks if the item is a sticky header
     *
     * @param itemPosition item position
     * @return true, if item at position is a sticky header. false, otherwise
     */
    fun isHeader(itemPosition: Int): Boolean

    /**
     * @param headerReference inflated header view
     * @param headerPosition current header position
     */
    fun configureHeader(headerReference: WeakReference<View>, headerPosition: Int) : Int

    /**
     * @param itemPosition current item position
     * @return header position
     */
    fun getHeaderPosition(itemPosition: Int): Int

    /**
     * @param headerPosition current header position
     * @return header layout id
     */
    @LayoutRes
    fun getHeaderLayoutRes(headerPosition: Int): Int

    /**
     * Null keeps the text color from the header layout.
     */
    @ColorInt
    fun getHeaderTextColor(itemPosition: Int): Int?

    fun isIdleAllowed(): Boolean

    /**
     * Null skips all the suppression checks in createHeader, so a header is always created.
     */
    fun isReversed(): Boolean?

    @ColorInt
    fun getHeaderBackgroundColor(itemPosition: Int): Int?
}
