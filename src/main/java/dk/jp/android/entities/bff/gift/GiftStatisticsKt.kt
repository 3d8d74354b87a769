@file:JvmName("GiftStatisticsKt")

package dk.jp.android.entities.bff.gift

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

private const val giftsLimitFallback = 5

private const val giftsGivenFallback = 0

/**
 * Get the [HttpUrl] that corresponds to the given [articleId].
 * Null if an item could not be found, or if the native token url is null.
 */
fun GiftStatistics.getNativeAppTokenHttpUrl(articleId: Int): HttpUrl? {
    val item = giftedContent ?: return null
    return item
        .find { it.gift?.contentId == articleId }
        ?.gift
        ?.nativeAppTokenUrl
        ?.toHttpUrlOrNull()
}

/**
 * Returns true if no gifts are available, and the given [articleId]
 * doesn't already have a url for a native app token.
 */
fun GiftStatistics.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(articleId: Int): Boolean {
    // An unparseable token URL also counts as not already given.
    return hasLimitBeenReached &&
        getNativeAppTokenHttpUrl(articleId) == null
}

/**
 * Also works on a null receiver: giftLimit 3 gives 3, otherwise 5.
 */
val GiftStatistics?.giftLimitWithFallback get() = this?.giftLimit ?: giftsLimitFallback

val GiftStatistics.giftsGivenWithFallback get() = giftsGiven ?: giftsGivenFallback

/**
 * A missing giftsAvailable counts as zero, so the limit is reached.
 */
val GiftStatistics.hasLimitBeenReached get() = (giftsAvailable ?: 0) <= 0
