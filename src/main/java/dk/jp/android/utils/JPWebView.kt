package dk.jp.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import app.ui.viewCoroutineScope
import app.ui2.WebViewBinding2
import article.content.WebContent
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Web view for embedded article blocks (view_jpwebview). It shows a WebContent: its html, or its
 * url when there is no html. External content is loaded only when the user's consent allows it.
 * Over the content it shows its state panels (view_jpwebview_states): the consent panel while
 * consent is missing (its button opens the consent dialog), the loading panel while the page
 * loads, and the error panel with retry when loading fails.
 */
@SuppressLint("SetJavaScriptEnabled")
class JPWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    companion object {
        val TAG: String = JPWebView::class.java.simpleName
        /**
         * Html blocks are loaded with this base URL as their origin.
         */
        private const val HTML_BASE_URL = "https://localhost/"
    }

    /** True while the shown content came from an html block rather than a url. */
    var loadingFromHtmlBlock = false

    /** Set when the page has finished loading; false makes the next loadContent load again. */
    var finishedRendering = false

    /**
     * The content of the last load that passed the consent check; retry reloads it and loadContent
     * compares against it by identity.
     */
    private var loadedContent: WebContent? = null

    /**
     * Inflated without attaching; init adds it as a child so it covers the page.
     */
    private val states = WebViewBinding2.bind(LayoutInflater.from(context).inflate(R.layout.view_jpwebview_states, this, false))

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // WebView is an AbsoluteLayout, so its children take AbsoluteLayout params; position 0,0
        // with match_parent covers the whole view.
        @Suppress("DEPRECATION")
        addView(states.root, AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0))
        // All panels start hidden.
        showState(null)
        states.btnConsent.setOnClickListener {
            // Granting consent does not reload by itself; the page appears on a later loadContent
            // call.
            viewCoroutineScope().launch(Dispatchers.Main) { JpApplication.consentManagementOrNull?.showCMP(context) }
        }
        states.btnRetry.setOnClickListener {
            // Clearing this lets loadContent pass its same-content check. Before any allowed load
            // there is nothing to retry.
            finishedRendering = false
            loadedContent?.let { content -> viewCoroutineScope().launch(Dispatchers.Main) { loadContent(content) } }
        }
        webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame errors show the error panel; failing subresources leave the page
                // as it is.
                if (request?.isForMainFrame == true) showState(states.constraintlayoutWebviewError)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // onPageFinished also fires after a failed load, so the error panel is kept.
                if (states.constraintlayoutWebviewError.visibility != VISIBLE) showState(null)
                finishedRendering = true
                // An html block takes the height of what it drew.
                if (loadingFromHtmlBlock) {
                    // contentHeight is in CSS pixels and is scaled by density, e.g. 300 at density
                    // 2.75 gives 825 px. Posted to run after this callback returns.
                    post { updateHeight((contentHeight * resources.displayMetrics.density).roundToInt(), resources.configuration.orientation) }
                }
            }
        }
    }

    /** Height of a block: 16:9 of the screen width, at most 3/4 of the screen height in landscape. */
    fun calculateHeight(orientation: Int): Int {
        val metrics = resources.displayMetrics
        // E.g. 1080 px wide gives 1080 * 9 / 16 = 607 (integer division).
        val height = metrics.widthPixels * 9 / 16
        // E.g. 2340 x 1080 in landscape: 16:9 gives 1316, the cap 1080 * 3 / 4 gives 810, so 810.
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) minOf(height, metrics.heightPixels * 3 / 4) else height
    }

    /**
     * Half the calculated height; updateHeight never goes below it.
     */
    fun minimumHeightFor(orientation: Int): Int = calculateHeight(orientation) / 2

    /** Html blocks follow their content; url blocks get the calculated height. */
    fun layoutHeightFor(orientation: Int): Int =
        if (loadingFromHtmlBlock) ViewGroup.LayoutParams.WRAP_CONTENT else calculateHeight(orientation)

    /** Sets the given height, but not below the minimum for the orientation. */
    fun updateHeight(height: Int, orientation: Int) {
        // E.g. a drawn height of 200 px against a minimum of 303 px gives 303.
        val newHeight = max(height, minimumHeightFor(orientation))
        layoutParams?.let {
            // Reassigning layoutParams requests a new layout, so it is done only on a change.
            // Without layoutParams nothing is set.
            if (it.height != newHeight) {
                it.height = newHeight
                layoutParams = it
            }
        }
    }

    /**
     * Loads the content unless the same content has already rendered. Without consent to external
     * content nothing is loaded, and a later call (after a consent update) loads it.
     */
    suspend fun loadContent(content: WebContent) {
        // Same object only; an equal but new WebContent loads again.
        if (finishedRendering && loadedContent === content) return
        val allowed = JpApplication.consentManagementOrNull?.isExternalWebContentEnabled() ?: false
        // loadedContent and finishedRendering are left as they were, so the consent panel stays
        // until a later call finds consent.
        if (!allowed) return showState(states.constraintlayoutWebviewConsent)
        loadedContent = content
        finishedRendering = false
        showState(states.constraintlayoutWebviewLoading)
        settings.useWideViewPort = content.isScaleWebContent
        settings.loadWithOverviewMode = content.isScaleWebContent
        val html = content.html
        // Set before loading because onPageFinished reads it.
        loadingFromHtmlBlock = html != null
        if (html != null) {
            // The viewport meta sizes the page to the device width; margin 0 keeps the html flush
            // with the view.
            val page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body style=\"margin:0\">$html</body></html>"
            loadDataWithBaseURL(HTML_BASE_URL, page, "text/html", "utf-8", null)
        } else {
            content.url?.let { loadUrl(it) }
        }
    }

    /** Shows the given state panel over the content, or none. */
    private fun showState(panel: View?) {
        listOf(states.constraintlayoutWebviewConsent, states.constraintlayoutWebviewLoading, states.constraintlayoutWebviewError)
            .forEach { it.visibility = if (it === panel) VISIBLE else GONE }
        // With no panel the container is hidden too, so it does not cover the page.
        states.root.visibility = if (panel == null) GONE else VISIBLE
    }
}
