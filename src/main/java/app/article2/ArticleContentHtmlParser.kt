/*
 * Turns an article's HTML body into an ordered list of Content blocks. Running text is gathered as
 * a pending HTML string, and each special element (quote, fact box, review, table, list, image,
 * iframe, blockquote, toolbox, inline video) first flushes that string into a TextContent and then
 * appends its own block, so text and rich blocks keep document order. parseArticleBody seeds the
 * shared articleContentList with the caller's header items and cleans the DOM through
 * selectElements, which removes ignored nodes, unwraps divs and spans and lifts special tags up to
 * body. It then walks the top-level elements in parseElements, where every handler takes the
 * pending string and returns the new one. Embeds go through addEmbedHtml into WebContent, and
 * fromHtml renders text HTML as a styled Spanned for a TextView.
 */
package app.article2

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import article.content.UnsupportedContent
import article.content.Content
import article.content.FactBoxContent
import article.content.ImageContent
import article.content.ListContent
import article.content.SpreakerShowContent
import article.content.PodcastEpisodeContent
import article.content.QuoteContent
import article.content.RatingContent
import article.content.TextContent
import article.content.VideoContent
import article.content.WebContent
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.utils.JPWebView
import dk.jp.android.utils.downloadClassAsync
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import app.ui.HtmlImageGetter
import app.ui.normalizeAbsoluteUrlString
import app.ui.trimSpanned
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser
import org.jsoup.select.Elements
import java.lang.ref.WeakReference

/**
 * One instance carries one parse's output in articleContentList, and parseArticleBody rebinds that
 * field on every call, so reusing an instance switches all handlers to the newest list.
 */
class ArticleContentHtmlParser {

    /**
     * Output list written by every handler. parseArticleBody assigns the caller's header list
     * itself rather than a copy, so appended blocks grow that list. It is lateinit, so any handler
     * that runs before parseArticleBody throws on access.
     */
    @Suppress("PropertyName")
    lateinit var articleContentList: MutableList<Content>
    /**
     * A CSS selector of tags that become their own blocks. splitSpecialTags lifts matches toward
     * body, parseElements dispatches on them, and collectNodeText splits the string on commas to
     * get plain tag names.
     */
    @Suppress("PropertyName")
    private val specialTagQuery = "citat,fakta,table,anmeld,ul,ol,img,blockquote,iframe,toolbox,inlinevideo"


    /**
     * Fallback for content that can't be shown inline. When the article's desktopUrl parses as an
     * HttpUrl, it flushes pending text, appends an UnsupportedContent with that URL and returns
     * the flush result, which is always "". Otherwise it returns dst unchanged so text keeps
     * accumulating.
     */
    private fun addArticleLinkBlock(article: Article?, parser: ArticleContentHtmlParser, dst: String): String {
        return article
            ?.desktopUrl
            ?.toHttpUrlOrNull()
            ?.let { url ->
                flushTextBlock(dst, parser).apply {
                    parser.articleContentList.add(UnsupportedContent(url))
                }
            }
            ?: dst
    }

    private fun cleanDivs(doc: Document, exchangeDivTags: Boolean, unwrapEmptyDivs: Boolean) {
        if (unwrapEmptyDivs) {
            // A div counts as empty when it has no text at all or no text of its own, so
            // <div><p>x</p></div> is unwrapped too. Unwrapping replaces the div by its children,
            // so the content stays.
            val empty = doc.select("div").filter { !it.hasText() || it.ownText().isNullOrBlank() }
            empty.forEach { it.unwrap() }
        }
        if (exchangeDivTags) {
            // Strip all attributes from the divs and turn them into anchors
            doc.select("div").forEach { element ->
                element.attributes().removeAll { true }
            }
            // The rename runs after the attributes are cleared, so the new anchors carry no href.
            // Adjacent ones leave "</a><a>" seams, which flushTextBlock removes before it emits
            // text.
            doc.select("div").tagName("a")
        }
    }

    // Moves the first special tag out of its parent, repeating until it sits directly in body
    private fun splitSpecialTags(element: Element, parser: ArticleContentHtmlParser) {
        // Each call handles only the first match in document order and recurses after every split.
        // Recursion stops once that first match's parent is body.
        element
            .select(parser.specialTagQuery)
            .firstOrNull()
            ?.let { tag ->
                tag
                    .parent()
                    ?.also {
                        // Rebuilds the parent's opening tag text, such as <p class="x">, and its
                        // closing tag, so the pieces on either side of the special tag can be
                        // wrapped in copies of the parent.
                        val parentElementClone = it.clone()
                        val tagName = parentElementClone.tagName()
                        val tagAttr = it.attributes()
                            .let { attr -> if (attr.isEmpty()) "" else " $attr" }
                            .let { attr -> "<$tagName$attr>" }
                        val tagCloseName = "</$tagName>"
                        val originalOuterHtml = tag.outerHtml()
                        // A special tag that already sits directly in body ends the recursion.
                        if (tagName != "body") {
                            // Splits the parent's inner HTML on the special tag's serialized form.
                            // For example, <p>a<img src="i">b</p> gives the parts ["a", "b"].
                            val parts = parentElementClone
                                .html()
                                .split(originalOuterHtml)
                            val size = parts.size
                            // Walks the parts in reverse because after() inserts right behind the
                            // parent, so later pieces must go in first to end up in document
                            // order. In the example, "b" adds <img> then <p>b</p> after the
                            // parent, and "a" becomes the parent's content, which yields
                            // <p>a</p><img src="i"><p>b</p>.
                            parts.withIndex().reversed().forEach { (index, s) ->
                                val part = s
                                    .removePrefix(tagAttr)
                                    .removeSuffix(tagCloseName)
                                // When the tag's HTML occurs more than twice, the middle parts
                                // take the else branch: each part is wrapped in a copy of the
                                // parent and preceded by another copy of the special tag.
                                when (index) {
                                    0 -> {
                                        it.html(part)
                                    }
                                    size - 1 -> {
                                        it.after("$tagAttr$part$tagCloseName")
                                        it.after(originalOuterHtml)
                                    }
                                    else -> {
                                        it.after("$tagAttr$part$tagCloseName")
                                        it.after(originalOuterHtml)
                                    }
                                }
                            }
                            // Re-queries from the top, because the split replaced the nodes that
                            // the previous match belonged to.
                            splitSpecialTags(element, parser)
                        }
                    }
            }
    }

    /**
     * Replaces every span by its children, so styled runs merge into the surrounding text.
     */
    private fun unwrapSpans(doc: Document) = doc.select("span").unwrap()

    /**
     * Parses the string as a body fragment, cleans it and returns the matches among body's
     * top-level children. It returns null when nothing matches or when parsing or cleaning throws,
     * and callers treat null as no content. Because select on Elements also looks at the elements
     * themselves, "*:root" returns the top-level children as they are.
     */
    fun String.selectElements(cssQuery: String,
                              exchangeDivTags: Boolean = true,
                              unwrapSpans: Boolean = true,
                              unwrapEmptyDivsIfDomContainsScript: Boolean = true): Elements? {
        return try {
            Jsoup.parseBodyFragment(this).also { dom ->
                dom.select(".native-app-ignore").remove()
                // Elements marked with native-app-ignore and inline image captions are removed
                // before any restructuring, so they never reach a handler.
                dom.select("*.inline-image-caption").remove()
                // Unwrap empty divs unless the dom contains javascript
                cleanDivs(dom, exchangeDivTags, unwrapEmptyDivsIfDomContainsScript || dom.select("script").isEmpty())
                if (unwrapSpans) {
                    this@ArticleContentHtmlParser.unwrapSpans(dom)
                }
                splitSpecialTags(dom, this@ArticleContentHtmlParser)
                // Outline mode puts every element on its own line in later outerHtml calls made on
                // this document.
                dom.outputSettings().outline(true).syntax(Document.OutputSettings.Syntax.html)
            }.run {
                body().children().select(cssQuery).takeIf { it.isNotEmpty() }
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Normalizes the trimmed HTML and parses it. It then strips inline styles from links, adds a
     * min-width rule for .instagram-media and the optional customHead to the head, and serializes
     * head children before body children. Entities are unescaped, the result passes through
     * resizeIframeHeight, and it is appended as a WebContent. If normalization yields null or any
     * step throws, nothing is added.
     */
    fun addEmbedHtml(toList: MutableList<Content>,
                     embedHtml: String,
                     customHead: String? = null,
                     resizeIframe: Boolean = false) {
        try {
            embedHtml.trim().normalizeAbsoluteUrlString()
                ?.run {
                    Jsoup
                        .parseBodyFragment(this)
                        .run {
                            select("a").removeAttr("style")
                            head().append("<style>.instagram-media { min-width: 180px !important; }</style>")
                            customHead?.let { head().append(it) }
                            outputSettings().outline(true).syntax(Document.OutputSettings.Syntax.html)
                            body()
                                .children()
                                .outerHtml()
                                .let { head().children().outerHtml() + it }
                                .toValidHtml()
                        }
                }
        } catch (e: Exception) {
            // Turning the failure into null skips the also block below, so a broken embed adds no
            // entry.
            null
        }?.also {
            // When a top-level iframe exists, only that iframe's HTML is kept, with its height
            // scaled; otherwise the HTML passes through unchanged.
            val html = resizeIframeHeight(it)
            toList.add(WebContent(html, isScaleWebContent = resizeIframe))
        }
    }

    /**
     * Reparses the element's HTML, removes every script element and returns the remaining
     * top-level HTML, or "" if anything throws.
     */
    fun Element.stripScripts(): String = try {
        val dom = Jsoup.parseBodyFragment(outerHtml())
        dom.outputSettings().outline(true).syntax(Document.OutputSettings.Syntax.html)
        dom.select("script").remove()
        dom.body().children().select("*:root").outerHtml()
    } catch (e: Exception) {
        ""
    }

    /**
     * Renders in legacy mode (flag 0). Images load through HtmlImageGetter only while the TextView
     * is still alive; otherwise the getter is null. BulletSpans are swapped for ones from
     * BulletSpanFactory in the primary color, sub- and superscripts shrink to 65%, and the result
     * is trimmed.
     */
    fun fromHtml(text: String, textViewReference: WeakReference<TextView>): Spanned {
        val textView = textViewReference.get()
        return HtmlCompat.fromHtml(text, 0, textView?.let { HtmlImageGetter(textView) }, null)
            .replaceSpans(BulletSpan::class.java,
                BulletSpanFactory(ContextCompat.getColor(JpApplication.getInstanceOrCreate().applicationContext,
                    R.color.colorPrimary)))
            .resizeSpans(SubscriptSpan::class.java)
            .resizeSpans(SuperscriptSpan::class.java)
            .trimSpanned()
    }

    private fun Spanned.resizeSpans(spanClass: Class<*>): Spannable {
        // SpannableString.valueOf reuses the instance if it is already a SpannableString and
        // copies it otherwise.
        val spannable = SpannableString.valueOf(this)
        spannable.getSpans(0, spannable.length, spanClass).forEach { span ->
            val spanStart = spannable.getSpanStart(span)
            val spanEnd = spannable.getSpanEnd(span)
            val sizeSpan = RelativeSizeSpan(0.65f)
            // The original span stays, and a RelativeSizeSpan of 0.65 is layered over the same
            // range. A position of -1 means the span isn't attached, so it is skipped.
            if (spanStart != -1 && spanEnd != -1) {
                spannable.setSpan(sizeSpan, spanStart, spanEnd, 0)
            }
        }
        return spannable
    }

    private fun Spanned.replaceSpans(spanClass: Class<*>, factory: SpanFactory): Spannable {
        val spannable = SpannableString.valueOf(this)
        spannable.getSpans(0, spannable.length, spanClass).forEach { span ->
            val spanStart = spannable.getSpanStart(span)
            val spanEnd = spannable.getSpanEnd(span)
            val newSpan = factory.create()
            // The old span is removed even when its range is invalid, and a fresh factory span
            // takes over only valid ranges, with flags 0.
            spannable.removeSpan(span)
            if (spanStart != -1 && spanEnd != -1) {
                spannable.setSpan(newSpan, spanStart, spanEnd, 0)
            }
        }
        return spannable
    }

    /**
     * The returned list is the same object as articleHeader, with the body blocks appended after
     * the header items.
     */
    fun parseArticleBody(articleBody: String, articleHeader: MutableList<Content>, article: Article?): List<Content> {
        articleContentList = articleHeader
        val elements = articleBody.selectElements("*:root")
        // Removes a run of blank paragraphs at the start by walking forward through the siblings;
        // the next line does the same from the end, walking backward.
        elements?.firstOrNull()?.parseBlockquoteUnused(true)
        elements?.lastOrNull()?.parseBlockquoteUnused(false)
        parseElements(elements, article = article)
            .also {
                if (it.isNotBlank())
                    // Leftover text after the last special block is added directly when it isn't
                    // blank, without going through flushTextBlock.
                    articleContentList.add(TextContent(it))
            }
        return articleContentList
    }

    /**
     * If this element is a <p> whose descendants are only br or p and whose text is blank, it is
     * emptied and detached, and the same test moves to the next or previous sibling. The walk
     * stops at the first element that fails the test.
     */
    private fun Element.parseBlockquoteUnused(next: Boolean): Element? {
        var result: Element? = null
        if (tagName() == "p"
            && children().select(":not(br,p)").let { it == null || it.isEmpty() }
            && text().let { it == null || it.isBlank() }
        ) {
            val element = if (next) {
                // The sibling is read before remove(), because a detached element no longer has
                // siblings.
                nextElementSibling()
            } else {
                previousElementSibling()
            }
            empty()
            if (hasParent()) {
                remove()
                if (element != null) {
                    result = element.parseBlockquoteUnused(next)
                }
            }
        }
        return result
    }

    /**
     * Decodes HTML entities as body text, not attribute text; for example, "&amp;" becomes "&".
     */
    fun String.toValidHtml(): String = Parser.unescapeEntities(this, false)

    /**
     * Folds the elements into the pending text string: each tag's handler may flush it, append a
     * block and return the new pending text. For null or empty input it returns "" rather than
     * textOutput. Jsoup lowercases HTML tag names, so <CITAT> still matches "citat".
     */
    fun parseElements(elements: Elements?,
                      textOutput: String = "",
                      article: Article?): String {
        var dst = textOutput
        if (elements.isNullOrEmpty()) {
            return ""
        }
        elements.forEach { el ->
            when (el.tagName()) {
                "script" -> {
                }
                "style" -> {
                    // ignore
                }
                "blockquote" -> {
                    dst = parseBlockquote(el, this, dst)
                }
                "iframe" -> {
                    dst = parseIframe(el, this, dst)
                }
                "img" -> {
                    dst = parseImage(el, this, article, dst)
                }
                "anmeld" -> {
                    dst = parseReviewBox(el, article, this, dst)
                }
                "citat" -> {
                    dst = parseQuoteBox(el, article, this, dst)
                }
                "fakta" -> {
                    dst = parseFactsBox(el, article, this, dst)
                }
                "toolbox" -> {
                    dst = parseToolbox(el, article, this, dst)
                }
                "table" -> {
                    dst = parseTable(el, this, dst)
                }
                "inlinevideo" -> {
                    dst = parseInlineVideo(el, this, dst)
                }
                "ul" -> {
                    dst = parseUnorderedList(el, this, dst)
                }
                "ol" -> {
                    dst = parseOrderedList(el, this, dst)
                }
                else -> {
                    // Any other tag is added to the pending text by collectNodeText, which also
                    // handles special tags nested inside it.
                    dst = collectNodeText(el, this, article, dst)
                }
            }
        }
        return dst
    }

    /**
     * Looks up the toolbox by matching its id against the element's id attribute, then picks the
     * embed code by toolboxSource. With no match or null code, dst is returned unchanged and the
     * tag adds nothing. SoundCloud code becomes a link block, and code holding an iframe goes
     * through the iframe handler. Other code without "script" is parsed as ordinary article HTML;
     * code with it becomes a WebContent embed.
     */
    private fun parseToolbox(element: Element,
                             article: Article?,
                             parser: ArticleContentHtmlParser,
                             dst: String): String {
        return article
            ?.toolBoxes
            ?.find { it.id.toString() == element.attr("id") }
            ?.let { toolbox ->
                when (toolbox.toolboxSource) {
                    "watchEmbeddedCode" -> {
                        toolbox.watchEmbeddedCode
                    }
                    "fbTool" -> {
                        toolbox.facebookEmbedCode
                    }
                    "otherTool" -> {
                        toolbox.otherToolsCode
                    }
                    "embeddedCode" -> {
                        toolbox.socialMediaEmbeddedCode
                    }
                    else -> {
                        // An unknown source is logged and recorded to Crashlytics with the article
                        // and toolbox details, and the article link block is used instead.
                        val crashlytics = Firebase.crashlytics
                        crashlytics.log("E/ArticleContentHtmlParser: used in article: ${article.idString}")
                        crashlytics.log("E/ArticleContentHtmlParser: toolbox id: ${toolbox.id}")
                        crashlytics.log("E/ArticleContentHtmlParser: toolbox: $toolbox")
                        crashlytics.recordException(
                            Exception("E/ArticleContentHtmlParser: Unsupported toolboxSource: ${toolbox.toolboxSource}")
                        )
                        // Pending text is flushed first, so addArticleLinkBlock receives "" and
                        // returns "" whether or not a link is added; the return leaves
                        // parseToolbox at once.
                        return addArticleLinkBlock(article, parser, flushTextBlock(dst, parser))
                    }
                }
            }?.let { code ->
                code
                    .extractSourceUrl(parser)
                    ?.let { html ->
                        when {
                            html.isSoundCloudEmbed() -> {
                                addArticleLinkBlock(article, parser, dst)
                            }
                            else -> {
                                // Flushes pending text before the embed so its block keeps its
                                // place in order.
                                val dst1 = flushTextBlock(dst, parser)
                                with(parser) { html.selectElements("iframe") }
                                    ?.firstOrNull()
                                    ?.let { parser.parseElements(Elements(it), "", article) }
                                    ?: run {
                                        // Protocol-relative src values get an explicit https
                                        // scheme.
                                        val embedHtml = html.replace("src=\"//", "src=\"https://")
                                        if (!html.contains("script", ignoreCase = true)) {
                                            // The script-free case parses the embed as ordinary
                                            // article elements starting from empty text, flushes
                                            // whatever text they leave and returns "".
                                            return flushTextBlock(
                                                parser.parseElements(with(parser) { embedHtml.selectElements("*:root") },
                                                    "",
                                                    article),
                                                parser)
                                        }
                                        // The case with "script" keeps the whole embed as one
                                        // WebContent, and the already flushed result "" is
                                        // returned.
                                        parser.addEmbedHtml(toList = parser.articleContentList,
                                            embedHtml = embedHtml)
                                        dst1
                                    }
                            }
                        }
                    }
            }
            ?: dst
    }

    /**
     * Reparses without renaming divs or unwrapping spans, unwraps empty divs only when the code
     * has no script, and returns the normalized HTML. It returns null when nothing parses or
     * normalization fails.
     */
    private fun String.extractSourceUrl(parser: ArticleContentHtmlParser): String? = with(parser) {
        this@extractSourceUrl.selectElements("*:root",
            exchangeDivTags = false,
            unwrapSpans = false,
            unwrapEmptyDivsIfDomContainsScript = false)
    }
        ?.outerHtml()
        ?.normalizeAbsoluteUrlString()

    /**
     * Case-insensitive substring test against the listed markers.
     */
    private fun String.isSoundCloudEmbed(): Boolean = listOf("soundcloud.com/player")
        .any { this.contains(it, true) }

    /**
     * Returns srcHtml plus this element's contribution. An empty paragraph adds nothing, and an
     * element with no special descendant adds its script-free HTML. Otherwise the element is
     * rebuilt by hand: at a special child, the open tag is closed, the child goes to parseElements
     * with the pending text (which flushes it), and the tag is reopened. For example, <p>a<img
     * src=x>b</p> with "" flushes <p>a</p>, adds the image and leaves <p>b</p>.
     */
    private fun collectNodeText(element: Element,
                                parser: ArticleContentHtmlParser,
                                article: Article?,
                                srcHtml: String): String = element
        .run {
            val specialTags = parser.specialTagQuery.split(",")
            val elementsSel = children()
            val dst = when {
                isEmptyParagraph(element) -> srcHtml
                elementsSel.isEmpty() || elementsSel.select(parser.specialTagQuery).isEmpty() -> {
                    srcHtml + with(parser) { element.stripScripts() }
                }
                else -> {
                    // Fix broken Elements by Jsoup by constructing htmlOpenTag and
                    // htmlClosingTag manually
                    attributes()
                        .let { if (it.isEmpty()) "" else " $it" }
                        .let { "<${tagName()}$it>" }
                        .let {
                            "</${tagName()}>".let { ending ->
                                childNodes()
                                    .fold(srcHtml + it) { src, node ->
                                        when (node) {
                                            is TextNode -> node
                                                .wholeText
                                                .trim()
                                                .normalizeAbsoluteUrlString()
                                                ?.let { text -> src + text }
                                                ?: src
                                            is Element -> when {
                                                // Text nodes are trimmed and normalized (dropped if
                                                // that yields null), and non-element, non-text nodes
                                                // such as comments are dropped.
                                                node.matchesAnyTagName(specialTags) -> {
                                                    parser.parseElements(Elements(node),
                                                        src + ending,
                                                        article) + it
                                                }
                                                else -> collectNodeText(node, parser, article, src)
                                            }
                                            else -> src
                                        }
                                    } + ending
                            }
                        }
                }
            }
            // Reparses the whole accumulated string, including earlier text, and drops top-level
            // empty paragraphs, such as the <p></p> left when a special child opened an element.
            // If nothing parses, the result is "".
            with(parser) { dst.selectElements("*:root") }
                ?.fold("") { acc, el ->
                    when {
                        isEmptyParagraph(el) -> acc
                        else -> acc + el.outerHtml()
                    }
                } ?: ""
        }

    companion object {

        /**
         * If a top-level iframe exists, its height becomes newHeight or 1.25 times the current
         * integer height, and only that iframe's HTML is returned. For example, height="200"
         * becomes "250.0", because Int times 1.25 is a Double. A missing or non-integer height
         * with no newHeight leaves the height as it is. With no iframe, or on an exception, the
         * input comes back unchanged.
         */
        fun resizeIframeHeight(html: String, newHeight: Int? = null): String = try {
            Jsoup.parseBodyFragment(html)
                .body()
                .children()
                .select("iframe:root")
                .firstOrNull()
                ?.let { firstIframeElement ->
                    val currentHeight = firstIframeElement.attr("height").toIntOrNull()
                    val height: Number? = newHeight ?: currentHeight?.let { it * 1.25 }
                    height?.let { firstIframeElement.attr("height", it.toString()) }
                    firstIframeElement.outerHtml()
                }
        } catch (e: Exception) {
            JPLog.d(Firebase.crashlytics, JPWebView.TAG, e, "")
            null
        } ?: html

        /**
         * Always returns "", which becomes the new pending text. For example, "<a>x</a><a>y</a>"
         * turns into "<a>xy</a>" before it is stored. A TextContent is added only when the
         * rendered, trimmed text is non-empty, so markup with only tags or whitespace adds
         * nothing.
         */
        private fun flushTextBlock(html: String, parser: ArticleContentHtmlParser): String {
            val htmlCleanedOfPointlessATags = html.replace("</a><a>", "")
            HtmlCompat.fromHtml(htmlCleanedOfPointlessATags, 0)
                .trimSpanned()
                .takeIf { it.isNotEmpty() }
                ?.let {
                    parser.articleContentList.add(TextContent(htmlCleanedOfPointlessATags))
                }
            return ""
        }

        /**
         * A paragraph is empty when it has no child elements and no or blank text, or when it
         * serializes exactly to "<p>&nbsp;</p>".
         */
        private fun isEmptyParagraph(element: Element): Boolean {
            if (element.tagName() == "p" && element.children().isEmpty()) {
                if (!element.hasText()) {
                    return true
                }
                if (element.text().isNullOrBlank()) {
                    return true
                }
            }
            return element.outerHtml() == "<p>&nbsp;</p>"
        }

        /**
         * Case-insensitive comparison of this element's tag name with each listed name.
         */
        private fun Element.matchesAnyTagName(items: List<String>): Boolean = items.any { it.equals(this.tagName(), true) }

        /**
         * Flushes pending text, then embeds the blockquote together with every script element
         * among its siblings, joined by newlines, so the embed keeps the scripts placed next to
         * it. If normalizing the scripts yields null, the blockquote is embedded alone.
         */
        private fun parseBlockquote(element: Element,
                                    parser: ArticleContentHtmlParser,
                                    dst: String): String = flushTextBlock(dst, parser)
            .also {
                val wantedHtml = element
                    .siblingElements()
                    .select("script:root")
                    .mapNotNull { it.outerHtml() }
                    .joinToString("\n")
                    .normalizeAbsoluteUrlString()
                    ?.let { "${element.outerHtml()}\n$it" }
                    ?: element.outerHtml()
                wantedHtml
                    .replace("src=\"//", "src=\"https://")
                    .run {
                        parser.addEmbedHtml(toList = parser.articleContentList, embedHtml = this)
                    }
            }

        /**
         * Picks the first fact box whose id matches the id attribute. Only a box with non-blank
         * text flushes pending text and adds a FactBoxContent; otherwise dst is returned
         * unchanged.
         */
        private fun parseFactsBox(element: Element,
                                  article: Article?,
                                  parser: ArticleContentHtmlParser,
                                  dst: String): String = article
            ?.factsBoxes
            ?.run {
                firstOrNull { it.id.toString() == element.attr("id") }
            }
            ?.takeIf { !it.text.isNullOrBlank() }
            ?.let {
                flushTextBlock(dst, parser).apply {
                    parser.articleContentList.add(FactBoxContent.fromItem(it))
                }
            } ?: dst

        /**
         * Pending text is flushed before anything else, so even a blank src returns "" after the
         * text has been emitted, and adds nothing.
         */
        private fun parseIframe(element: Element,
                                parser: ArticleContentHtmlParser,
                                dst: String): String {
            val dst1 = flushTextBlock(dst, parser)
            val originalSrc = element.attr("src")
            if (originalSrc.isBlank()) {
                return ""
            }
            val src = if (originalSrc.startsWith("//")) {
                "https:$originalSrc"
            } else {
                originalSrc
            }
            try {
                // Writes the https form back so any later serialization of this element carries
                // it; a failure here is ignored.
                element.attr("src", src)
            } catch (ex: Exception) {
                // ignore
            }
            // Captures the numeric id after episode_id= or show_id= in a Spreaker player URL, for
            // example "123" from "...player?episode_id=123".
            val episodeRegex = Regex("https://widget.spreaker.com/player\\?episode_id=([0-9]+).*", RegexOption.IGNORE_CASE)
            val showRegex = Regex("https://widget.spreaker.com/player\\?show_id=([0-9]+).*", RegexOption.IGNORE_CASE)
            // An episode gets a PodcastEpisodeContent with one download started now and a lambda
            // that starts a fresh one. addedEpisode stays null if the URL doesn't match or no
            // fetch URL can be built, and then the show check runs.
            val addedEpisode = episodeRegex
                .find(src)
                ?.destructured
                ?.let { (episodeId) ->
                    SpreakerEpisode
                        .Utils
                        .getHttpUrlFromId(episodeId)
                        ?.let { url ->
                            parser.articleContentList.add(
                                PodcastEpisodeContent(url.downloadClassAsync<SpreakerEpisode>(),
                                    { url.downloadClassAsync<SpreakerEpisode>() })
                            )
                        }
                }
            if (addedEpisode != null) {
                return dst1
            }
            // A show needs both the episodes URL and the show URL; if either is null, nothing is
            // added and the generic handling below runs.
            val addedShow = showRegex
                .find(src)
                ?.destructured
                ?.let { (showId) ->
                    SpreakerShowEpisodes.Utils.getHttpUrlFromId(showId)?.let { spreakerShowEpisodesFetchTask ->
                        SpreakerShow.Utils.getHttpUrlFromId(showId)?.let { spreakerShowFetchTask ->
                            parser
                                .articleContentList
                                .add(
                                    SpreakerShowContent(
                                        spreakerShowEpisodesFetchTask.downloadClassAsync<SpreakerShowEpisodes>(),
                                        spreakerShowFetchTask.downloadClassAsync<SpreakerShow>(),
                                        { spreakerShowEpisodesFetchTask.downloadClassAsync<SpreakerShowEpisodes>() } to
                                                { spreakerShowFetchTask.downloadClassAsync<SpreakerShow>() }
                                    )
                                )
                        }
                    }
                }
            if (addedShow == null) {
                // Sources on the listed hosts are embedded as full-width HTML; any other iframe
                // becomes a WebContent loaded from its URL.
                val addAsTextContent = listOf("datawrapper.dwcdn.net",
                    "https://www.google.com/maps/embed",
                    "ourworldindata.org")
                    .any { src.contains(it, true) }
                if (addAsTextContent) {
                    element.attr("width", "100%")
                    parser.addEmbedHtml(
                        toList = parser.articleContentList,
                        embedHtml = element.outerHtml())
                } else {
                    parser
                        .articleContentList
                        .add(WebContent(url = src))
                }
            }
            return dst1
        }

        private fun parseImage(element: Element,
                               parser: ArticleContentHtmlParser,
                               article: Article?,
                               dst: String): String = flushTextBlock(dst, parser).apply {
            Regex("""inline-image://(\w*)""", RegexOption.IGNORE_CASE)
                .find(element.attr("src"))
                ?.destructured
                ?.let { (image) ->
                    article
                        ?.inlineImages
                        ?.find { it.id == image }
                        .let {
                            parser.articleContentList.add(ImageContent.fromInlineImage(it))
                        }
                }
                ?: element
                    .takeIf { it.hasAttr("src") }
                    ?.also {
                        it
                            .attr("src")
                            .normalizeAbsoluteUrlString()
                            ?.let { url ->
                                parser.articleContentList.add(ImageContent.fromUrl(url))
                            }
                    }
        }

        /**
         * Flushes pending text and returns "". A src that normalizes becomes a VideoContent. The
         * imgsrc is kept only if it parses as an HttpUrl, and the caption is passed through as it
         * is.
         */
        private fun parseInlineVideo(element: Element,
                                     parser: ArticleContentHtmlParser,
                                     dst: String): String = flushTextBlock(dst, parser).apply {
            element
                .takeIf { it.hasAttr("src") }
                ?.also {
                    it
                        .attr("src")
                        .normalizeAbsoluteUrlString()
                        ?.let { url ->
                            parser
                                .articleContentList
                                .add(VideoContent(src = url,
                                    img = element
                                        .takeIf { it.hasAttr("imgsrc") }
                                        ?.attr("imgsrc")
                                        ?.normalizeAbsoluteUrlString()
                                        ?.toHttpUrlOrNull()
                                        ?.toString(),
                                    caption = element
                                        .takeIf { it.hasAttr("caption") }
                                        ?.attr("caption")))
                        }
                }
        }

        /**
         * Flushes pending text and adds the list's direct children, whatever their tag, as one
         * ordered ListContent.
         */
        private fun parseOrderedList(element: Element,
                                     parser: ArticleContentHtmlParser,
                                     dst: String): String = flushTextBlock(dst, parser)
            .also {
                parser.articleContentList.add(ListContent(element
                    .children()
                    .select("*:root"), ordered = true))
            }

        /**
         * Picks the quote box whose id matches the id attribute; only one with non-blank text
         * flushes pending text and adds a QuoteContent, otherwise dst is returned unchanged.
         */
        private fun parseQuoteBox(element: Element,
                                  article: Article?,
                                  parser: ArticleContentHtmlParser,
                                  dst: String): String = article
            ?.quoteBoxes
            ?.run {
                find { it.id.toString() == element.attr("id") }
            }
            ?.takeIf { !it.text.isNullOrBlank() }
            ?.let {
                flushTextBlock(dst, parser).apply {
                    parser.articleContentList.add(QuoteContent.fromItem(it))
                }
            } ?: dst

        /**
         * Same lookup as the quote box, but the box is kept only when its info is non-blank, and
         * it adds a RatingContent.
         */
        private fun parseReviewBox(element: Element,
                                   article: Article?,
                                   parser: ArticleContentHtmlParser,
                                   dst: String): String = article
            ?.reviewBoxes
            ?.run {
                find { it.id.toString() == element.attr("id") }
            }
            ?.takeIf { !it.info.isNullOrBlank() }
            ?.let {
                flushTextBlock(dst, parser).apply {
                    parser.articleContentList.add(RatingContent.fromItem(it))
                }
            }
            ?: dst

        /**
         * Flushes pending text, then embeds the table's HTML with https-fixed src values as a
         * WebContent. The inline stylesheet sets collapsed borders, left-aligned uppercase
         * headers, right-aligned cells and alternating row colors. resizeIframe sets the content's
         * scale flag.
         */
        private fun parseTable(element: Element,
                               parser: ArticleContentHtmlParser,
                               dst: String): String = flushTextBlock(dst, parser)
            .also {
                element
                    .outerHtml()
                    .replace("src=\"//", "src=\"https://")
                    .run {
                        parser.addEmbedHtml(toList = parser.articleContentList,
                            embedHtml = this,
                            customHead = """<style>
table {
  margin:20px 0;
  font:12px/16px Arial,sans-serif;
  border-collapse: collapse;
  margin-bottom:2px;
  width: auto;
}

th {
  text-align: left;
  font-weight:bold;
  text-transform:uppercase;
}

td {
  text-align: right;
}

td, th {
  padding: 8px;
  border-bottom:1px solid #ccc;
  padding:8px 20px 8px 10px;
}

tr:nth-child(even) {
  background-color: #f7f7f7;
}

tr:nth-child(odd) {
  background-color: #ffffff;
}
</style>""",
                            resizeIframe = true)
                    }
            }

        /**
         * Flushes pending text and adds the list's direct children as one ListContent with the
         * default ordering flag.
         */
        private fun parseUnorderedList(element: Element,
                                       parser: ArticleContentHtmlParser,
                                       dst: String): String = flushTextBlock(dst, parser)
            .also {
                parser
                    .articleContentList
                    .add(ListContent(element
                        .children()
                        .select("*:root")))
            }
    }
}
