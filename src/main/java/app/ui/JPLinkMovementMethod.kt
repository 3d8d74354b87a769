/*
 * Routes taps on clickable spans in TextViews to a callback and highlights the pressed span while
 * the finger is down. onTouchEvent finds the span under the touch with findClickableSpan, keeps it
 * in pressedSpan from ACTION_DOWN, and on ACTION_UP dispatches only if the same span is still
 * under the finger. dispatchLinkClick gives the listener the link text first and calls the span's
 * own onClick only when the listener returns false. pressedSpan, highlighted and lastViewHash are
 * shared by every TextView one instance is installed on, so it follows one gesture at a time.
 * Every step catches and reports its own exceptions.
 */
package app.ui

import android.graphics.RectF
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlin.math.roundToInt

/**
 * The constructor is private so instances come only from install, which sets the lateinit listener
 * before any view can deliver a touch.
 */
class JPLinkMovementMethod private constructor() : LinkMovementMethod() {

    companion object {

        /**
         * Install JPLinkMovementMethod on all the provided TextViews.
         * @return A new JPLinkMovementMethod instance which was set as the movement method
         * of the TextViews.
         */
        fun install(vararg textViews: TextView, clickListener: (url: String?) -> Boolean): JPLinkMovementMethod {
            return JPLinkMovementMethod().apply {
                this.onLinkClickListener = clickListener
                // The same instance, and so the same pressed and highlight state, serves every
                // view passed in.
                textViews.forEach { view -> view.movementMethod = this }
            }
        }
    }

    private lateinit var onLinkClickListener: (url: String?) -> Boolean
    /**
     * Span under the finger at ACTION_DOWN, or null; cleared on ACTION_UP and ACTION_CANCEL.
     */
    private var pressedSpan: ClickableSpan? = null
    /**
     * Keeps highlightSpan from adding a second background span and removeHighlight from removing
     * one that was never added.
     */
    private var highlighted = false
    /**
     * Hash of the last touched TextView, so autoLinkMask is reset once each time touches move to
     * another view.
     */
    private var lastViewHash = 0

    private class ClickedSpanInfo private constructor(val span: ClickableSpan?, val text: String) {

        companion object {

            /**
             * A URLSpan yields its URL, any other span the text it covers, such as "read more";
             * null comes back if the text is not Spanned or reading it throws.
             */
            fun create(textView: TextView, span: ClickableSpan?): ClickedSpanInfo? {
                return try {
                    val spanned = textView.text as Spanned
                    val clickedSpanText =
                        if (span is URLSpan) {
                            span.url
                        }
                        else {
                            spanned
                                .subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))
                                .toString()
                        }
                    ClickedSpanInfo(
                        span = span,
                        text = clickedSpanText
                    )
                }
                catch (e: Exception) {
                    JPLog.reportException(Firebase.crashlytics, "JPLinkMovementMethod", e, "")
                    null
                }
            }
        }
    }

    private fun clearPressedState(view: TextView) {
        pressedSpan = null
        removeHighlight(view)
    }

    /**
     * Invokes `onLinkClickListener`, and `clickableSpan.onClick`
     * when the listener did not consume the click.
     */
    private fun dispatchLinkClick(view: TextView, clickableSpan: ClickableSpan?) {
        val spanInfo = ClickedSpanInfo.create(view, clickableSpan)

        // A listener that throws counts as not consuming the click, so the span's own onClick
        // still runs.
        val wasConsumed =
            try {
                onLinkClickListener.invoke(spanInfo?.text)
            }
            catch (e: Exception) {
                JPLog.logException(Firebase.crashlytics, "JPLinkMovementMethod", e)
                false
            }

        if (wasConsumed.not()) {
            try {
                // With spanInfo null the listener got null and no onClick is called.
                spanInfo?.span?.onClick(view)
            }
            catch (e: Exception) {
                JPLog.logException(Firebase.crashlytics, "JPLinkMovementMethod", e)
            }
        }
    }

    private fun findClickableSpan(textView: TextView, spannable: Spannable, event: MotionEvent): ClickableSpan? {
        return try {
            val layout = textView.layout
            val bounds = RectF()
            // Converts to layout coordinates: a touch at x 120 with left padding 16 and scrollX 0
            // gives 104.
            val touchX = event.x.roundToInt() - textView.totalPaddingLeft + textView.scrollX
            val touchY = event.y.roundToInt() - textView.totalPaddingTop + textView.scrollY
            val line = layout.getLineForVertical(touchY)
            val offset = layout.getOffsetForHorizontal(line, touchX.toFloat())
            bounds.left = layout.getLineLeft(line)
            bounds.top = layout.getLineTop(line).toFloat()
            // Bounds cover only the drawn text of the line, so a tap right of a short line's end
            // finds no span even though getOffsetForHorizontal clamps to the last character.
            bounds.right = layout.getLineWidth(line) + bounds.left
            bounds.bottom = layout.getLineBottom(line).toFloat()
            if (bounds.contains(touchX.toFloat(), touchY.toFloat())) {
                // Where spans overlap at the offset, the first one returned wins.
                spannable
                    .getSpans(offset, offset, ClickableSpan::class.java)
                    .firstOrNull()
            } else {
                null
            }
        }
        catch (e: Exception) {
            JPLog.reportException(Firebase.crashlytics, "JPLinkMovementMethod", e, "")
            null
        }
    }

    private fun highlightSpan(view: TextView, span: ClickableSpan, spannable: Spannable) {
        if (highlighted) {
            return
        }
        try {
            highlighted = true
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            // A new background span in the view's highlight color, kept in a view tag so
            // removeHighlight can remove that exact object.
            val span = BackgroundColorSpan(view.highlightColor)
            spannable.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            view.setTag(R.id.highlight_background_span, span)
            Selection.setSelection(spannable, start, end)
        }
        catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, "JPLinkMovementMethod", e)
        }
    }

    private fun removeHighlight(view: TextView) {
        if (highlighted.not()) {
            return
        }
        try {
            highlighted = false
            val spannable = view.text as Spannable
            // Removal relies on the tag set by highlightSpan; a failed cast or read is caught and
            // logged.
            spannable.removeSpan(view.getTag(R.id.highlight_background_span) as BackgroundColorSpan)
            Selection.removeSelection(spannable)
        }
        catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, "JPLinkMovementMethod", e)
        }
    }

    override fun onTouchEvent(textView: TextView, text: Spannable, event: MotionEvent): Boolean {
        return try {
            if (lastViewHash != textView.hashCode()) {
                lastViewHash = textView.hashCode()
                textView.autoLinkMask = 0
            }
            val hit = findClickableSpan(textView, text, event)
            // Only ACTION_DOWN sets pressedSpan, so a press that starts off any span is not
            // consumed and a later lift over a span does nothing.
            if(event.action == MotionEvent.ACTION_DOWN) {
                pressedSpan = hit
            }
            val wasDown = pressedSpan != null
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hit?.also { span -> highlightSpan(textView, span, text) }
                    wasDown
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moving off every span removes the highlight; while highlighted is true,
                    // moving onto another span does not highlight it.
                    hit?.also { span -> highlightSpan(textView, span, text) }
                        ?: removeHighlight(textView)
                    wasDown
                }
                MotionEvent.ACTION_UP -> {
                    // A click needs the finger to lift over the very span pressed at ACTION_DOWN.
                    if (wasDown && hit == pressedSpan) {
                        dispatchLinkClick(textView, hit)
                    }
                    clearPressedState(textView)
                    wasDown
                }
                MotionEvent.ACTION_CANCEL -> {
                    clearPressedState(textView)
                    false
                }
                else -> false
            }
        }
        catch (e: Exception) {
            // Any exception returns false, leaving the touch unconsumed.
            Firebase.crashlytics.also { crashlytics ->
                JPLog.logException(crashlytics, "JPLinkMovementMethod", e)
            }
            false
        }
    }
}
