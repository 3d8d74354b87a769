package app.article2

import android.text.style.BulletSpan

/**
 * Makes a new span for each range that ArticleContentHtmlParser.replaceSpans replaces.
 */
interface SpanFactory {
    /**
     * Return a new object on every call, because a span object marks only one range in a text.
     */
    fun create(): Any
}

/**
 * Bullets in the given color, with the standard gap.
 */
class BulletSpanFactory(private val color: Int) : SpanFactory {
    override fun create(): Any = BulletSpan(BulletSpan.STANDARD_GAP_WIDTH, color)
}
