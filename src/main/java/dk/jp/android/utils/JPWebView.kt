package dk.jp.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import article.content.WebContent
import dk.jp.android.app.JpApplication
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Web view for embedded article blocks (view_jpwebview). It shows a WebContent: its html, or its
 * url when there is no html. External content is loaded only when the user's consent allows it.
 */
@SuppressLint("SetJavaScriptEnabled")
class JPWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    companion object {
        val TAG: String = JPWebView::class.java.simpleName
        private const val HTML_BASE_URL = "https://localhost/"
    }

    /** True while the shown content came from an html block rather than a url. */
    var loadingFromHtmlBlock = false

    /** Set when the page has finished loading; false makes the next loadContent load again. */
    var finishedRendering = false

    private var loadedContent: WebContent? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                finishedRendering = true
                // An html block takes the height of what it drew.
                if (loadingFromHtmlBlock) {
                    post { updateHeight((contentHeight * resources.displayMetrics.density).roundToInt(), resources.configuration.orientation) }
                }
            }
        }
    }

    /** Height of a block: 16:9 of the screen width, at most 3/4 of the screen height in landscape. */
    fun calculateHeight(orientation: Int): Int {
        val metrics = resources.displayMetrics
        val height = metrics.widthPixels * 9 / 16
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) minOf(height, metrics.heightPixels * 3 / 4) else height
    }

    fun minimumHeightFor(orientation: Int): Int = calculateHeight(orientation) / 2

    /** Html blocks follow their content; url blocks get the calculated height. */
    fun layoutHeightFor(orientation: Int): Int =
        if (loadingFromHtmlBlock) ViewGroup.LayoutParams.WRAP_CONTENT else calculateHeight(orientation)

    /** Sets the given height, but not below the minimum for the orientation. */
    fun updateHeight(height: Int, orientation: Int) {
        val newHeight = max(height, minimumHeightFor(orientation))
        layoutParams?.let {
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
        if (finishedRendering && loadedContent === content) return
        val allowed = JpApplication.consentManagementOrNull?.isExternalWebContentEnabled() ?: false
        if (!allowed) return
        loadedContent = content
        finishedRendering = false
        settings.useWideViewPort = content.isScaleWebContent
        settings.loadWithOverviewMode = content.isScaleWebContent
        val html = content.html
        loadingFromHtmlBlock = html != null
        if (html != null) {
            val page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body style=\"margin:0\">$html</body></html>"
            loadDataWithBaseURL(HTML_BASE_URL, page, "text/html", "utf-8", null)
        } else {
            content.url?.let { loadUrl(it) }
        }
    }
}
