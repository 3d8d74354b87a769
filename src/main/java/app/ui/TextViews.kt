/*
 * Clears a TextView's selection by setting back a spannable copy of its text with the selection
 * removed; GONE views, empty text and text with no selection (start -1) are left alone, and
 * exceptions are logged.
 */
package app.ui

import android.text.Selection
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

fun TextView.clearSelection() {
    if (visibility == View.GONE) return
    text.takeIf { it.isNullOrEmpty().not() }?.let { t ->
        try {
            if (Selection.getSelectionStart(t) != -1) {
                SpannableString(t).let {
                    Selection.removeSelection(it)
                    setText(it, TextView.BufferType.SPANNABLE)
                }
            }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, "TextViewExtensions", e)
        }
    }
}
