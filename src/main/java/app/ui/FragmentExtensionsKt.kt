/*
 * Fragment helpers: starting an activity with any exception logged to Crashlytics instead of
 * thrown, a nullable cast of the host activity, and a tag taken from the runtime class name.
 */
package app.ui

import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog

fun Fragment.startActivitySafely(intent: Intent) {

    try {
        startActivity(intent)
    } catch (ex: Exception) {
        JPLog.logException(
            Firebase.crashlytics,
            TAG,
            ex
        )
    }
}

fun Fragment.asArticleListActivity() = activity as? ArticleListActivity

val Fragment.TAG: String
    get() = this.javaClass.simpleName
