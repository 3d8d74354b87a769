/*
 * A base bottom sheet dialog fragment that widens its sheet and holds the article-list activity in
 * portrait while the sheet is resumed. onCreateDialog sets the sheet behavior's maxWidth from the
 * current window bounds. onResume locks portrait, and onPause restores the screen orientation only
 * while an article view is shown. Whenever asArticleListActivity yields null, each of these steps
 * is skipped.
 */
package dk.jp.android.utils

import android.app.Dialog
import android.os.Bundle
import androidx.window.layout.WindowMetricsCalculator
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.max
import app.ui.asArticleListActivity
import app.ui.lockPortrait
import app.ui.setScreenOrientation

open class LockedToPortraitBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // Compute the correct width of screen in order to correctly show the BottomSheetDialogFragment in wide screens
        val currentActivity = asArticleListActivity()
        currentActivity?.let {
            val metrics = WindowMetricsCalculator.getOrCreate()
                .computeCurrentWindowMetrics(currentActivity)
            val bounds = metrics.bounds
            // Taking the longer side keeps the limit from narrowing the sheet in either
            // orientation; a 1080 by 2400 window gives a maxWidth of 2400. The safe cast below
            // skips this when the dialog is not a BottomSheetDialog.
            val currentWindowWidth = max(bounds.width(), bounds.height())
            (dialog as? BottomSheetDialog)?.behavior?.maxWidth = currentWindowWidth
        }

        return dialog
    }

    override fun onPause() {
        asArticleListActivity()?.apply {
            // Without a shown article view the portrait lock set in onResume stays in effect after
            // pausing.
            if (isArticleViewShown()) {
                setScreenOrientation()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        asArticleListActivity()?.apply {
            lockPortrait()
        }
        super.onResume()
    }
}
