/*
 * Settings screen built from the XML preferences, whose click handlers act on the hosting
 * ArticleListActivity. onViewCreated builds the feedback email chooser and binds the click
 * handlers only when the host is an ArticleListActivity; under any other host those rows have no
 * handlers. The notification rows switch between a normal setting and a permission prompt,
 * depending on whether notifications are enabled. They are refreshed on every resume and after
 * each permission request returns.
 */
package dk.jp.android.features.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import config.AppConfig
import di.getSupportInfo
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.applyLocaleContext
import app.ui.asArticleListActivity
import app.ui.startActivitySafely

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Created as a field initializer, so it is registered before the fragment is created, as the
     * activity result API needs. The Boolean result is ignored and the state is read again from
     * NotificationManagerCompat.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _: Boolean? ->
            updateNotificationPreferences()
        }

    /**
     * Uses the application context and reports the app's overall notification state, not only the
     * runtime permission.
     */
    private fun hasNotificationPermission(): Boolean =
        NotificationManagerCompat.from(JpApplication.getInstanceOrCreate().applicationContext).areNotificationsEnabled()

    private fun requestNotificationPermission() {
        if (hasNotificationPermission()) {
            return
        }

        // On API 33 and up the system permission dialog is shown. Older versions are sent to the
        // app's notification settings, and nothing happens if the host is not an
        // ArticleListActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // TIRAMISU = API 33
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            val activity = asArticleListActivity() ?: return
            openNotificationSettings(activity)
        }
    }

    private fun bindPreferenceActions(
        articleListActivity: ArticleListActivity,
        emailIntent: Intent?,
    ) {
        // The consent row gets a handler only when Usercentrics is enabled, and it shows the
        // consent dialog only when the email chooser could be resolved.
        findConsentPreference()?.let { preference ->
            if (AppConfig.usercentricsEnabled) {
                preference.setOnPreferenceClickListener {
                    if (emailIntent != null) {
                        articleListActivity.maybeShowConsentDialog()
                    }
                    true
                }
            }
        }

        preferenceScreen.findPreference<Preference>("notification_settings")?.setOnPreferenceClickListener {
            openNotificationSettings(articleListActivity)
            true
        }

        preferenceScreen.findPreference<Preference>("feedback_email")?.setOnPreferenceClickListener {
            if (emailIntent != null) {
                articleListActivity.startActivitySafely(emailIntent)
            }
            true
        }

        // Launches whatever intent the preference XML attached to this row; if it has none, the
        // click is still consumed.
        preferenceScreen.findPreference<Preference>("review_app")?.setOnPreferenceClickListener { preference ->
            preference.intent?.let { intent -> articleListActivity.startActivitySafely(intent) }
            true
        }

        preferenceScreen.findPreference<Preference>("open_source_licenses")?.setOnPreferenceClickListener {
            val intent = Intent(context, OssLicensesMenuActivity::class.java)
            // The licenses screen reads its title from a static setter, so this must run before
            // the activity is started.
            OssLicensesMenuActivity.setActivityTitle(
                articleListActivity.getString(R.string.oss_license_title)
            )
            articleListActivity.startActivitySafely(intent)
            true
        }
    }

    /**
     * Exactly one notification row is visible: the normal setting when notifications are enabled,
     * otherwise the ask-for-permission row. That row is enabled only while it is shown.
     */
    private fun updateNotificationPreferences() {
        val granted = hasNotificationPermission()

        preferenceScreen.findPreference<Preference>(getString(R.string.sharedpreferences_notification_key))?.let {
            it.isVisible = granted
        }
        preferenceScreen.findPreference<Preference>(getString(R.string.sharedpreferences_notifications_ask_for_permission_key))?.let {
            it.isVisible = !granted
            it.isEnabled = !granted
            it.setOnPreferenceClickListener {
                requestNotificationPermission()
                true
            }
        }
    }

    /**
     * On API 26 and up the package goes in Settings.EXTRA_APP_PACKAGE. Older versions get it under
     * app_package, together with the app_uid extra.
     */
    private fun openNotificationSettings(activity: ArticleListActivity) {
        val intent = Intent()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            }
            else -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra("app_uid", activity.applicationInfo.uid)
            }
        }
        activity.startActivitySafely(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The preference screen already exists at this point from onCreatePreferences, so the
        // consent row can be greyed out when Usercentrics is disabled.
        findConsentPreference()?.isEnabled = AppConfig.usercentricsEnabled
        return view
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up changes the user made in system settings, or via the
        // permission dialog, while away.
        updateNotificationPreferences()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val articleListActivity = activity as? ArticleListActivity
        articleListActivity?.also { act ->
            act.lifecycleScope.launch(Dispatchers.Main) {
                act.setDividerColor(
                    ContextCompat.getColor(
                        act,
                        R.color.colorPrimary
                    )
                )
                act.updateToolbar(null, true)
            }

            val feedbackEmail = act.resources.getString(R.string.feedback_email_address)
            val emailSubject = act.resources.getString(R.string.feedback_email_subject)
            val email = getSupportInfo(act.application)

            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the body text is
            // the support info from getSupportInfo.
            val uri = Uri.parse("mailto:")
            val emailIntent = Intent(Intent.ACTION_SENDTO, uri)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, email)
            val chooser = Intent.createChooser(emailIntent, null)
            // If no app can handle the chooser, null is passed on, so the feedback handler does
            // nothing and the consent handler shows no dialog.
            val intent = if (chooser.resolveActivity(act.packageManager) != null) chooser else null

            bindPreferenceActions(act, intent)
        }

        // If the layout has no view with this id, the null-safe call skips removing the divider.
        view.findViewById<ListView>(android.R.id.list)?.apply {
            divider = null
        }
    }

    override fun onAttach(context: Context) {
        // The context is wrapped by applyLocaleContext before attaching, so resources resolved
        // through the fragment use the wrapped context.
        super.onAttach(context.applyLocaleContext())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    private fun findConsentPreference(): Preference? =
        preferenceScreen.findPreference("show_consent")
}
