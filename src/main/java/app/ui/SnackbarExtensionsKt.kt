/*
 * Builds and shows long Snackbars in a CoordinatorHost's coordinator layout, anchored to its
 * content view. When the host has no coordinator layout, createSnackbar returns null and the show
 * helpers do nothing. styleSnackbar returns the same Snackbar for chaining.
 */
package app.ui

import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.dns.CoordinatorHost
import com.google.android.material.snackbar.Snackbar
import dk.watchmedier.mediawatch.R
import kotlin.math.roundToInt

fun Snackbar.styleSnackbar(buttonBackgroundColor:Int = ContextCompat.getColor(this.view.context, R.color.colorPrimary)) =
    apply {
        val context = view.context
        setActionTextColor(ContextCompat.getColor(context, R.color.whiteNoAlpha))
        val snackBarView = view
        snackBarView.setBackgroundColor(
            ContextCompat.getColor(
                context, R.color.status_message_background_color
            )
        )
        // The action button and the text view are looked up by their Material ids and skipped when
        // absent.
        val buttonView = snackBarView.findViewById<Button>(R.id.snackbar_action)
        buttonView?.setBackgroundColor(buttonBackgroundColor)
        val density = this.context.resources.displayMetrics.density
        // Converts 10 dp to pixels; for example, density 2.0 gives 20 px of horizontal padding.
        val padding = (10 * density).roundToInt()
        buttonView?.setPadding(padding, 0, padding, 0)

        val snackbarTextView: TextView? = snackBarView.findViewById(R.id.snackbar_text)
        snackbarTextView?.apply {
            TextViewCompat.setTextAppearance(this, R.style.ArticleText)
            this.maxLines = 6
        }
    }


fun CoordinatorHost.createSnackbar(message: String, duration: Int): Snackbar? {
    val coordinatorLayout = getCoordinatorLayout() ?: return null
    val haChromeView = getContentView()

    return Snackbar.make(coordinatorLayout, message, duration).apply {
        // Anchoring keeps the Snackbar above the content view instead of at the layout's bottom
        // edge.
        setAnchorView(haChromeView)
        // Lifts the default single-line limit so longer messages wrap.
        view.findViewById<TextView>(R.id.snackbar_text).setSingleLine(false)
    }
}

fun CoordinatorHost.showSnackbarResource(@StringRes stringRes: Int, label: String? = null) {
    val coordinatorLayout = getCoordinatorLayout() ?: return

    // The string is resolved with the coordinator layout's context, which is why the layout is
    // fetched here before createSnackbar fetches it again.
    val message = coordinatorLayout.context.getString(stringRes)
    val duration = Snackbar.LENGTH_LONG

    createSnackbar(message, duration)?.show()
}

fun CoordinatorHost.showSnackbarMessage(text: String, label: String? = null) {
    val duration = Snackbar.LENGTH_LONG

    createSnackbar(text, duration)?.show()
}
