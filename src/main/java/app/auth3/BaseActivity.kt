/*
 * Base activity that wraps the incoming context with applyLocaleContext and offers soft-keyboard
 * helpers. Both keyboard helpers get the input method service through getInputMethodManager. That
 * method returns null when the lookup fails, so callers skip the keyboard call. Exceptions in all
 * three helpers are logged to Crashlytics through JPLog instead of being thrown.
 */
package app.auth3

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import app.ui.applyLocaleContext
import app.ui.getTagName
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // A null newBase stays null because of the safe call, and super receives it unchanged.
        super.attachBaseContext(newBase?.applyLocaleContext())
    }

    fun hideKeyboard(view: View?) {
        // With no view there is no window token to hide the keyboard from, so this returns without
        // doing anything.
        if (view == null) return
        try {
            getInputMethodManager()?.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, getTagName(), e)
        }
    }

    fun showKeyboard(view: View) {
        try {
            getInputMethodManager()?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, getTagName(), e)
        }
    }

    fun getInputMethodManager(): InputMethodManager? = try {
        // The safe cast gives null instead of throwing if the service is not an
        // InputMethodManager.
        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    } catch (e: Exception) {
        JPLog.logException(
            exception = e,
            logMessage = "",
            crashlytics = Firebase.crashlytics,
            tag = getTagName()
        )
        null
    }
}
