/*
 * Converts dp to pixels by multiplying by the display density.
 */
package collections.util

import android.content.Context

internal fun Float.dpToPx(context: Context): Float =
    this * context.resources.displayMetrics.density

/**
 * toInt truncates, so 3 dp at density 1.5 gives 4.5 and then 4.
 */
internal fun Int.dpToPxInt(context: Context): Int =
    this.toFloat().dpToPx(context).toInt()
