/*
 * Builds each view binding from its layout inside a launched activity and reports every failing
 * binding in one assertion. Each row pairs a layout name with a lambda. The lambdas run only after
 * the whole list is built, and each one runs inside runCatching, so one broken layout doesn't stop
 * the others from being checked. The failures are joined and compared with an empty string, so a
 * failed run names every broken layout together with its exception.
 */
package app.ui2

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import dk.watchmedier.mediawatch.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppHost

/** Each binding over the layout it binds, inflated in the launcher activity (the app's theme). */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {

    @Test
    fun everyBindingFindsItsViewsInItsLayout() {
        // The host is closed in finally, so a launch or row that throws still releases it.
        val host = AppHost()
        try {
            // Inflating with this activity's inflater gives each layout the activity's context.
            // The first row also reads the view this activity already set as its content.
            val activity = host.launch().get()
            val i = activity.layoutInflater
            // A parent is used only for layout params: every inflate that names it passes
            // attachToRoot false, so no inflated view is ever added to it.
            val p = FrameLayout(activity)
            // Inflates a layout by its resource id and hands the root to a bind function. This
            // covers layouts whose binding class is shared or doesn't match the layout's name,
            // such as HeaderTextBinding for two headers or ArticleListRowBinding for the top row.
            // It returns a lambda, so inflation waits for the loop below.
            fun b(layout: Int, bind: (View) -> ViewBinding) = { bind(i.inflate(layout, p, false)) }
            // The names are used only in failure messages. Rows that call inflate(i) without a
            // parent inflate their layouts with no parent layout params.
            val rows: List<Pair<String, () -> ViewBinding>> = listOf(
                // the activity inflated activity_main through ActivityMainBinding.inflate in onCreate
                "activity_main" to { ActivityMainBinding.bind((activity.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0)) },
                "bottom_sheet_dialog" to { BottomSheetDialogBinding.inflate(i) },
                "message" to { MessageBinding.inflate(i) },
                "no_internet" to { NoInternetBinding.inflate(i) },
                "no_more" to { NoMoreBinding.inflate(i) },
                "fragment_article_list" to { ArticleListBinding.inflate(i, p, false) },
                "article_list_row_new_frapi_standard" to { ArticleListRowBinding.inflate(i, p, false) },
                "article_list_row_new_frapi_top" to b(R.layout.article_list_row_new_frapi_top, ArticleListRowBinding::bind),
                "fragment_article_view" to { ArticleViewBinding.inflate(i, p, false) },
                "fragment_content_debug" to { DebugContentBinding.inflate(i, p, false) },
                "fragment_drawer_menu" to { DrawerMenuBinding.inflate(i, p, false) },
                "fragment_search" to { FragmentSearchBinding.inflate(i, p, false) },
                "fragment_image_view" to { ImageViewBinding.inflate(i, p, false) },
                "loading_more" to { LoadingMoreBinding.inflate(i, p, false) },
                "fragment_paywall" to { PaywallBinding.inflate(i, p, false) },
                "fragment_podcast" to { PodcastBinding.inflate(i, p, false) },
                "fragment_podcast_list" to { PodcastListBinding.inflate(i, p, false) },
                "fragment_reading_list" to { ReadingListBinding.inflate(i, p, false) },
                "fragment_service_page" to { ServicePageBinding.inflate(i, p, false) },
                "fragment_video" to { VideoFragmentBinding.inflate(i, p, false) },
                "view_jpwebview" to { WebViewBinding.inflate(i, p, false) },
                "article_reading_list_added" to b(R.layout.article_reading_list_added, ArticleReadingListAddedBinding::bind),
                "article_reading_list_removed" to b(R.layout.article_reading_list_removed, ArticleReadingListRemovedBinding::bind),
                "article_content_quote" to b(R.layout.article_content_quote, ArticleRowBinding::bind),
                "byline_author_complex_content" to b(R.layout.byline_author_complex_content, AuthorBinding::bind),
                "byline_maerke_content" to b(R.layout.byline_maerke_content, BrandBinding::bind),
                "byline_simple_content" to b(R.layout.byline_simple_content, BylineBinding::bind),
                "marker_breaking" to b(R.layout.marker_breaking, BreakingMarkerBinding::bind),
                "marker_live" to b(R.layout.marker_live, LiveMarkerBinding::bind),
                "markers_crosspublished" to b(R.layout.markers_crosspublished, CrossPublishedMarkersBinding::bind),
                "call_to_action" to b(R.layout.call_to_action, CallToActionBinding::bind),
                "share" to b(R.layout.share, ShareBinding::bind),
                "loading" to b(R.layout.loading, LoadingBinding::bind),
                "drawer_header" to b(R.layout.drawer_header, DrawerHeaderBinding::bind),
                "article_content_fact" to b(R.layout.article_content_fact, FactboxBinding::bind),
                "article_content_share_gift" to b(R.layout.article_content_share_gift, GiftShareBinding::bind),
                "article_list_block_header" to b(R.layout.article_list_block_header, HeaderTextBinding::bind),
                "article_list_block_header_section" to b(R.layout.article_list_block_header_section, HeaderTextBinding::bind),
                "article_content_inline_image" to b(R.layout.article_content_inline_image, ImageCaptionBinding::bind),
                "article_content_top_image" to b(R.layout.article_content_top_image, ImageCaptionBinding2::bind),
                "article_list_job_ad" to b(R.layout.article_list_job_ad, JobItemBinding::bind),
                "article_content_list" to b(R.layout.article_content_list, LinearLayoutBinding::bind),
                "article_content_list_element" to b(R.layout.article_content_list_element, ListItemBinding::bind),
                "article_content_podcast_list_item" to b(R.layout.article_content_podcast_list_item, PodcastPlayingBinding::bind),
                "article_content_podcast_list" to b(R.layout.article_content_podcast_list, PodcastShowBinding::bind),
                "article_list_row_simple" to b(R.layout.article_list_row_simple, PublishDateTitleBinding::bind),
                "article_list_row_new_frapi_most_read" to b(R.layout.article_list_row_new_frapi_most_read, RankedArticleBinding::bind),
                "article_content_reading_list_control" to b(R.layout.article_content_reading_list_control, ReadingListControlBinding::bind),
                "article_content_related" to b(R.layout.article_content_related, RelatedArticlesBinding::bind),
                "article_content_review" to b(R.layout.article_content_review, ReviewStarsBinding::bind),
                "search_result_list_item" to b(R.layout.search_result_list_item, SearchSectionBinding::bind),
                "article_content_text" to b(R.layout.article_content_text, TextItemBinding::bind),
                "article_content_unsupported_content_placeholder" to b(R.layout.article_content_unsupported_content_placeholder, TextViewBinding::bind),
                "article_content_related_row" to b(R.layout.article_content_related_row, TitleViewBinding::bind),
                "toolbar" to b(R.layout.toolbar, ToolbarBinding::bind),
                "article_content_header" to b(R.layout.article_content_header, UpdateInfoItemBinding::bind),
                "article_content_video" to b(R.layout.article_content_video, VideoItemBinding::bind),
                "view_jpwebview_states" to b(R.layout.view_jpwebview_states, WebViewBinding2::bind),
            )
            // A row fails when its lambda throws, for instance when a generated bind can't find a
            // view id it requires, or when the root is null. Its message is the layout name
            // followed by the exception.
            val failures = rows.mapNotNull { (layout, bind) ->
                runCatching { checkNotNull(bind().root) }.exceptionOrNull()?.let { "$layout: $it" }
            }
            // Comparing the joined text rather than asserting the list is empty makes JUnit print
            // every failing row, one per line.
            assertEquals("", failures.joinToString("\n"))
        } finally {
            host.close()
        }
    }
}
