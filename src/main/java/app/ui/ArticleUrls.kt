/*
 * Extension helpers that pull numeric article, section and service ids out of url or id strings
 * and tidy url strings. Each extractor matches one pattern and hands the match to
 * firstNumericGroup, while the Any variants chain extractors with ?: so the first non-null result
 * wins. resolveArticleId and extractRedirectId first require the url host to contain the app's
 * topic string resource, then choose patterns by that string.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.net.Uri
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

fun String.extractArticleId(): String? = toIntOrNull()?.let {
    this
} ?: firstNumericGroup(Regex("newsapp://articles/(\\d{5,15})", option = RegexOption.IGNORE_CASE))
fun String.extractSectionId(): String? = firstNumericGroup(Regex("/template/section/(\\d{3,15})", option = RegexOption.IGNORE_CASE))
fun String.extractContentArticleId(): String? = toIntOrNull()?.let { this } ?: firstNumericGroup(Regex("/content/article/(\\d{5,15})", option = RegexOption.IGNORE_CASE))
fun String.extractServiceId(): String? = toIntOrNull()?.let { this } ?: firstNumericGroup(Regex("/content/service/(\\d{5,15})", option = RegexOption.IGNORE_CASE))
fun String.nullIfBlank() = takeIf { isNotBlank() }

fun Array<String>.containsIgnoreCase(s: String) = any { it.equals(s, ignoreCase = true) }

fun String.resolveArticleId(
    includeRedirectUrl: Boolean,
    context: Context = JpApplication.getInstanceOrCreate()
): String? {
    // the redirect id is always resolved with the application context
    if (includeRedirectUrl) extractRedirectId()?.let { return it }
    // The topic string serves both as the brand and as the text the url host must contain, so a
    // url on another host returns null here.
    val contentHost = context.getString(R.string.firebase_cloud_messages_topic)
    if (!hostContains(contentHost)) return null
    return when {
        // These two brands look for "ECE" before the digits and the others for digits before
        // ".ece", where the unescaped dot matches any character; if that misses, "article", one
        // non-word character and digits is tried.
        contentHost == "dailypaper" || contentHost == "businesspaper" ->
            firstNumericGroup(Regex("ECE(\\d{5,15})", option = RegexOption.IGNORE_CASE))
        else ->
            firstNumericGroup(Regex("(\\d{5,15}).ece", option = RegexOption.IGNORE_CASE))
    } ?: firstNumericGroup(Regex("article\\W(\\d{5,15})", option = RegexOption.IGNORE_CASE))
}

/**
 * okhttp parses only http and https urls, so other schemes and relative paths give null.
 */
fun String.asHttpsUrlStringOrNull(): String? = nullIfBlank()?.toHttpUrlOrNull()?.let { url ->
    url.newBuilder().scheme("https").build().toString()
}

fun String.extractAnyArticleId(): String? = extractContentArticleId() ?: extractUnderscoreArticleId() ?: extractArticleId()
/**
 * A missing host or a parse exception counts as false, and the substring test is case-sensitive.
 */
fun String.hostContains(messageTopic: String): Boolean = try {
    Uri.parse(this).host?.contains(messageTopic)
} catch (e: Exception) {
    null
} == true

fun String.extractAnySectionId(): String? = extractSectionId() ?: extractUnderscoreSectionId()
/**
 * Only the first match is examined, and its digits are kept only if they fit in an Int:
 * "article_123456" gives "123456", while an eleven-digit run gives null and later matches are not
 * tried.
 */
fun String.firstNumericGroup(regex: Regex): String? = regex.find(this)?.destructured?.let { (id) ->
    id.toIntOrNull()?.let { id }
}

fun String.extractRedirectId(context: Context = JpApplication.getInstanceOrCreate()): String? {
    val host = context.getString(R.string.firebase_cloud_messages_topic)
    if (!hostContains(host)) return null
    return host.let {
        when (it) {
            "dailypaper" -> {
                firstNumericGroup(Regex("dailypaper.example/d\\?id=(\\d{5,15})", option = RegexOption.IGNORE_CASE))
            }
            "businesspaper" -> {
                firstNumericGroup(Regex("businesspaper.example/s/(\\d{5,15})", option = RegexOption.IGNORE_CASE))
            }
            else -> {
                firstNumericGroup(Regex("/eceRedirect\\?articleId=(\\d{5,15})", option = RegexOption.IGNORE_CASE))
            }
        }
    }
}

fun String.extractUnderscoreArticleId(): String? = firstNumericGroup(Regex("article_(\\d{5,15})", option = RegexOption.IGNORE_CASE))
fun String.extractUnderscoreSectionId(): String? = firstNumericGroup(Regex("section_(\\d{3,15})", option = RegexOption.IGNORE_CASE))
fun String.extractUnderscoreServiceId(): String? = firstNumericGroup(Regex("service_(\\d{5,15})", option = RegexOption.IGNORE_CASE))
/**
 * The receiver is hex digits without the hash, such as "FF0000"; text Color.parseColor rejects
 * gives null.
 */
fun String.parseColor(): Int? = try {
    Color.parseColor("#$this")
} catch (e: Exception) {
    null
}

fun String.toValidUri(): String? = nullIfBlank()?.let { url ->
    url.toHttpUrlOrNull()?.toString()
}

fun String.parseUri(): Uri? = try {
    Uri.parse(this)
} catch (e: Exception) {
    null
}

/**
 * The host-gated lookup runs first, with the application context, before the pattern chain that
 * ignores the host.
 */
fun String.extractArticleIdOrFallback(includeRedirectUrl: Boolean) =
        resolveArticleId(includeRedirectUrl) ?: extractAnyArticleId()

fun String.extractAnyServiceId(): String? = extractServiceId() ?: extractUnderscoreServiceId()

/**
 * Blank text gives null; otherwise absolute http urls in the text are turned into https ones.
 */
fun String.normalizeAbsoluteUrlString(): String? = nullIfBlank()?.replace("http://", "https://")
