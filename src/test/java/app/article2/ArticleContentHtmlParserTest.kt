package app.article2

import article.content.Content
import article.content.FactBoxContent
import article.content.ImageContent
import article.content.ListContent
import article.content.PodcastEpisodeContent
import article.content.QuoteContent
import article.content.RatingContent
import article.content.SpreakerShowContent
import article.content.TextContent
import article.content.UnsupportedContent
import article.content.WebContent
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.FactsBoxsItem
import dk.jp.android.entities.capi.article.QuoteBoxesItem
import dk.jp.android.entities.capi.article.ReviewBoxItem
import dk.jp.android.entities.capi.article.ToolBox
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.android.entities.spreaker.show.SpreakerShow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInBackend
import testsupport.awaitOffMain

@RunWith(RobolectricTestRunner::class)
class ArticleContentHtmlParserTest {

    /**
     * The box ids 1, 2 and 3 and the toolbox id "5" match the tags in the test HTML; the fakta id
     * 9 used there matches no box.
     */
    private val article = Article(
        id = 10001,
        desktopUrl = "https://mediawatch.example/article/10001.ece",
        factsBoxes = listOf(FactsBoxsItem(1, "The papers", "<p>Founded in 1898.</p>")),
        quoteBoxes = listOf(QuoteBoxesItem(2, "The editor", "Two voices.")),
        reviewBoxes = listOf(ReviewBoxItem(3, "Value for money", 3)),
        toolBoxes = listOf(ToolBox(id = "5", toolboxSource = "unknownTool")),
    )

    private fun parse(html: String) = ArticleContentHtmlParser().parseArticleBody(html, mutableListOf(), article)

    /**
     * Comparing simple class names checks both the kinds and their order in one assertion.
     */
    private fun kinds(items: List<Content>) = items.map { it::class.simpleName }

    @Test
    fun blocksComeOutInDocumentOrderWithTheTextAroundThem() {
        val items = parse(
            "<p> </p><p>Intro text.</p>" +
                "<ul><li>One</li><li>Two<ul><li>Nested</li></ul></li></ul><ol><li>First</li><li>Second</li></ol>" +
                "<fakta id=\"1\"></fakta><fakta id=\"9\"></fakta><citat id=\"2\"></citat><anmeld id=\"3\"></anmeld>" +
                "<p>Before <img src=\"http://cdn.example/pic.png\"> after</p>" +
                "<table><tr><td>79</td></tr></table><p>End.</p><p>&nbsp;</p>"
        )
        // Eleven items. The blank paragraphs at the start and end and the fakta tag with id 9 add
        // none, and the image paragraph adds three.
        assertEquals(
            listOf("TextContent", "ListContent", "ListContent", "FactBoxContent", "QuoteContent", "RatingContent",
                "TextContent", "ImageContent", "TextContent", "WebContent", "TextContent"),
            kinds(items)
        )
        // The item's HTML is exactly the paragraph; the blank paragraph before it leaves no trace.
        assertEquals("<p>Intro text.</p>", (items[0] as TextContent).html)
        // A list holds its own items only; a nested list stays inside its item.
        val unordered = items[1] as ListContent
        // Spaces are removed because the whitespace between an item's text and its nested list
        // does not matter here; "Two" plus "Nested" gives "TwoNested".
        assertEquals(listOf("One", "TwoNested"), unordered.items.map { it.text().replace(" ", "") })
        assertEquals(false, unordered.isOrdered)
        assertEquals(true, (items[2] as ListContent).isOrdered)
        // The box text is parsed like body text; an id the article lacks adds no box.
        assertEquals("The papers", (items[3] as FactBoxContent).header)
        assertEquals(listOf("TextContent"), kinds((items[3] as FactBoxContent).items))
        assertEquals("Two voices.", (items[4] as QuoteContent).text)
        // The review box's numeric score 3 comes out as the string "3".
        assertEquals("3", (items[5] as RatingContent).rating)
        // The paragraph around an image is closed before it and reopened after it.
        assertTrue((items[6] as TextContent).html.contains("Before"))
        // The image's http source is turned into an https URL.
        assertEquals("https://cdn.example/pic.png", (items[7] as ImageContent).image.smallUrl)
        assertTrue((items[8] as TextContent).html.contains("after"))
        // A table is kept as HTML in a web item, not as text.
        assertTrue((items[9] as WebContent).html!!.contains("<td>79</td>"))
        assertEquals("<p>End.</p>", (items[10] as TextContent).html)
    }

    @Test
    fun iframesBecomePodcastRowsEmbedsOrWebPagesAndUnknownToolboxesALink() {
        val backend = StandInBackend().start().pointAppHere()
        try {
            val items = parse(
                "<p>Listen:</p>" +
                    "<iframe src=\"https://widget.spreaker.com/player?episode_id=8001&theme=light\"></iframe>" +
                    "<iframe src=\"https://widget.spreaker.com/player?show_id=7001\"></iframe>" +
                    "<iframe src=\"//datawrapper.dwcdn.net/abc/1/\" height=\"400\"></iframe>" +
                    "<iframe src=\"https://video.example/embed/1\"></iframe>" +
                    "<iframe src=\"\"></iframe>" +
                    "<toolbox id=\"5\"></toolbox>"
            )
            // Seven tags give six items: the iframe with an empty src adds nothing, and the
            // unknown toolbox becomes an UnsupportedContent.
            assertEquals(
                listOf("TextContent", "PodcastEpisodeContent", "SpreakerShowContent", "WebContent", "WebContent", "UnsupportedContent"),
                kinds(items)
            )
            val episode = awaitOffMain { (items[1] as PodcastEpisodeContent).creator.await() } as SpreakerEpisode
            assertEquals("Why the ad market slowed", episode.response.episode.title)
            val show = awaitOffMain { (items[2] as SpreakerShowContent).show.await() } as SpreakerShow
            assertEquals("The Media Show", show.response.show.title)
            // A chart host is embedded at full width and a quarter taller; any other iframe is loaded by url.
            val chart = (items[3] as WebContent).html!!
            // The chart's protocol-relative src gains https, its width is 100%, and its height of
            // 400 becomes 500.0, which is a quarter more.
            assertTrue(chart, chart.contains("src=\"https://datawrapper.dwcdn.net/abc/1/\"") && chart.contains("width=\"100%\"") && chart.contains("height=\"500.0\""))
            assertEquals("https://video.example/embed/1", (items[4] as WebContent).url)
            // The unknown toolbox's request opens the article's desktop URL.
            assertEquals("https://mediawatch.example/article/10001.ece", (items[5] as UnsupportedContent).request.toString())
        } finally {
            backend.stop()
            // Cleared so later tests build URLs for their default hosts again.
            System.clearProperty("app.bff.url")
            System.clearProperty("app.spreaker.url")
            System.clearProperty("app.snowplow.url")
        }
    }
}
