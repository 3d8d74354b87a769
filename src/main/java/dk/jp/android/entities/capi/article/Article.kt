/*
 * Models a full news article and moves it between components in three ways. Firestore and
 * kotlinx.serialization map its fields by annotation, and a hand-written Parcel format is produced
 * by writeToParcel and read back by CREATOR in exactly the same field order. Computed properties
 * turn the raw fields into display values: the section label, formatted publish times and a
 * relative date. They also decide whether the article needs light access. Timestamps go through
 * one private parser that logs failures and returns null, so all the time-based properties yield
 * null rather than throw.
 */
package dk.jp.android.entities.capi.article

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import app.ui.formatRelativeDate
import app.ui.asHttpsUrlStringOrNull
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import network.bff.ArticleIdentity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

@Serializable
@IgnoreExtraProperties
data class Article(
    @get:Exclude
    override var id: Int = 0,
    @get:Exclude @Transient
    override var idString: String = "",
    var updateInfo: String? = null,
    var metadata: ArticleMetadata? = null,
    var quoteBoxes: List<QuoteBoxesItem>? = null,
    var video: Video? = null,
    var maerke: String? = null,
    var alternativeByline: String? = null,
    var publishData: PublishData? = null,
    var bodyText: String? = "",
    var factsBoxes: List<FactsBoxsItem>? = null,
    var toolBoxes: List<ToolBox>? = null,
    var homeSectionId: Int? = 0,
    var teasers: Teasers? = null,
    var locked: Boolean? = false,
    var breakingNews: Boolean? = false,
    var homeSectionName: String? = "",
    var desktopUrl: String? = "",
    var titles: Titles? = null,
    var homeSectionPathIds: String? = "",
    var topImages: List<TopImagesItem>? = null,
    var partner: Partner? = null,
    var inlineImages: List<InlineImageItem>? = null,
    var reviewBoxes: List<ReviewBoxItem>? = null,
    var relatedArticles: List<ArticleLight>? = null,
    var publishedDate: String? = "",
    var lastModified: String? = ""
) : ArticleListContent(), java.io.Serializable, ArticleIdentity, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Article> = object : Parcelable.Creator<Article> {
            // Reads must mirror writeToParcel field for field. A swapped or missing read shifts
            // every later value and can throw a ClassCastException.
            override fun createFromParcel(parcel: Parcel): Article {
                val id = parcel.readInt()
                // The non-null assertion holds because writeToParcel writes idString from a
                // non-null property.
                val idString = parcel.readString()!!
                val updateInfo = parcel.readString()
                // Nullable single objects need no presence flag, because writeSerializable and
                // readSerializable carry null themselves.
                val metadata = parcel.readSerializable() as ArticleMetadata?
                val quoteBoxes = if (parcel.readInt() == 0) null else ArrayList<QuoteBoxesItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as QuoteBoxesItem)
                    }
                }
                val video = parcel.readSerializable() as Video?
                val maerke = parcel.readString()
                val alternativeByline = parcel.readString()
                val publishData = parcel.readSerializable() as PublishData?
                val bodyText = parcel.readString()
                val factsBoxes = if (parcel.readInt() == 0) null else ArrayList<FactsBoxsItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as FactsBoxsItem)
                    }
                }
                // ToolBox items use their own Parcelable format rather than Java serialization,
                // matching item.writeToParcel on the write side.
                val toolBox = if (parcel.readInt() == 0) null else ArrayList<ToolBox>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(ToolBox.CREATOR.createFromParcel(parcel))
                    }
                }
                val homeSectionId = if (parcel.readInt() == 0) null else parcel.readInt()
                val teasers = parcel.readSerializable() as Teasers?
                val locked = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val breakingNews = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                val homeSectionName = parcel.readString()
                val desktopUrl = parcel.readString()
                val titles = parcel.readSerializable() as Titles?
                val homeSectionPathIds = parcel.readString()
                val topImages = if (parcel.readInt() == 0) null else ArrayList<TopImagesItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as TopImagesItem)
                    }
                }
                val partner = parcel.readSerializable() as Partner?
                val inlineImages = if (parcel.readInt() == 0) null else ArrayList<InlineImageItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as InlineImageItem)
                    }
                }
                val reviewBoxes = if (parcel.readInt() == 0) null else ArrayList<ReviewBoxItem>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as ReviewBoxItem)
                    }
                }
                val relatedArticles = if (parcel.readInt() == 0) null else ArrayList<ArticleLight>().apply {
                    for (i in 0 until parcel.readInt()) {
                        add(parcel.readSerializable() as ArticleLight)
                    }
                }
                val publishedDate = parcel.readString()
                val lastModified = parcel.readString()
                return Article(
                    id, idString, updateInfo, metadata, quoteBoxes, video, maerke, alternativeByline, publishData,
                    bodyText, factsBoxes, toolBox, homeSectionId, teasers, locked, breakingNews, homeSectionName,
                    desktopUrl, titles, homeSectionPathIds, topImages, partner, inlineImages, reviewBoxes, relatedArticles, publishedDate, lastModified
                )
            }

            // Returns an array of nulls for the platform to fill.
            override fun newArray(size: Int): Array<Article?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Parses a CAPI timestamp; returns null when it cannot be parsed.
    private fun capiTimeToDateTime(timeText: String?): Date? {
        // The pattern needs milliseconds and a numeric zone offset such as +0100. A null input
        // becomes an empty string, which fails to parse, is logged and gives null.
        return try {
            Locale.getDefault().let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", it) }.parse(timeText ?: "")
        } catch (e: Exception) {
            JPLog.d(Firebase.crashlytics, "Article", e, "Error parsing capiTimeToDateTime $timeText for article with id: $id")
            null
        }
    }


    val displaySectionName: String
        get() {
            // A cross-published article always shows the fixed label, whatever its own section
            // fields say.
            return if (isCrossPublishedFinans) {
                "Finans"
            } else {
                // Because homeSectionName defaults to an empty string, a missing metadata block
                // usually gives that empty value rather than reaching the final fallback.
                metadata?.sectionDisplayName ?: homeSectionName ?: ""
            }
        }

    val isCrossPublishedFinans: Boolean
        get() {
            // Only the partner's front-page image URL decides cross-publishing. A missing partner
            // or URL gives null, which never equals the logo address.
            val editorImgPartnerUrl = partner?.frontpageImageUrl?.asHttpsUrlStringOrNull()
            // Compares after asHttpsUrlStringOrNull so that an http and an https form of the same logo URL
            // both match.
            return (editorImgPartnerUrl == "https://newspaper.example/img/logo/finansLogo_contentAPI.png")
        }

    /**
     * A null list and an empty list both count as having no related articles.
     */
    val hasRelatedArticles: Boolean
        get() = (this.relatedArticles?.size ?: 0) > 0;

    /**
     * This is null when publishData, its publishedTime, or the parse is missing or fails. Each
     * dependent property re-parses on every access.
     */
    private val dateTime
        get() = this.publishData?.let { it.publishedTime?.let { capiTimeToDateTime(it) } }

    val relativeTime: String?
        get() = this.dateTime?.let {
            try {
                // The explicit return leaves the getter with the text. For example, a time five
                // minutes back with minute resolution gives a phrase like "5 minutes ago" in the
                // device language. On an exception, control falls through to the null below.
                return DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0).toString()
            } catch (e: Exception) {
                JPLog.d(Firebase.crashlytics, "Article", e, "Error parsing relativeTime using $it for article with id: $id")
            }
            null
        }

    val time: String?
        get() = this.dateTime?.let {
            try {
                // Formats as 24-hour clock time in the default locale, so 14:07 stays "14:07" with
                // no date part.
                return SimpleDateFormat("HH:mm", Locale.getDefault()).format(it)
            } catch (e: Exception) {
                JPLog.d(Firebase.crashlytics, "Article", e, "Error parsing time using $it for article with id: $id")
            }
            null
        }

    val relativeDate: String?
        get() {
            return dateTime?.formatRelativeDate()
        }

    // Only one app flavour checks the section path for section 4206.
    val articleIsNeedingLightAccess: Boolean
        get() {
            // Reads a string resource through the application singleton on every access, so it
            // depends on the application instance being obtainable.
            val appFlavor = JpApplication.getInstanceOrCreate().applicationContext.getString(R.string.firebase_cloud_messages_topic)
            return when (appFlavor) {
                "jyllands-posten" -> {
                    // The split compares whole segments: "1_4206_88" matches, but "1_14206" does
                    // not. A null path gives false.
                    homeSectionPathIds
                        ?.split('_')
                        ?.contains("4206") ?: false
                }
                else -> false
            }
        }

    // Counts as updated unless the new timestamp is known not to be after the current one.
    fun hasArticleBeenUpdated(newLastModified: String?): Boolean {
        // When the stored lastModified is missing or unparseable, the article is always treated as
        // updated.
        val currentLastModifiedDate = lastModified?.let { capiTimeToDateTime(it) } ?: return true
        val newLastModifiedDate = newLastModified?.let { capiTimeToDateTime(it) }
        // The name holds only when a new date exists and is not later. For example, a stored 10:00
        // with a new 10:05 gives false here, so the method returns true. A new 10:00 returns
        // false. A null or unparseable new value makes the comparison null, which is not false, so
        // the method returns true.
        val isCurrentDateEqualToNew = newLastModifiedDate?.after(currentLastModifiedDate) == false
        return isCurrentDateEqualToNew.not()
    }

    /**
     * Zero signals that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The write order here defines the wire format that createFromParcel reads, so a new field
     * must be added at the same position in both.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(idString)
        out.writeString(updateInfo)
        out.writeSerializable(metadata)
        // The labelled return only yields the if-expression's value, which is discarded. It writes
        // the flag, size and items layout that the reader expects.
        quoteBoxes.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        out.writeSerializable(video)
        out.writeString(maerke)
        out.writeString(alternativeByline)
        out.writeSerializable(publishData)
        out.writeString(bodyText)
        factsBoxes.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        toolBoxes.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                // The flags are passed through so ToolBox can honour write options such as a
                // return-value parcel.
                it.forEach { item -> item.writeToParcel(out, flags) }
            }
        }
        // A nullable Int uses a flag followed by the value, so 0 as a real id stays distinct from
        // null.
        homeSectionId.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it)
            }
        }
        out.writeSerializable(teasers)
        locked.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(if (it) 1 else 0)
            }
        }
        breakingNews.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(if (it) 1 else 0)
            }
        }
        out.writeString(homeSectionName)
        out.writeString(desktopUrl)
        out.writeSerializable(titles)
        out.writeString(homeSectionPathIds)
        topImages.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        out.writeSerializable(partner)
        inlineImages.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        reviewBoxes.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        relatedArticles.let {
            return@let if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeSerializable(item) }
            }
        }
        // The two date strings are written last and must be read last, after the related-articles
        // list.
        out.writeString(publishedDate)
        out.writeString(lastModified)
    }
}
