/*
 * Builds a debug screen that shows build and locale details, opens system settings and articles,
 * fires tracking and consent tests, and lets a tester override the login and consent states held
 * in MockedLoginStateHolder and MockStates. onCreateView inflates the binding, wires every control
 * and sets both spinners to their current values. The fragment is the selection listener for both
 * spinners, so onItemSelected tells them apart by comparing the parent with the binding's views.
 * The binding lives in a nullable field between onCreateView and onDestroyView, and a selection
 * callback that arrives with no view does nothing. Consent text is fetched on Default and written
 * to the view on Main.
 */
package dk.jp.android.features.debug

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.auth.AuthManager
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import app.ui2.DebugContentBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.BuildConfig
import dk.watchmedier.mediawatch.R
import javax.inject.Inject
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import debug.mocking.MockedLoginState
import debug.mocking.MockedLoginState.IP_ACCESS
import debug.mocking.MockedLoginState.LOGGED_IN
import debug.mocking.MockedLoginState.LOGGED_OUT
import debug.mocking.MockedLoginState.READING_LIST_ACCESS
import debug.mocking.MockedLoginState.REAL_STATE
import debug.mocking.MockedLoginState.SUBSCRIBER_ACCESS
import debug.mocking.MockedLoginState.SUBSCRIBER_ACCESS_LIGHT
import debug.mocking.MockedLoginState.SUBSCRIBER_DEVICE_LIMIT_REACHED
import mock.ConsentState
import mock.MockStates
import debug.mocking.MockedLoginStateHolder
import app.ui.JPTracking
import app.ui.asArticleListActivity
import app.ui.getTagName
import app.ui.showArticle
import app.ui.showMessage
import app.ui.startActivitySafely
import app.ui.viewCoroutineScope
import java.util.Locale

class DebugFragment : Hilt_DebugFragment(), AdapterView.OnItemSelectedListener {

    @Inject
    lateinit var jpTracking: JPTracking

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var consentManagement : ConsentManagementInterface

    /**
     * Set in onCreateView and cleared in onDestroyView; onItemSelected reads it to ignore
     * callbacks that come after the view is gone.
     */
    private var binding: DebugContentBinding? = null

    companion object Factory {
        /**
         * A null title is stored as an empty string, so getTitleArgument then returns "" instead
         * of null, and the toolbar block in onCreateView still runs, with an empty title.
         */
        fun newInstance(title: String?) = DebugFragment().apply {
            arguments = Bundle().apply { putString("title_key", title ?: "") }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = DebugContentBinding.inflate(inflater, container, false)
        binding = contentView

        // Only when a title argument exists and the host is an article list activity are the
        // divider recoloured and the toolbar retitled, both posted to Main through lifecycleScope.
        getTitleArgument()?.let {
            asArticleListActivity()?.let { activity ->
                lifecycleScope.launch(Main) {
                    activity.setDividerColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                    activity.updateToolbar(it)
                }
            }
        }

        contentView.appLanguage.text = Locale.getDefault().language.toString()
        // Shows the application id on one line and the version name with the version code in
        // parentheses on the next, such as "1.2(34)".
        contentView.buildInfo.text = BuildConfig.APPLICATION_ID + "\n" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")"

        contentView.colorDebugSwitch.apply {
            isChecked = MockStates.colorDebugEnabled
            setOnCheckedChangeListener { _, isChecked ->
                MockStates.colorDebugEnabled = isChecked
            }
        }

        contentView.clearAppDataButton.setOnClickListener {
            // Runs the package manager clear command for this app's own id; the Process returned
            // by exec is not read.
            Runtime.getRuntime().exec("pm clear ${BuildConfig.APPLICATION_ID}")
        }

        contentView.userInfoButton.setOnClickListener {
            // Checking isInitialized means a tap before injection has set authManager logs nothing
            // instead of throwing.
            if (::authManager.isInitialized) {
                JPLog.debug("Debug", "UserInfo: ${authManager.describeState()}")
            }
        }

        // The search and done IME actions both submit; the listener returns submitArticleId's
        // result, so the event is consumed only when an article was opened, and any other action
        // returns false.
        contentView.articleIdInput.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> submitArticleId(contentView)
                else -> false
            }
        }
        contentView.testArticleButton.setOnClickListener {
            submitArticleId(contentView)
        }

        contentView.appInfoButton.setOnClickListener {
            val packageUri: Uri = Uri.parse("package:${BuildConfig.APPLICATION_ID}")
            startActivitySafely(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri))
        }

        contentView.devSettingsButton.setOnClickListener {
            startActivitySafely(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
        }

        contentView.snowplowButton.setOnClickListener {
            if (::jpTracking.isInitialized) {

                JPLog.debug(getTagName(), "Posting snowplow test message ")
                jpTracking.trackScreenView(getTagName())
            }
        }

        contentView.consentBoxButton.setOnClickListener {
            asArticleListActivity()?.let { activity ->
                activity.maybeShowConsentDialog()
            }
        }

        contentView.consentInformationButton.setOnClickListener {
            // Launched in the scope of the clicked view, while the first load below uses the
            // fragment's lifecycleScope.
            it.viewCoroutineScope().launch(Main) {
                updateConsentString(contentView)
            }
        }
        lifecycleScope.launch(Main) {
            updateConsentString(contentView)
        }


        // Both spinner adapters are built with the application context taken from JpApplication,
        // not the fragment's own context.
        val context = JpApplication.getInstanceOrCreate().applicationContext
        // The order of this list is the spinner's position order; onItemSelected reads items back
        // by position through the adapter.
        val loginStates = listOf(
            REAL_STATE,
            SUBSCRIBER_ACCESS,
            SUBSCRIBER_ACCESS_LIGHT,
            SUBSCRIBER_DEVICE_LIMIT_REACHED,
            LOGGED_IN,
            LOGGED_OUT,
            IP_ACCESS,
            READING_LIST_ACCESS,
        )

        contentView.mockedLoginSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, loginStates).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        contentView.mockedLoginSpinner.onItemSelectedListener = this
        // The spinner lists only the states in loginStates. If the current value is missing from
        // that list, indexOf returns -1. Passing false for animate still lets a selection callback
        // fire, which writes the state back to MockedLoginStateHolder.
        contentView.mockedLoginSpinner.setSelection(loginStates.indexOf(MockedLoginStateHolder.stateFlow.value), false)

        val consentStates = listOf(
            ConsentState.REAL_STATE,
            ConsentState.EXTERNAL_WEB_CONTENT,
            ConsentState.GEMIUS,
            ConsentState.FIREBASE_ANALYTICS,
            ConsentState.FIREBASE_PERFORMANCE,
            ConsentState.SNOWPLOW,
        )

        contentView.mockedConsentSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, consentStates).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        contentView.mockedConsentSpinner.onItemSelectedListener = this
        // Same setup as the login spinner, with the starting value read from
        // MockStates.consentState.
        contentView.mockedConsentSpinner.setSelection(consentStates.indexOf(MockStates.consentState), false)



        // Sets the two switches from the current access data before the view is returned.
        updateAccessStates(contentView)
        return contentView.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Both spinners report here; if the binding is null the selection is ignored.
        when (val binding = binding) {
            null -> Unit
            else -> when {
                parent == binding.mockedLoginSpinner -> {
                    // Falls back to REAL_STATE if the item at that position is not a
                    // MockedLoginState.
                    val state = binding.mockedLoginSpinner.adapter.getItem(position) as? MockedLoginState ?: REAL_STATE
                    // The emit runs on Default in a new scope that is not tied to this fragment,
                    // and the message and updateAccessStates below run right after launching it,
                    // without waiting for the emit.
                    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
                        MockedLoginStateHolder.stateFlow.emit(state)
                    }
                    context?.let {
                        it.showMessage("Mocked login state is now: " + state.name)
                    }
                    updateAccessStates(binding )
                }
                parent == binding.mockedConsentSpinner -> {
                    val state = binding.mockedConsentSpinner.adapter.getItem(position) as? ConsentState ?: ConsentState.REAL_STATE
                    // The consent state is written at once, so the updateConsentString launched
                    // below reads the new value from MockStates.
                    MockStates.consentState = state
                    context?.let {
                        it.showMessage("Mocked consent state is now: " + state.name)
                    }
                    lifecycleScope.launch(Main) {
                        updateConsentString(binding)
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Called when a spinner loses its selection; it resets both the login and the consent
        // mocks, whichever spinner reported it.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            MockedLoginStateHolder.stateFlow.emit(REAL_STATE)
        }
        MockStates.consentState = ConsentState.REAL_STATE
    }

    private fun getTitleArgument(): String? = arguments?.getString("title_key")

    private fun updateAccessStates(binding: DebugContentBinding) {
        // Reads the current value of authManager's access data flow, once per switch.
        binding.grantAccess.isChecked = authManager.getAccessDataFlow().value.grantAccess
        binding.grantAccessLight.isChecked = authManager.getAccessDataFlow().value.grantAccessLight
    }

    private fun submitArticleId(binding: DebugContentBinding): Boolean {
        // Returns true only when the text parses as an Int. For example, "0123" parses to 123 and
        // showArticle gets "123", so leading zeros are dropped, while "abc" or empty text returns
        // false and opens nothing; the keyboard is hidden only if the host is an article list
        // activity.
        return binding.articleIdInput.text.toString().toIntOrNull()?.let {
            binding.root.context.showArticle(it.toString())
            asArticleListActivity()?.apply {
                hideKeyboard(binding.articleIdInput)
            }
            true
        } ?: false
    }

    /**
     * Because of coroutineScope, the caller resumes only after the nested launches finish,
     * including the write on Main. If consentManagement was never injected it returns at once and
     * leaves the text as it was; otherwise the string is fetched and logged on Default, then set
     * on consentInformation on Main, since views must be changed on the main thread.
     */
    private suspend fun updateConsentString(binding: DebugContentBinding): Unit = coroutineScope {
        if (::consentManagement.isInitialized) {
            launch(Dispatchers.Default) {
                val consent = consentManagement.getGDPRConsentString()
                JPLog.info(getTagName(),consent.toString())
                launch(Main) {
                    binding.consentInformation.text = consent
                }
            }
        }
    }


}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_DebugFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface DebugFragmentInjector {
    fun inject(fragment: DebugFragment)
}
