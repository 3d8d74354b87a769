/*
 * Records dialog IDs as dismissed in a string set kept in the app's default shared preferences,
 * and treats a dialog as showable until its ID appears there.
 */
package app.config

import android.content.SharedPreferences

import dk.jp.android.app.JpApplication

class OneTimeDialogStore {

    companion object {
        private const val ONE_TIME_DIALOG_LIST_KEY = "one_time_dialog_list"
    }

    val preferences: SharedPreferences
        get() = JpApplication.getInstanceOrCreate().defaultSharedPreferences

    fun markDismissed(dialogUUID: String) {
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified in place.
        val dismissedList = this.preferences.getStringSet(ONE_TIME_DIALOG_LIST_KEY, setOf())?.toMutableSet()
        dismissedList?.add(dialogUUID)
        // commit writes synchronously, so a shouldShowDialog call made right after this sees the
        // new ID.
        this.preferences.edit().putStringSet(ONE_TIME_DIALOG_LIST_KEY, dismissedList).commit();
    }

    fun shouldShowDialog(dialogUUID: String): Boolean {
        val dismissedList:Set<String>? = this.preferences.getStringSet(ONE_TIME_DIALOG_LIST_KEY, null)
        // When no set has been stored yet, null falls through to true, so every dialog shows.
        return dismissedList?.contains(dialogUUID)?.not() ?: true
    }
}
