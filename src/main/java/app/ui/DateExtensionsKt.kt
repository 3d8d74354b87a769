/*
 * Formats dates as a localized relative label for today or yesterday, or else as dd.MM.yyyy,
 * comparing days in the default calendar and time zone.
 */
package app.ui

import android.text.format.DateUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.formatRelativeDate(): String? {
    var relativeDate: String? = null
    try {
        val now = System.currentTimeMillis()
        relativeDate = if (this.isTodayOrYesterday(now)) {
            // A minimum resolution of DAY_IN_MILLIS gives day-level labels rather than hours or
            // minutes.
            DateUtils.getRelativeTimeSpanString(this.time, now, DateUtils.DAY_IN_MILLIS, 0).toString()
        } else {
            SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(this.time)
        }
    } catch (e: Exception) {
        // On any failure the result stays null, after a warning and a Crashlytics report.
        val message = "Error parsing relativeDate using $this"
        JPLog.warning("Article", message)
        Firebase.crashlytics.recordException(e)
    }
    return relativeDate
}

fun Date.isSameDay(testDate: Long): Boolean {
    val c1 = Calendar.getInstance()
    c1.time = Date(testDate)
    val c2 = Calendar.getInstance()
    c2.time = this

    val sameDay = c1[Calendar.DAY_OF_YEAR] == c2[Calendar.DAY_OF_YEAR]
            && c1[Calendar.YEAR] == c2[Calendar.YEAR]
    return sameDay
}

fun Date.isTodayOrYesterday(now: Long): Boolean {
    // Yesterday is the calendar day of the instant exactly 24 hours before now.
    return this.isSameDay(now) || this.isSameDay(now - DateUtils.DAY_IN_MILLIS)
}
