/*
 * Preference row that uses its own layout and shows the application's deviceInformation text as
 * its summary, set once when the row is constructed.
 */
package dk.jp.android.features.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import dk.jp.android.app.JpApplication
import dk.watchmedier.mediawatch.R

class VersionPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Preference(context, attrs, defStyleAttr) {

    init {
        layoutResource = R.layout.preference_version
        summary = JpApplication.getInstanceOrCreate().deviceInformation.toString()
    }
}
