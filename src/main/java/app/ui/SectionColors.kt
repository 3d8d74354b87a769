/*
 * Picks and applies section colors, and both steps depend on the use_section_colors resource flag.
 * getSectionColor falls back to the primary color when the flag is off, the string is null or
 * parsing yields null. applyDividerColor tints a divider view's background with a given color.
 */
package app.ui

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R

class SectionColors {
    companion object {
        /**
         * Returns the section color for the given article's metadata color, if enabled. Otherwise returns primary color.
         */
        fun getSectionColor(metaDataColorString: String?): Int {
            val context = JpApplication.getInstanceOrCreate().applicationContext
            val useSectionColors =
                context.resources.getBoolean(R.bool.use_section_colors)
            var colorId = ContextCompat.getColor(
                context, R.color.colorPrimary
            )
            if (useSectionColors && metaDataColorString != null) {
                val uColor = metaDataColorString.parseColor()
                if (uColor != null) colorId = uColor.toInt()
            }
            return colorId
        }

        fun applyDividerColor(res: Resources, divider: View, color: Int) {
            if (res.getBoolean(R.bool.use_section_colors)) {
                // SRC mode paints the whole background in the given color, discarding its original
                // colors.
                divider.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC)
                divider.requestLayout()
            }
        }
    }

}
