package app.ui

import android.text.Spanned

/**
 * Drops leading and trailing whitespace (non-breaking spaces included) and keeps the spans of the
 * rest.
 */
fun Spanned.trimSpanned(): Spanned {
    var start = 0
    var end = length
    // Empty or all-whitespace text gives an empty Spanned once start meets end.
    while (start < end && this[start].isWhitespace()) start++
    while (end > start && this[end - 1].isWhitespace()) end--
    return subSequence(start, end) as Spanned
}
