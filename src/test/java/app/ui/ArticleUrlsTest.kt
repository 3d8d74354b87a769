/*
 * Checks the string extensions that pull an article id out of links, redirects and other id forms,
 * and the colour parsing behind section colours. In the links, only the brand's own host yields an
 * id from resolveArticleId. extractArticleIdOrFallback reads the remaining forms.
 */
package app.ui

import androidx.core.content.ContextCompat
import dk.watchmedier.mediawatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArticleUrlsTest {

    @Test
    fun articleIdsComeFromTheBrandsLinksRedirectsAndOtherForms() {
        // The brand's own host: the digits before ".ece", or after "article/".
        assertEquals("10001", "https://mediawatch.example/article/10001.ece".resolveArticleId(false))
        assertEquals("10002", "https://www.mediawatch.example/news/article/10002".resolveArticleId(false))
        // A redirect id counts only when asked for.
        val redirect = "https://mediawatch.example/eceRedirect?articleId=10003"
        assertEquals("10003", redirect.resolveArticleId(true))
        assertNull(redirect.resolveArticleId(false))
        // Other hosts give nothing here; the fallback reads content links, "article_" ids, bare ids and app links.
        assertNull("https://other.example/article/10001.ece".resolveArticleId(true))
        // The fallback does not rescue another host's .ece link; it reads only the forms tested
        // below.
        assertNull("https://other.example/article/10001.ece".extractArticleIdOrFallback(true))
        assertEquals("10004", "https://other.example/content/article/10004".extractArticleIdOrFallback(true))
        assertEquals("10005", "teaser_article_10005".extractArticleIdOrFallback(true))
        // A bare number is taken as the id itself.
        assertEquals("10006", "10006".extractArticleIdOrFallback(true))
        assertEquals("10007", "newsapp://articles/10007".extractArticleIdOrFallback(true))
    }

    @Test
    fun sectionColourIsTheMetadataColourElseThePrimaryColour() {
        val primary = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorPrimary)
        // A six-digit hex string parses as an opaque colour, with alpha FF added in front.
        assertEquals(0xFF1B3A57.toInt(), "1B3A57".parseColor())
        assertNull("not a colour".parseColor())
        assertEquals(0xFF1B3A57.toInt(), SectionColors.getSectionColor("1B3A57"))
        // Unparseable or null metadata falls back to the app's primary colour resource.
        assertEquals(primary, SectionColors.getSectionColor("not a colour"))
        assertEquals(primary, SectionColors.getSectionColor(null))
    }
}
