/*
 * Adds a lock icon to text for locked content. applyLockedState trims the text and only adds an
 * icon when AppConfig.lockedStatesEnabled and isLocked are both set. It then picks a separator and
 * icon by the topic string resource, appends two non-breaking spaces and puts an ImageSpan on the
 * first. A failure is logged to Crashlytics and the trimmed text is used instead, and
 * applyLockedStateToString adds the same fallback for plain strings.
 */
package app.ui

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import config.AppConfig
import dk.jp.android.entities.capi.article.Article
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import androidx.appcompat.content.res.AppCompatResources

/**
 * Blank text becomes empty, so a separator appended to blank text does not precede the icon; "\n"
 * alone, for instance, is blank and is dropped.
 */
fun withLockIcon(text: Spanned, lockedIndicatorId: Int): Pair<Spanned, Int> =
    (if (text.isBlank()) SpannableString("") else text) to lockedIndicatorId

/**
 * Appends a lock icon to [on] when locked states are enabled and [isLocked] is set.
 */
fun View.applyLockedState(on: Spanned?, isLocked: Boolean, isList: Boolean) =
        if (on == null) null else
                on.trimSpanned()?.let { spanned ->
                        (if (AppConfig.lockedStatesEnabled && isLocked) {
                        try {
                            val (s, lockResId) = context.getString(R.string.firebase_cloud_messages_topic).let { brand ->
                                when {
                                    // dailypaper lists get the list icon right after the text,
                                    // dailypaper elsewhere a newline and the block icon, and every
                                    // other brand a space and the key icon.
                                    brand == "dailypaper" && isList ->
                                        withLockIcon(spanned, R.drawable.ic_forabonnenter_list)
                                    brand == "dailypaper" ->
                                        withLockIcon(
                                                SpannableStringBuilder(spanned)
                                                        .append("\n"),
                                                R.drawable.ic_forabonnenter_block
                                        )
                                    else ->
                                        withLockIcon(
                                                SpannableStringBuilder(spanned)
                                                        .append(" "),
                                                R.drawable.ic_key
                                        )
                                }
                            }
                            // A missing drawable makes run yield null, so the trimmed text is
                            // returned without an icon.
                            AppCompatResources.getDrawable(context, lockResId)?.run {
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                                // The icon covers the first appended nbsp: for "Title " of length
                                // 6 the span runs from 6 to 7, leaving the second nbsp as trailing
                                // space.
                                val index = s.length
                                SpannableStringBuilder(s)
                                        .apply {
                                            append("\u00a0\u00a0")
                                            setSpan( // u00a0 is nbsp
                                                    ImageSpan(this@run, ImageSpan.ALIGN_BASELINE),
                                                    index,
                                                    index + 1,
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        }
                            }
                        } catch (e: Exception) {
                            JPLog.logException(Firebase.crashlytics, "View.setLockedState()", e, "failed to set lockedState: ")
                            null
                        }
                    } else null) ?: spanned
                }

/**
 * isLocked defaults to false, so callers that omit it get the trimmed text with no icon; a null
 * string gives null.
 */
fun View.applyLockedStateToString(on: String?, isLocked: Boolean = false, isList: Boolean = true): Spanned? {
    val spanned = on?.let { SpannedString.valueOf(it) }
    return try {
        applyLockedState(spanned, isLocked, isList)
    } catch (e: Exception) {
        JPLog.logException(Firebase.crashlytics, "View.setLockedState()", e, "failed to set lockedState: ")
        spanned
    }
}

fun View.viewCoroutineScope() = context.getCoroutineScope()

/**
 * Does nothing when the parent is null or not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * A missing article or lock flag counts as not locked.
 */
fun Article?.isLocked(): Boolean = this?.locked == true
