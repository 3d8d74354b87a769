/*
 * Wraps one serializable article from the frontpage API and derives display values from its raw,
 * nullable fields. The private dateTime getter parses availableDate again on every access and
 * feeds relativeTime, time, epoch and relativeDate, each of which yields null when parsing fails,
 * with the failure logged to Crashlytics. The link's top private domain is compared with a host
 * string resource to decide whether to open the article externally. Background color and styled
 * title fall back step by step when design values are missing.
 */
package dk.jp.android.entities.frapi.frontpage.article

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import app.ui.formatRelativeDate
import app.ui.nullIfBlank
import app.ui.parseColor
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class FRAPIArticle(
    val authors: List<String>?,
    val availableDate: String?, // ZonedDateTime
    val expiresDate: String?,
    val id: Int?,
    val image: Image?,
    val kicker: String?,
    val link: String?,
    val markers: Markers?,
    var nativeAppDesign: NativeAppDesign?,
    val relatedArticles: List<RelatedArticle>?,
    val teaser: String?,
    val title: String?,
) : ArticleListContent() {
    /**
     * Declared in the class body rather than the constructor, so these values are left out of the
     * data class's equals, hashCode and copy.
     */
    var enableExtraPaddingBeforeZoneHeader = false
    /**
     * When set, this wins over every other source in getBackgroundColor.
     */
    var overrideBackgroundColor: Int? = null

    var mostReadRanking: Int? = null

    /**
     * The getter re-parses on each read; a null or non-ISO-offset availableDate throws inside the
     * try, so it is logged and null is returned.
     */
    private val dateTime : Date?
        get() = try {
            val date = ZonedDateTime
                .parse(availableDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                .toInstant()
            Date.from(date)
        } catch (e: Exception) {
            JPLog.d(
                Firebase.crashlytics,
                "FRAPIArticle",
                e,
                "Error parsing dateTime $availableDate for article with id: $id"
            )
            null
        }

    private val linkTopLevelDomain: String?
        get() = link?.let { link.toHttpUrlOrNull()?.topPrivateDomain() }

    /**
     * Treats missing data as supported, so false comes only when both the domain and the resource
     * are present and differ.
     */
    private fun isSupportedTopLevelDomain(): Boolean {
        val desktoplinkDomain = linkTopLevelDomain
            ?: return true // there's no domain, so return true

        val const = JpApplication.getInstanceOrCreate().getString(R.string.desktoplink_host).nullIfBlank()
            ?: return true // there's no const, so return true
        return const == desktoplinkDomain
    }

    fun openExternally() = !isSupportedTopLevelDomain()

    /**
     * Resolution order: the override, then the parsed design color, then the theme's
     * colorPrimaryDark.
     */
    fun getBackgroundColor(): Int =
        overrideBackgroundColor
            ?: (nativeAppDesign?.backgroundColor?.parseColor()
                ?: JpApplication.getInstanceOrCreate().applicationContext.let { context ->
                    ResourcesCompat.getColor(context.resources, R.color.colorPrimaryDark, context.theme)
                })

    val relativeTime: String?
        get() {
            // dateTime is parsed again below, and the !! relies on that second parse matching this
            // check.
            return if (dateTime == null) null
            else try {
                // Minimum resolution is one minute, so anything newer reads as zero minutes or
                // "now", depending on the platform text.
                DateUtils.getRelativeTimeSpanString(
                    dateTime!!.time,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    0
                ).toString()
            } catch (e: Exception) {
                JPLog.d(
                    Firebase.crashlytics,
                    "Article",
                    e,
                    "Error parsing relativeTime using $dateTime for article with id: $id"
                )
                null
            }
        }

    // Kicker and title are joined by a space and colored separately
    val styledTitle: Spanned?
        get() {
            val titleString = title?.trim() ?: ""
            val kickerString = kicker?.trim()?.nullIfBlank()
            var text = "$titleString"

            if (kickerString != null) {
                // With kicker "Live" and title "News" the text becomes "Live News"; the kicker
                // span covers 0..4 and the title span covers 5..9.
                text = "$kickerString $titleString"
            }

            val spannable = SpannableStringBuilder(text)

            val kickerFontColor = nativeAppDesign?.kickerFontColor?.parseColor()

            var titleStartIndex = 0
            var titleEndIndex = 0

            if (kickerString != null) {
                val kickerStartIndex = 0
                val kickerEndIndex = kickerString.length
                titleStartIndex = kickerEndIndex
                if (kickerFontColor != null) {
                    spannable.setSpan(
                        ForegroundColorSpan(kickerFontColor),
                        kickerStartIndex,
                        kickerEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                // Skips the single space that joins kicker and title, so the title color never
                // covers it.
                titleStartIndex += 1
            }

            val titleFontColor = nativeAppDesign?.titleFontColor?.parseColor()

            // Without a kicker, the title span runs from 0 to the trimmed title length; an empty
            // title gives an empty span.
            titleEndIndex = titleStartIndex + titleString.length

            if (titleFontColor != null) {
                spannable.setSpan(
                    ForegroundColorSpan(titleFontColor),
                    titleStartIndex,
                    titleEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            return spannable
        }

    val time: String?
        get() {
            return if (dateTime == null) null
            else try {
                // A new formatter is built on each call, giving 24-hour time in the device's
                // default locale and time zone.
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(dateTime!!)
            } catch (e: Exception) {
                JPLog.d(
                    Firebase.crashlytics,
                    "Article",
                    e,
                    "Error parsing time using $dateTime for article with id: $id"
                )
                null
            }
        }

    /**
     * Milliseconds since the Unix epoch, or null when the date can't be parsed.
     */
    val epoch: Long?
        get() = dateTime?.time

    val relativeDate: String?
        get() = dateTime?.let { it.formatRelativeDate() }

    /**
     * A missing markers object or a null stream flag counts as false.
     */
    private fun isLiveStreamingVideoArticle(): Boolean = markers?.stream == true
}
