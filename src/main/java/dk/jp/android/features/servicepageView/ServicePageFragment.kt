/*
 * Shows a service page whose HTML body is fetched by id, with links opened in the browser or a
 * mail app. onCreateView sets the toolbar and error panel, starts a view-lifecycle collector on
 * servicePageState, then starts getServicePage, which fetches on IO and emits a non-null page into
 * that flow. The collector hands each state to handleUpdatedServicePage on Main, which renders the
 * body or falls back to handleError. Each of these helpers suspends until its Main-thread block
 * has run. The binding only exists between onCreateView and onDestroyView, so coroutine code reads
 * it null-safely.
 */
package dk.jp.android.features.servicepageView

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.MovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import app.ui2.ServicePageBinding
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.dns.NetworkConnectivityMonitor
import app.network.bff.BFFRepositoryContract
import app.ui.HtmlImageGetter
import app.ui.JPLinkMovementMethod
import app.ui.JPTracking
import app.ui.asArticleListActivity
import app.ui.getTagName
import app.ui.nullIfBlank
import app.ui.openUrl
import app.ui.showGiftTechnicalError
import app.ui.showMissingInternetUniversal
import app.ui.showTechnicalErrorUniversal
import app.ui.trimSpanned
import dk.jp.android.features.shared.BaseFragment

@AndroidEntryPoint(BaseFragment::class)
class ServicePageFragment : Hilt_ServicePageFragment() {

    /**
     * Cleared in onDestroyView, so coroutines that finish after the view is gone use binding?.let
     * and skip the UI work.
     */
    private var binding: ServicePageBinding? = null
    @Inject lateinit var dataRepository: BFFRepositoryContract
    @Inject lateinit var jpTracking: JPTracking
    /**
     * A blank argument becomes null; with no url nothing is fetched and the collector renders the
     * initial null, which shows the error panel.
     */
    val url: String? get() = arguments?.getString(URL_KEY)?.nullIfBlank()
    val title: String? get() = arguments?.getString(TITLE_KEY)?.nullIfBlank()

    /**
     * Only getServicePage emits, and only non-null pages; a failed fetch calls handleError
     * directly and leaves the previous value in place. Being a StateFlow, it replays the latest
     * page to a collector started for a new view.
     */
    private val servicePageState = MutableStateFlow<ServicePage?>(null)

    companion object {
        private const val URL_KEY = "url_key"
        private const val TITLE_KEY = "title_key"

        // The page id is stored under URL_KEY and read back through url.
        fun newInstance(title: String?, servicePageId: String?): ServicePageFragment {
            val fragment = ServicePageFragment()
            fragment.arguments = Bundle().apply {
                putString(TITLE_KEY, title)
                putString(URL_KEY, servicePageId)
            }
            return fragment
        }
    }

    private fun openUri(uriString: String?): Boolean {
        if(uriString == null) return false
        val uri = try {
            URI(uriString)
        }catch (e: URISyntaxException){
            JPLog.w(getTagName(), "Bad uri: $uriString")
            return false
        }
        when(uri.scheme?.lowercase(Locale.ROOT)){
            "http", "https" -> {
                view?.context?.openUrl(uriString)
            }
            "mailto" -> {
                // The data URI is the bare "mailto:" and the address goes in EXTRA_EMAIL, taken
                // from the scheme-specific part, which is the text after "mailto:".
                val intent = Intent(Intent.ACTION_SENDTO,
                    Uri.parse("mailto:")
                )
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(uri.schemeSpecificPart))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No email apps were found.
                    val scheme = intent.scheme
                    if(scheme != null){
                        asArticleListActivity()?.showMessage(
                            resources.getString(R.string.activity_not_found, scheme))
                    }
                }
            }
            null -> {
                view?.context?.openUrl("http://$uriString")
            }
            else -> {
                //Unknown URI
            }
        }
        return true
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        binding = ServicePageBinding.inflate(inflater, container, false)
        binding!!.let {
            val act = asArticleListActivity()
            if(act != null) {
                // Runs on the activity's scope, so the divider colour is set even if this
                // fragment's view is torn down first.
                act.lifecycleScope.launch(Dispatchers.Main){
                    act.setDividerColor(ContextCompat.getColor(it.root.context, R.color.colorPrimary))
                }
            }
            // With no title the toolbar is updated with null and true instead of a text.
            val text = title
            if(act != null) {
                if(text != null) {
                    act.updateToolbar(text)
                } else {
                    act.updateToolbar(null, true)
                }
            }

            // The error panel's action fetches the page again through the same path as the first
            // load.
            it.constraintEmptyContent.showGiftTechnicalError(R.string.bottom_sheet_dialog_fragment_technical_error_universal) {
                getServicePage()
            }
        }

        // Collection pauses below STARTED and is cancelled with the view; rendering switches to
        // Main because it touches views.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            servicePageState.flowWithLifecycle(
                lifecycle = viewLifecycleOwner.lifecycle,
                minActiveState = Lifecycle.State.STARTED
            ).collect { servicePage ->
                // While a url is being fetched, the empty state means loading, not an error.
                if (servicePage == null && url != null) return@collect
                // Each state is shown in full before the next is collected, so the initial null's
                // error state cannot land over a page fetched right after it.
                withContext(Dispatchers.Main) {
                    binding?.let { handleUpdatedServicePage(it, servicePage) }
                }
            }
        }

        // Tied to the fragment's lifecycle, not the view's; a page fetched while no view is
        // collecting is still held in servicePageState.
        lifecycleScope.launch(Dispatchers.IO) {
            getServicePage()
        }
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * coroutineScope returns only after the Main block and its IO child finish, so callers wait
     * for the fetch.
     */
    private suspend fun getServicePage() {
        coroutineScope {
            // Resumed once a page was fetched and emitted, or right away when there is no url
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    val currentUrl = url
                    if(currentUrl != null) {
                        binding?.let {
                            // The spinner is shown and the empty panel hidden before the request
                            // starts.
                            it.progress.visibility = View.VISIBLE
                            it.constraintEmpty.visibility = View.GONE
                        }
                        launch(Dispatchers.IO) {
                            if (!::dataRepository.isInitialized) return@launch
                            // A null result is not emitted; handleError runs on Main instead.
                            dataRepository.fetchServicePage(currentUrl)?.let {
                                servicePageState.emit(it)
                            } ?: withContext(Dispatchers.Main) { binding?.let { handleError(it) } }
                            continuation.resume(Unit)
                        }
                    } else {
                        continuation.resume(Unit)
                    }
                }
            }
        }
    }

    /**
     * Suspends until the Main block below has run, so the collector's withContext does not return
     * before the view is updated.
     */
    private suspend fun handleUpdatedServicePage(binding: ServicePageBinding, updatedServicePage: ServicePage?){
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    // A missing page or a blank body goes straight to the error panel.
                    if(updatedServicePage == null ||updatedServicePage.bodyText.isNullOrBlank()) {
                        handleError(binding)
                    } else {
                        val input = updatedServicePage.bodyText?.nullIfBlank()
                        if (input != null) {
                            val text = input.let { text ->
                                val textView = binding.textView
                                val getter = HtmlImageGetter(textView)
                                // Legacy mode puts block elements on separate paragraphs; the
                                // image getter loads img sources for this TextView.
                                val spannedText = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY, getter, null)
                                spannedText.trimSpanned()
                            }
                            binding.textView.text = text
                            binding.textView.movementMethod = createMovementMethod()
                            // The raw body can be non-blank yet render blank, as with "<p> </p>"
                            // once trimmed, so the text actually set is checked again.
                            val actualText = binding.textView.text
                            if(actualText == null || actualText.isBlank()){
                                handleError(binding)
                            } else {
                                // Success shows the scroll view and hides both the empty panel and
                                // the spinner.
                                binding.scrollView.visibility = View.VISIBLE
                                binding.constraintEmpty.visibility = View.GONE
                                binding.progress.visibility = View.GONE
                            }

                            // Tracked whenever the raw body was non-blank, including when the
                            // rendered text turned out blank.
                            if(::jpTracking.isInitialized) launch(Dispatchers.Default) {
                                jpTracking.trackScreenView(getTagName() ?: "ServicePageFragment")
                            }
                        }
                    }
                    // Resumed on every path so the collector's Main block always completes.
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * Picks the no-internet or technical-error panel from the current connectivity, hides content
     * and spinner, and records a stack trace to Crashlytics each time it runs.
     */
    private suspend fun handleError(binding: ServicePageBinding) {
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    if(!NetworkConnectivityMonitor.isConnected()) {
                        binding.constraintEmptyContent.showMissingInternetUniversal()
                    } else {
                        binding.constraintEmptyContent.showTechnicalErrorUniversal()
                    }
                    binding.scrollView.visibility = View.GONE
                    binding.constraintEmpty.visibility = View.VISIBLE
                    binding.progress.visibility = View.GONE
                    JPLog.logException(Firebase.crashlytics, getTagName(), IllegalStateException().fillInStackTrace())
                    continuation.resume(Unit)
                }
            }
        }
    }

    /**
     * Installs link handling on no other views; each tapped link URL is passed to openUri.
     */
    private fun createMovementMethod(): MovementMethod =
        JPLinkMovementMethod.install(
            *emptyArray<TextView>()) { url -> openUri(url) }

}
