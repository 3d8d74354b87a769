/*
 * Shows embedded web content in a JPWebView whose height is derived from the screen orientation.
 * bind sizes the view first, then launches the load on the main dispatcher in the view's coroutine
 * scope, so the content loads into an already sized view. refreshHeight passes the current height
 * and orientation to updateHeight.
 */
package article.holders

import android.view.View
import app.ui.viewCoroutineScope
import article.content.Content
import article.content.WebContent
import dk.jp.android.utils.JPWebView
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebContentHolder(itemView: View) : ArticleItemHolder(itemView) {
    override fun bind(content: Content) {
        setLoading(false)

        // When the layout has no such view, bind does nothing beyond clearing the loading state.
        val webView = itemView.findViewById<JPWebView>(R.id.web_content_webview)
        webView?.apply {
            val height = calculateHeight(itemView.resources.configuration.orientation)
            // Sets both the minimum and the layout height so the view starts at the computed size.
            webView.minimumHeight = height

            webView.layoutParams.height = height

            webView.viewCoroutineScope().launch(Dispatchers.Main) {
                // The cast runs inside the coroutine, so non-web content fails when the launched
                // block runs, not during bind.
                webView.loadContent(content as WebContent)
            }

        }
    }

    fun refreshHeight() {
        val webView = itemView.findViewById<JPWebView>(R.id.web_content_webview)
        webView?.apply {
            updateHeight(webView.height, itemView.resources.configuration.orientation)
        }
    }
}
