/*
 * Hosts the main screen. It has a main fragment container, a drawer menu, a bottom navigation bar
 * and a separate media container for the podcast player. Drawer, bottom bar, link and notification
 * requests reach the main container through replaceFragment. replaceFragment commits each screen
 * under the tag "MAIN_ACTIVITY_FRAGMENT_TAG" and pushes a back stack entry with that name. A back
 * stack listener then reloads the list section and syncs the bottom bar. Podcast playback runs in
 * a bound PodcastService held through a weak reference: its flows feed jobs that
 * unbindPodcastService cancels, and each playback control binds lazily before calling the service.
 * Data comes from ArticleListViewModel under a SyncMode, usually offline first and then online,
 * with an init flag kept in default preferences. The activity also drives Play in-app updates,
 * consent updates, the notification permission request and snackbars, which are held back while
 * the update snackbar is shown.
 */
package dk.jp.android.features.articleList

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import androidx.window.layout.WindowMetricsCalculator
import base.ArticleListBase
import dagger.hilt.android.AndroidEntryPoint
import callbacks.AppUpdateListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.requestAppUpdateInfo
import com.google.android.play.core.ktx.requestCompleteUpdate
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.ui2.ActivityMainBinding
import app.ui2.DrawerMenuBinding
import app.ui2.HeaderBinding
import app.ui2.ToolbarBinding
import dialogs.ErrorMessages
import dialogs.InfoMessages
import app.config.InAppUpdateManager
import app.config.OneTimeDialogService
import app.config.StatusMessageHandler
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.articleReadingList.ReadingListFragment
import dk.jp.android.features.articleView.ArticleViewFragment
import dk.jp.android.features.consentManagement.ConsentManagementInterface
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.android.features.debug.DebugFragment
import dk.jp.android.features.drawerMenu.DrawerMenuFragment
import dk.jp.android.features.imageView.ImageViewFragment
import dk.jp.android.features.mediaPlayer.podcast.PodcastFragment
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.mediaPlayer.podcast.podcastList.PodcastListFragment
import dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu.PodcastListsMenuFragment
import dk.jp.android.features.mediaPlayer.video.VideoFragment
import dk.jp.android.features.search.SearchFragment
import dk.jp.android.features.servicepageView.ServicePageFragment
import dk.jp.android.features.settings.SettingsFragment
import dk.jp.android.utils.FullscreenDialogFragment
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.dns.NetworkConnectivityMonitor
import app.network.bff.SyncMode
import app.network.bff.SyncResult
import app.search.SearchViewModel
import app.ui.CodeThrottle
import app.ui.HomeSection
import app.ui.SectionColors
import app.ui.SnowplowTracker
import app.ui.extractArticleIdOrFallback
import app.ui.getTagName
import app.ui.resolveArticleId
import app.ui.setArticleAddedToReadingListAnimationPositionAndAnimate
import app.ui.setArticleRemovedFromReadingListAnimationAndAnimate
import app.ui.setScreenOrientation
import app.ui.showSnackbarMessage
import app.ui.startActivitySafely
import app.ui.styleSnackbar
import app.ui.toggleNotifications
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import dk.jp.android.features.mediaPlayer.podcast.PodcastMediaButtonReceiver
import javax.inject.Inject
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

/**
 * Tag for the in-app update log lines written through both Log and JPLog.
 */
private const val INAPP_LOG_TAG = "INAPP_LOG_TAG"

@AndroidEntryPoint(ArticleListBase::class)
class ArticleListActivity : Hilt_ArticleListActivity(), DrawerMenuFragment.DrawerMenuListener,
    DrawerMenuFragment.DrawerMenuActions,
    SharedPreferences.OnSharedPreferenceChangeListener,
    AppUpdateListener,
    ConsentsHaveBeenUpdatedInterface {

    /**
     * The viewModels delegate creates each view model on first access and keeps it in this
     * activity's ViewModelStore across configuration changes.
     */
    internal val articleListViewModel: ArticleListViewModel by viewModels()
    private val sharedViewModel: SearchViewModel by viewModels()

    /**
     * The section loaded by back navigation and by showArticleListIfEmpty. It uses the same values
     * as the frontpage item built in onBottomNavItemSelected, but has no title.
     */
    private val defaultSection = SectionsItem(null, "free", null, "frontpage_free", null)

    /**
     * Launched from requestNotificationPermission. The result callback is empty, so a grant or
     * refusal is not handled here; only the asked flag in preferences records that the request was
     * made.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * This class sets it to true in onResume right after the permission request, and to false in
     * onPause.
     */
    val requestNotificationPermissionAllowed = AtomicBoolean(false)

    /**
     * A single lazily created listener, so the object registered in setupAppUpdateInfoListener is
     * the same one unregistered in onDestroy and onUpdateReadyAction.
     */
    private val installListener by lazy { InstallStateListener(this) }

    internal val crashlytics = Firebase.crashlytics

    /**
     * True while the update-ready snackbar is on screen. While it is set, showMessage and
     * showStringMessage drop other snackbars unless they are forced.
     */
    internal val updateVisible = AtomicBoolean(false)

    /**
     * throttleShort wraps the podcast and video commands, and throttleLong wraps
     * maybeShowConsentDialog.
     */
    private val throttleShort = CodeThrottle(100L)
    private val throttleLong = CodeThrottle(1000L)

    /**
     * The collectors run in the service's own scope; those of the state, the metadata and the stop
     * requests collect only while this activity is started. Each switches to Main before touching
     * fragments.
     */
    private val podcastConnection: ServiceConnection = object : ServiceConnection {
        // The binder must be a PodcastServiceBinder. The four collectors run in the service's
        // scope, not in this activity's, so their jobs go into podcastJobs, where
        // unbindPodcastService can cancel them.
        override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder?) {
            val service =
                (serviceBinder as PodcastService.PodcastServiceBinder).getService()
            podcastJobs += service.serviceScope.launch(Dispatchers.Default) {
                PodcastPlaybackObserver(service, this@ArticleListActivity).observe(this)
            }
            podcastJobs += service.serviceScope.launch(Dispatchers.Default) {
                // Only the position of each state is forwarded, and a null state is skipped. When
                // the service has no playbackState flow, this job completes at once.
                service.playbackState?.collect { state ->
                    state?.let { withContext(Dispatchers.Main) { updatePodcastPosition(it.position) } }
                }
            }
            podcastJobs += service.serviceScope.launch(Dispatchers.Default) {
                collectPodcastMetadata(service, this)
            }
            podcastJobs += service.serviceScope.launch(Dispatchers.Default) {
                PodcastBooleanObserver(service, this@ArticleListActivity).observe(this)
            }
            // The reference is set before getPlaybackState runs. getPlaybackState calls
            // bindPodcastService, which then sees a live service and does not bind again.
            serviceRef = WeakReference(service)
            // Pushes the current state once, so screens already shown get it without waiting for
            // the next emission.
            getPlaybackState()?.let { updatePlaybackState(it) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the reference is cleared here. The jobs in podcastJobs keep running until
            // unbindPodcastService cancels them.
            serviceRef = null
        }
    }

    /**
     * Hands bottom bar taps to onBottomNavItemSelected. Its Boolean result tells NavigationBarView
     * whether to show the tapped item as selected.
     */
    private val onNavItemSelectedListener: NavigationBarView.OnItemSelectedListener =
        NavigationBarView.OnItemSelectedListener { item ->
            onBottomNavItemSelected(this, item)
        }

    /**
     * onResume reads and clears this flag with getAndSet, so each time it is set, the next resume
     * triggers at most one online refresh.
     */
    val moreResultsFlag = AtomicBoolean(false)

    /**
     * The result of any activity started through getActivityResultLauncher goes to
     * handleAuthorizationResponse, and its data may be null.
     */
    private val updateResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        articleListViewModel.handleAuthorizationResponse(result.data)
    }

    /**
     * Assigned in onCreate. Each use of the field goes through ?., so calls made before inflation
     * do nothing.
     */
    private var binding: ActivityMainBinding? = null
    /**
     * Held weakly, so this activity does not keep the service object alive. Null means not
     * connected, and only then does bindPodcastService bind.
     */
    private var serviceRef: WeakReference<PodcastService>? = null
    /**
     * Filled in onServiceConnected; unbindPodcastService cancels and clears the jobs.
     */
    private val podcastJobs = mutableListOf<Job>()
    private var menu: Menu? = null
    /**
     * Makes sure the Play Services failure is written to Crashlytics at most once per activity
     * instance.
     */
    private var playServicesErrorLogged = false

    /**
     * Read from the window in onCreate. It can be read from outside but is written only here.
     */
    var softInputMode: Int? = null
        private set

    /**
     * The app bar's lift-on-scroll setting, as read in onCreate. setAppBarLiftOnScroll changes the
     * view but not this field.
     */
    var isLiftOnScroll = false
        private set

    @Inject
    lateinit var oneTimeDialogService: OneTimeDialogService
    /**
     * Both injected fields can be unset when read, so oneTimeDialogService is checked with
     * isInitialized, and consentManagement is reached through getConsentManagementSafe.
     */
    @Inject
    lateinit var consentManagement: ConsentManagementInterface

    /** Media buttons reach the playback controls while this activity is in front. */
    private val mediaButtonReceiver = PodcastMediaButtonReceiver()

    /**
     * Read from string resources in onCreate. onSharedPreferenceChanged and hasFilterKeys use
     * these keys, so anything calling them before onCreate assigns the keys throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefFontScaleKey: String
    private lateinit var prefNotificationKey: String
    private lateinit var firebaseTopic: String
    private lateinit var keyId: String
    private lateinit var keyUrl: String
    /**
     * Created in onCreate. onResume, onDestroy and the update helpers all use this one instance.
     */
    internal lateinit var appUpdateManager: AppUpdateManager

    /**
     * The screen currently added under the main tag, which replaceFragment uses for every
     * main-container commit; null before the first commit.
     */
    internal val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag("MAIN_ACTIVITY_FRAGMENT_TAG")

    /**
     * The fragment added under the media tag, which openPodcastFragment uses.
     */
    private val currentMediaFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag("MAIN_ACTIVITY_MEDIA_FRAGMENT_TAG")

    /**
     * Binding is asynchronous: serviceRef is set only in onServiceConnected, so right after the
     * first bind getPodcastService still returns null. An exception from bindService is logged to
     * Crashlytics and not rethrown.
     */
    private fun bindPodcastService() {
        if (getPodcastService() == null) {
            val intent = PodcastService.createIntent(this)
            try {
                bindService(intent, podcastConnection, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                JPLog.logException(crashlytics, getTagName(), e)
            }
        }
    }

    /**
     * unbindService is called only while the weak reference still holds the service. The collector
     * jobs are cancelled and the reference cleared in every case.
     */
    private fun unbindPodcastService() {
        val service = getPodcastService()
        if (service != null) {
            unbindService(podcastConnection)
        }
        podcastJobs.forEach { it.cancel() }
        podcastJobs.clear()
        serviceRef = null
    }

    /**
     * Null before the connection arrives, after a disconnect or unbind, and after the service
     * object has been collected.
     */
    private fun getPodcastService(): PodcastService? {
        return serviceRef?.get()
    }

    /**
     * Starts a bind as a side effect. Returns null until onServiceConnected has run, and after
     * that the current value of the service's playback state flow.
     */
    fun getPlaybackState(): PlaybackStateCompat? {
        bindPodcastService()
        val service = getPodcastService()
        if (service != null) {
            return service.playbackState?.value
        }
        return null
    }

    /**
     * Works like getPlaybackState but reads the metadata flow: it binds as a side effect and
     * returns null until connected.
     */
    fun getMediaMetadata(): MediaMetadataCompat? {
        bindPodcastService()
        val service = getPodcastService()
        if (service != null) {
            return service.mediaMetadata?.value
        }
        return null
    }

    /**
     * The article and podcast list screens get only the numeric state code. The PodcastFragment
     * gets the full PlaybackStateCompat and is searched among all fragments, because it lives in
     * the media container, not under the main tag.
     */
    internal fun updatePlaybackState(playbackState: PlaybackStateCompat) {
        val articleFragment = currentFragment as? ArticleViewFragment
        articleFragment?.updateIndex(playbackState.state)
        val podcastListFragment = currentFragment as? PodcastListFragment
        podcastListFragment?.updatePlaybackState(playbackState.state)
        val podcastFragment = supportFragmentManager.fragments.filterIsInstance<PodcastFragment>().firstOrNull()
        podcastFragment?.updateState(playbackState)
    }

    /**
     * Called on Main by the playback state collector. Only the two kinds of main-container screens
     * take the position.
     */
    fun updatePodcastPosition(position: Long) {
        val articleFragment = currentFragment as? ArticleViewFragment
        articleFragment?.updateTimestamp(position)
        val podcastListFragment = currentFragment as? PodcastListFragment
        podcastListFragment?.updatePlaybackPosition(position)
    }

    /**
     * Unlike getPlaybackState, this does not bind, so it returns null whenever the service is not
     * connected.
     */
    fun getPodcastDuration(): Long? {
        val service = getPodcastService()
        if (service != null) {
            return service.getDuration()
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These launches only write log lines, but reading each view model's viewModelScope here
        // creates that view model early through its delegate.
        articleListViewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.debug(
                this@ArticleListActivity.getTagName(),
                "Initializing ${articleListViewModel.getTagName()}",
            )
        }
        sharedViewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.debug(
                this@ArticleListActivity.getTagName(),
                "Initializing ${sharedViewModel.getTagName()}",
            )
        }
        // Monitoring is also started in onResume and stopped in onPause, so after the first pause
        // it follows the resumed state.
        NetworkConnectivityMonitor.startMonitoring(applicationContext)
        val activityMainBinding = ActivityMainBinding.inflate(layoutInflater)
        binding = activityMainBinding
        setContentView(activityMainBinding.root)

        prefFontScaleKey =
            getString(R.string.sharedpreferences_list_font_size)

        prefNotificationKey =
            getString(R.string.sharedpreferences_notification_key)

        firebaseTopic = getString(R.string.firebase_cloud_messages_topic)

        keyId = getString(R.string.firebase_cloud_messages_key_id)

        keyUrl = getString(R.string.firebase_cloud_messages_key_url)

        // The toolbar becomes the action bar, so its home button, which shows the hamburger icon,
        // reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(activityMainBinding.toolbar.root)

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_hamburger_menu)
            setDisplayShowTitleEnabled(false)
        }
        // With a null section and isVideo true, updateToolbar shows the brand logo instead of a
        // title.
        lifecycleScope.launch(Dispatchers.Main) {
            updateToolbar(null, true)
        }

        setScreenOrientation()

        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        // Runs only when Hilt has filled the field. It runs on IO and passes a weak reference, so
        // the coroutine does not hold this activity strongly.
        if (this::oneTimeDialogService.isInitialized) {
            lifecycleScope.launch(Dispatchers.IO) {
                oneTimeDialogService.showOneTimeDialogs(WeakReference(this@ArticleListActivity))
            }
        }

        // The drawer menu takes 80 % of the window width
        val maxWidth = (WindowMetricsCalculator.getOrCreate()
            .computeCurrentWindowMetrics(this).bounds.width() * 0.8).roundToInt()

        // Example: a window 1080 px wide gives round(864.0) = 864 px. If the drawer fragment, its
        // view or its layout params are not there yet, the width is left as laid out.
        val drawerMenuFragment: Fragment? =
            supportFragmentManager.fragments.filterIsInstance<DrawerMenuFragment>().firstOrNull()

        val sliderMenu: View? = drawerMenuFragment?.view

        val params = sliderMenu?.layoutParams

        if (params != null) {
            params.width = maxWidth
        }

        // Hides the vertical scrollbar of the NavigationMenuView at child index 0 of the
        // navigation view. That view comes from a drawer menu inflated here without being attached
        // to the drawer.
        setupNavigationMenuScroll(
            DrawerMenuBinding.inflate(layoutInflater, activityMainBinding.drawer, false).navigation
        )

        // The listener is set to null again in onDestroy.
        activityMainBinding.navigationBar.setOnItemSelectedListener(onNavItemSelectedListener)

        softInputMode =
            window.attributes.softInputMode
        isLiftOnScroll =
            activityMainBinding.appBar.isLiftOnScroll

        // Every instance sets up notification preferences and observers; on recreation the saved
        // hash is read as well. getInt returns 0 when the key is absent, so a recreated activity
        // whose saved state had the key removed still yields a non-null value.
        setupNotificationPreferences()
        attachObservers()
        val savedFilterHashCode: Int? = if (savedInstanceState == null) {
            null
        } else {
            savedInstanceState.getInt("INTENT_FILTER_HASH_CODE_TAG")
        }

        // A matching hash means the activity is being recreated with the same link or notification
        // intent it already handled, so it only refreshes offline and does not open the article
        // again. Example: a notification intent whose hash 42 was saved and read back as 42 takes
        // this branch; a plain launcher intent has no saved hash and goes to the else branch.
        if (savedFilterHashCode != null && intent.filterHashCode() == savedFilterHashCode) {
            refreshDataIfViewModelIsInitialized()
        } else {
            // These values are computed before onNewIntent opens any linked article. A regular
            // launch is neither a view intent with data nor one carrying the id or url key.
            val isViewIntent = intent.isViewIntent()
            val hasFilterKeys = intent.extras?.hasFilterKeys() == true
            val isRegularLaunch = !isViewIntent && !hasFilterKeys
            onNewIntent(intent)
            // getInitialData runs for a fresh regular launch, or whenever the init flag is unset.
            // Its second argument is true on recreation, and it runs the online refresh only when
            // that argument is false. So a fresh launch also refreshes online, while a recreated
            // one stays offline. Link and notification launches already call getInitialData(false)
            // inside onNewIntent, so here they only refresh.
            if (isRegularLaunch && (savedInstanceState == null || !isAppInitiated())) {
                getInitialData(true, savedInstanceState != null)
            } else {
                refreshDataIfViewModelIsInitialized()
            }
        }
    }

    /**
     * The service is stopped whether or not it is playing, unlike in onPause, and is then unbound.
     * The install listener is unregistered on the manager created in onCreate.
     */
    override fun onDestroy() {
        binding?.navigationBar?.setOnItemSelectedListener(null)
        restartPodcastService()
        unbindPodcastService()
        appUpdateManager.unregisterListener(installListener)
        super.onDestroy()
    }

    /**
     * Also called directly from onCreate for the launch intent. An intent can be both a view
     * intent and carry the filter keys; in that case both handlers run.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val isViewIntent = intent.isViewIntent()
        val hasFilterKeys = intent.extras?.hasFilterKeys() == true
        if (isViewIntent) {
            intent.data?.let {
                handleAppLink(it)
            }
        }
        if (hasFilterKeys) {
            intent.extras?.let {
                handleNotificationIntent(it)
            }
        }
    }

    /**
     * resolveArticleId returns null when no id is found, and then nothing happens. Otherwise one
     * Main coroutine loads data and opens the article. getInitialData(false) does not insert the
     * list when the app is already initiated and leaves out the online refresh.
     */
    private fun handleAppLink(appLinkData: Uri) {
        appLinkData.toString().resolveArticleId(
            false,
            this@ArticleListActivity
        )
            ?.let { id ->
            lifecycleScope.launch(Dispatchers.Main) {
                getInitialData(false)
                openArticle(id, SnowplowTracker.ReferrerSource.APPLINK)
            }
        }
    }

    /**
     * The extras are scanned for the literal keys "articleId" and "articleUrl". Only the id can
     * open an article; the url is only logged.
     */
    private fun handleNotificationIntent(data: Bundle) {
        var articleId: String? = null
        var articleUrl: String? = null

        data.keySet().forEach { key ->
            when (key) {
                "articleId" -> {
                    articleId = data.getString(key)
                }
                "articleUrl" -> {
                    articleUrl = data.getString(key)
                }
            }
        }
        JPLog.debug(getTagName(), "articleId: $articleId")
        JPLog.debug(getTagName(), "articleUrl: $articleUrl")

        // A missing articleId, or a null result from extractArticleIdOrFallback, leaves id null,
        // and no article opens.
        val id = articleId?.extractArticleIdOrFallback(false)

        JPLog.debug(getTagName(), "id: $id")
        if (id != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                getInitialData(false)
                openArticle(id, SnowplowTracker.ReferrerSource.NOTIFICATION)
            }
        }
    }

    /**
     * An ImageViewFragment still present is dismissed first. The article screen then replaces the
     * main container and carries the referrer source, which may be null.
     */
    fun openArticle(articleId: String, referrerSource: SnowplowTracker.ReferrerSource? = null) {
        val imageViewFragment: FullscreenDialogFragment? =
            supportFragmentManager.fragments.filterIsInstance<ImageViewFragment>().firstOrNull()
        imageViewFragment?.dismiss()
        replaceFragment(ArticleViewFragment.create(articleId, referrerSource))
    }

    /**
     * The home button opens the drawer from the start edge and consumes the event; other items go
     * to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            binding?.drawer?.openDrawer(GravityCompat.START)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A playing service is left running and only unbound; otherwise it is stopped first. The
     * consent listener and the connectivity monitoring started in onResume are also undone here.
     */
    override fun onPause() {
        if (getPodcastService()?.isPlaying() != true) restartPodcastService()
        unbindPodcastService()
        unregisterReceiver(mediaButtonReceiver)
        requestNotificationPermissionAllowed.set(false)
        getConsentManagementSafe()?.stopListeningToConsentsHaveBeenUpdated(this)
        NetworkConnectivityMonitor.stopMonitoring(applicationContext)
        super.onPause()
    }

    /**
     * Order of work: connectivity monitoring, the media button receiver, a playback refresh that
     * also binds the service, the consent listener, an update check on IO, then the permission
     * request.
     */
    override fun onResume() {
        super.onResume()
        NetworkConnectivityMonitor.startMonitoring(applicationContext)
        // The receiver is registered as not exported, so other apps cannot send it broadcasts.
        ContextCompat.registerReceiver(this, mediaButtonReceiver, IntentFilter(Intent.ACTION_MEDIA_BUTTON), ContextCompat.RECEIVER_NOT_EXPORTED)
        refreshPlaybackState()
        getConsentManagementSafe()?.listenToConsentsHaveBeenUpdated(this)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // requestAppUpdateInfo suspends until the Play task finishes. Any exception from
                // it or from the update flow is logged to Crashlytics.
                val appUpdateInfo = appUpdateManager.requestAppUpdateInfo()
                // An immediate update the app had already started is resumed. A flexible update
                // that has finished downloading gets the install snackbar instead.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startUpdateFlow(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE
                    )
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    notifyUserAboutUpdate()
                }
            } catch (e: Exception) {
                JPLog.logException(crashlytics, INAPP_LOG_TAG, e)
            }
        }

        requestNotificationPermission()
        requestNotificationPermissionAllowed.set(true)
        // The repository sets the flag while resuming when the data is older than its sync window.
        if (moreResultsFlag.getAndSet(false)) {
            lifecycleScope.launch(Dispatchers.Main) { refreshData(SyncMode.ONLINE_WITH_FALLBACK) }
        }
    }

    /**
     * The hash is saved only for link or notification intents, so onCreate can recognise an intent
     * it has already handled. For a plain launch the key is removed, so getInt later returns 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        intent?.let { intent ->
            if (intent.isViewIntent() ||
                intent.extras?.hasFilterKeys() == true)
            {
                outState.putInt(
                    "INTENT_FILTER_HASH_CODE_TAG",
                    intent.filterHashCode()
                )
            }
            else {
                outState.remove("INTENT_FILTER_HASH_CODE_TAG")
            }
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * A change to the notification key calls toggleNotifications. A change to the list font size
     * finishes this activity and starts a fresh one with a plain intent, which drops the back
     * stack and any link extras.
     */
    override fun onSharedPreferenceChanged(
        preferences: SharedPreferences,
        key: String,
    ) {
        when (key) {
            prefNotificationKey -> {
                toggleNotifications()
            }
            prefFontScaleKey -> {
                val myIntent = Intent(this, ArticleListActivity::class.java)
                finish()
                startActivitySafely(myIntent)
            }
        }
    }

    /**
     * Runs inside the session timer's withThreshold. Cases, in order: an open drawer is closed;
     * the front page list exits via exitApp; any other screen pops the back stack when it holds
     * more than one entry, and otherwise loads the default section; a list on another section, or
     * no screen at all, loads the default section. Example: front page, then an article, then back
     * pops to the front page, and back again exits.
     */
    override fun onBackPressed() {
        JpApplication.sessionTimer.withThreshold {
            val currentFragment = currentFragment

            if (binding?.drawer?.isDrawerOpen(GravityCompat.START) == true) {
                binding?.drawer?.closeDrawer(GravityCompat.START)
            } else if ((currentFragment as? ArticleListFragment)?.let {
                    ArticleListViewModel.isFrontPage(it.getCurrentSectionUrl())
                } == true
            ) {
                exitApp()
            } else if (currentFragment !is ArticleListFragment && currentFragment != null) {
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    onDrawerItemClicked(defaultSection)
                }
            } else {
                onDrawerItemClicked(defaultSection)
            }
        }
    }

    fun openPodcastList(
        title: String?,
        spreakerShowEpisodes: SpreakerShowEpisodes,
    ) {
        replaceFragment(PodcastListFragment.newInstance(title, spreakerShowEpisodes))
    }

    /**
     * Keeps the menu and returns true so the options menu is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        return true
    }

    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)
        // Show the ActionBar again once the action mode is closed (Android 5.0).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.show()
        }
    }

    override fun onActionModeStarted(mode: ActionMode) {
        // Hide the ActionBar while the action mode is visible (Android 5.0).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            supportActionBar?.hide()
        }
        super.onActionModeStarted(mode)
    }

    // ConsentsHaveBeenUpdatedInterface

    override suspend fun handleConsentUpdate() {
        // The consents are applied to the trackers before the data is fetched again.
        suspendCoroutine<Unit> { continuation ->
            lifecycleScope.launch(Dispatchers.Main) { ConsentUpdateFlowCoroutine(this@ArticleListActivity, continuation)(this) }
        }
        // The refresh runs on IO, and the continuation is resumed only after refreshData returns.
        // The caller therefore resumes only once both the consent flow and the online refresh are
        // done. The first stage waits until ConsentUpdateFlowCoroutine resumes its continuation.
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    refreshData(SyncMode.ONLINE_WITH_FALLBACK)
                    continuation.resume(Unit)
                }
            }
        }
    }

    override fun getCoordinatorLayout(): CoordinatorLayout? {
        return binding?.coordinatorLayout
    }

    override fun getBottomNavigation(): BottomNavigationView? {
        return binding?.navigationBar
    }

    // DrawerMenuListener
    override fun onDrawerItemClicked(section: SectionsItem) {
        (currentFragment as? ArticleListFragment)?.apply {
            // When the list is on screen, it switches section in place. Otherwise a list fragment
            // still held by the manager is reused, or a new one is made.
            onDrawerItemClicked(section)
        } ?: run {
            val fragment =
                supportFragmentManager.fragments.filterIsInstance<ArticleListFragment>().firstOrNull()
                    ?: ArticleListFragment()
            // Every screen is committed with the back stack name "MAIN_ACTIVITY_FRAGMENT_TAG".
            // Popping that name inclusively therefore removes those entries, and the list is then
            // added back as the first entry.
            supportFragmentManager.popBackStack(
                "MAIN_ACTIVITY_FRAGMENT_TAG",
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            replaceFragment(fragment, section)
        }
    }

    /**
     * If the same service page, matched by both title and url, is already on screen, nothing
     * happens. Otherwise a ServicePageFragment still in the manager is reused only when both
     * values match; a mismatch or no fragment creates a new one. Example: page "Help" at url A is
     * shown and "Help" at url B is tapped, so the check fails and a new page is created.
     */
    override fun onServicePageClicked(item: SectionsItem) {
        if (currentFragment is ServicePageFragment) {
            val shownFragment = currentFragment as? ServicePageFragment
            if (shownFragment?.let {
                    matchServicePage(
                        it,
                        item.getDisplayTitle(this),
                        item.url
                    )
                } != null
            ) {
                return
            }
        }
        val fragment = supportFragmentManager.fragments
            .filterIsInstance<ServicePageFragment>()
            .firstOrNull()
            ?.let {
                matchServicePage(
                    it,
                    item.getDisplayTitle(this),
                    item.url
                )
            }
            ?: ServicePageFragment.newInstance(item.getDisplayTitle(this), item.url)
        replaceFragment(fragment)
    }

    /**
     * Opens settings, reusing a SettingsFragment still held by the manager or creating one; does
     * nothing when settings are already shown.
     */
    override fun onBackClicked() {
        if(currentFragment !is SettingsFragment) {
            supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().firstOrNull()?.let {
                replaceFragment(it)
            } ?: run {
                replaceFragment(SettingsFragment())
            }
        }
    }

    override fun onLoginClicked() {
        // Opens search, reusing a SearchFragment from the manager or making one.
        // toolbarUpdatePending is set before the fragment is placed.
        if(currentFragment !is SearchFragment) {
            val searchFragment = supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull()
                ?: SearchFragment()
            searchFragment.toolbarUpdatePending.set(true)
            replaceFragment(searchFragment)
        }
    }

    override fun onDebugActionSelected(url: String?) {
        // Reuses an existing DebugFragment, and then the url passed here is not applied; only a
        // new instance receives it.
        if(currentFragment !is DebugFragment) {
            supportFragmentManager.fragments.filterIsInstance<DebugFragment>().firstOrNull()?.let {
                replaceFragment(it)
            } ?: run {
                replaceFragment(DebugFragment.newInstance(url))
            }
        }
    }

    override fun onPodcastShowClicked(item: SectionsItem) {
        // The url must parse as an Int. The id then comes from that Int, so "007" becomes "7",
        // while "abc" or a null url stops here, as does a null result from getHttpUrlFromId. The
        // episodes are fetched on Default, and the list opens on Main only when the fetch returns
        // non-null.
        item.url?.let { url ->
            url.toIntOrNull()?.let {
                val id = "$it"
                SpreakerShowEpisodes.Utils.getHttpUrlFromId(id)?.let { httpUrl ->
                    lifecycleScope.launch(Dispatchers.Default) {
                        val spreakerShowEpisodes = articleListViewModel.fetchShowEpisodes(httpUrl)
                        if (spreakerShowEpisodes != null) {
                            withContext(Dispatchers.Main) {
                                openPodcastList(item.getDisplayTitle(this@ArticleListActivity), spreakerShowEpisodes)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPodcastMenuItemClicked(item: SectionsItem) {
        // Always creates a new menu fragment; no existing instance is looked up.
        val podcastMenuFragment = PodcastListsMenuFragment.newInstance(item)
        replaceFragment(podcastMenuFragment)
    }

    /**
     * Reuses any PodcastFragment the manager holds, so the player state stays with one instance.
     */
    private fun findOrCreatePodcastFragment(): PodcastFragment {
        return supportFragmentManager.fragments.filterIsInstance<PodcastFragment>()
            .firstOrNull()
            ?: PodcastFragment()
    }

    override fun getLifecycleScopeForActivity(): CoroutineScope {
        return lifecycleScope
    }

    override fun getActivityResultLauncher(): ActivityResultLauncher<Intent> {
        return updateResultLauncher
    }

    /**
     * Opens the url in a custom tab with this activity as the context.
     */
    override fun CustomTabsIntent.resolveAndLaunch(uri: Uri) {
        launchUrl(this@ArticleListActivity, uri)
    }

    private fun selectNavForSection(sectionUrl: String) {
        // sectionOf maps the url to a name. Only "frontpage" and "latestNews" select a tab, and
        // any other name clears the selection.
        val section = ArticleListViewModel.sectionOf(sectionUrl)
        selectBottomNav(
            when (section) {
                "frontpage" -> HomeSection.FRONTPAGE
                "latestNews" -> HomeSection.LATEST_NEWS
                else -> HomeSection.NONE
            },
        )
    }

    private fun selectBottomNav(homeSection: HomeSection) {
        val navigationBarView: NavigationBarView? = getBottomNavigation()
        if (navigationBarView != null) {
            val id =
                when (homeSection) {
                    HomeSection.FRONTPAGE -> R.id.navigation_bottom_frontpage
                    HomeSection.LATEST_NEWS -> R.id.navigation_bottom_latest_news
                    HomeSection.READING_LIST -> R.id.navigation_bottom_reading_list
                    HomeSection.NONE -> null
                }
            // The group is made non-exclusive while items are set, so every item can be unchecked
            // for HomeSection.NONE. Exclusivity is then restored, so a later tap checks only one
            // item. Example: LATEST_NEWS leaves only the latest news item checked, while NONE
            // leaves none checked.
            navigationBarView.menu.setGroupCheckable(0, true, false)
            navigationBarView.menu.forEach { item ->
                item.isChecked = id != null && item.itemId == id
            }
            navigationBarView.menu.setGroupCheckable(0, true, true)
        }
    }

    override fun onNavigationFailed() {
        // runOnUiThread lets this callback come from any thread and still show the dialog on the
        // main thread.
        runOnUiThread {
            showBrowserNotSupportedDialog(this@ArticleListActivity)
        }
        val packageManager = packageManager

        // Resolves which app handles a generic http VIEW intent. Its package name is put in the
        // logged exception; with no handler, the message says no browser is installed.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))

        val defaultBrowserInfo = intent.resolveActivityInfo(packageManager, 0)

        val defaultBrowserPackageId = defaultBrowserInfo?.packageName

        val error =
            defaultBrowserPackageId?.let { "Browser not supported: $it" } ?: "No browser installed"
        JPLog.logException(
            crashlytics,
            getTagName(),
            Exception("E/" + getTagName() + ": $error"),
        )
    }

    /**
     * Set to true in getInitialData after the first INITIAL sync that returns OK; false until
     * then.
     */
    private fun isAppInitiated(): Boolean {
        return JpApplication.getInstanceOrCreate().defaultSharedPreferences.getBoolean("appHasBeenInitiated", false)
    }

    /**
     * Only moves the bottom bar to the reading list tab; it does not place the fragment.
     */
    fun showReadingList(fragment: ReadingListFragment) {
        updateNavForFragment(fragment, false)
    }

    /**
     * For article lists, selectSection false leaves the bar unchanged. replaceFragment passes
     * false, and the back stack listener passes true.
     */
    private fun updateNavForFragment(fragment: Fragment?, selectSection: Boolean) {
        if (fragment == null) {
            return
        }
        if (fragment is ReadingListFragment) {
            selectBottomNav(HomeSection.READING_LIST)
        } else if (fragment is ArticleListFragment) {
            if (selectSection) {
                selectNavForSection(fragment.getCurrentSectionUrl())
            }
        } else {
            selectBottomNav(HomeSection.NONE)
        }
    }

    /**
     * Asks only on Android 13 and later, only while notifications are disabled, and only once
     * while the asked flag stays in default preferences, because the flag is written right after
     * the launch.
     */
    fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val manager = NotificationManagerCompat.from(applicationContext)
        if (manager.areNotificationsEnabled()) return
        val askedKey = getString(R.string.sharedpreferences_have_asked_for_notifications_permission_key)
        val prefs = JpApplication.getInstanceOrCreate().defaultSharedPreferences
        if (prefs.getBoolean(askedKey, false)) return
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        prefs.edit().putBoolean(askedKey, true).apply()
    }

    /**
     * Message flows are collected only while started, so snackbars are not shown to a stopped
     * activity. Called once from onCreate, so the back stack listener is added once per
     * activity instance.
     */
    private fun attachObservers() {
        // Collection runs on Default, and each message is shown from a Main launch in the
        // collector's scope.
        lifecycleScope.launch(Dispatchers.Default) {
            InfoMessages.messages
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { message ->
                    launch(Dispatchers.Main) { showMessage(message) }
                }
        }
        lifecycleScope.launch(Dispatchers.Default) {
            ErrorMessages.messages
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { message ->
                    launch(Dispatchers.Main) { showMessage(message) }
                }
        }
        // TextFlowCollector and LanguageTypeCollector receive the collecting scope and this
        // activity.
        lifecycleScope.launch(Dispatchers.Default) {
            StatusMessageHandler.statusMessageFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(TextFlowCollector(this, this@ArticleListActivity))
        }
        lifecycleScope.launch(Dispatchers.Default) {
            InAppUpdateManager.updateInfoFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect(LanguageTypeCollector(this, this@ArticleListActivity))
        }
        // After each back stack change, a list on top reloads its section on Main, and the bottom
        // bar follows whatever screen is now visible.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = currentFragment
            if (fragment is ArticleListFragment) {
                lifecycleScope.launch(Dispatchers.Main) {
                    articleListViewModel.loadSection(fragment.getCurrentSectionUrl())
                }
            }
            updateNavForFragment(fragment, true)
        }
    }

    /**
     * On first run the key is missing, so it is set to true and toggleNotifications runs once.
     * Later runs only register this activity as a preference listener. Both calls use the same
     * default preferences file, because its name comes from the package name.
     */
    private fun setupNotificationPreferences() {
        val notificationKey =
            getString(R.string.sharedpreferences_notification_key)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val hasNotificationPref = prefs?.contains(notificationKey)
        if (hasNotificationPref != true) {
            prefs?.edit()?.putBoolean(notificationKey, true)?.apply()
            toggleNotifications()
        }
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Does nothing when consent management was not injected. Inside the long throttle, the consent
     * box runs first and the flexible update check starts after it.
     */
    fun maybeShowConsentDialog() {
        getConsentManagementSafe()?.let { consentManagementInterface ->
            throttleLong.withThreshold {
                ConsentBoxCoroutine(consentManagementInterface, this@ArticleListActivity)()
                setupAppUpdateInfoListener(AppUpdateType.FLEXIBLE)
            }
        }
    }

    fun getToolbarBinding(): ToolbarBinding? = binding?.toolbar

    fun getHeader(): HeaderBinding? = binding?.header

    /**
     * Returns true for SUCCESS. Any other code returns false and writes the error string to
     * Crashlytics once per instance.
     */
    private fun isPlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val errorCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        return if (errorCode == ConnectionResult.SUCCESS) {
            true
        } else {
            if (!playServicesErrorLogged) {
                crashlytics.log("Could not connect to Google Play Services with error code: ${googleApiAvailability.getErrorString(errorCode)}")
                playServicesErrorLogged = true
            }
            false
        }
    }

    /**
     * Each read makes a new WeakReference, so holders do not keep the view model alive.
     */
    val sharedViewModelRef: WeakReference<SearchViewModel>
        get() = WeakReference(sharedViewModel)

    val articleViewModelRef: WeakReference<ArticleListViewModel>
        get() = WeakReference(articleListViewModel)

    /**
     * Returns null when injection has not filled the field. Any exception raised by the check is
     * logged and also gives null.
     */
    internal fun getConsentManagementSafe(): ConsentManagementInterface? {
        return try {
            if (this::consentManagement.isInitialized) {
                consentManagement
            }
            else {
                null
            }
        }
        catch (e: Exception) {
            JPLog.logException(
                crashlytics,
                getTagName(),
                e,
                ""
            )
            null
        }
    }

    /**
     * Link and notification launches finish and remove the task. Otherwise the task is moved to
     * the back; moveTaskToBack(false) returns false when this activity is not the task root, and
     * only then is the task finished and removed.
     */
    private fun exitApp() {
        val hasFilterKeysValue = with(intent) {
            isViewIntent() || extras?.hasFilterKeys() == true
        }

        if (hasFilterKeysValue || !moveTaskToBack(false)) {
            finishAndRemoveTask()
        }
    }

    /**
     * Errors are shown for every mode except OFFLINE and OFFLINE_WITH_FALLBACK, which stay silent.
     */
    internal fun showRefreshError(syncMode: SyncMode, msgId: Int) {
        if (syncMode != SyncMode.OFFLINE &&
            syncMode != SyncMode.OFFLINE_WITH_FALLBACK) {
            showStringMessage(msgId)
        }
    }

    /**
     * While the update snackbar is visible, messages are dropped unless force is true; they are
     * not queued.
     */
    fun showStringMessage(stringRes: Int, force: Boolean = false) {
        if (!updateVisible.get() || force) {
            showSnackbarMessage(getString(stringRes))
        }
    }

    fun showMessage(message: String, force: Boolean = false) {
        if (!updateVisible.get() || force) {
            showSnackbarMessage(message)
        }
    }

    /**
     * Acts only when no screen but the drawer is present. A list fragment still held by the
     * manager is reused, and defaultSection is loaded into it.
     */
    private fun showArticleListIfEmpty() {
        if (isFragmentsEmpty()) {
            val fragment = supportFragmentManager.fragments.filterIsInstance<ArticleListFragment>().firstOrNull()
                ?: ArticleListFragment()

            replaceFragment(fragment, defaultSection)
        }
    }

    /**
     * True when the manager holds only DrawerMenuFragment instances, so the player fragment or a
     * dialog fragment also counts as a screen here.
     */
    fun isFragmentsEmpty(): Boolean {
        val fragments = supportFragmentManager.fragments

        // The drawer menu is always there: any other fragment is a screen.
        val articleFragments = fragments.filter { it !is DrawerMenuFragment }
        return articleFragments.isEmpty()
    }

    /**
     * While a BIND_AUTO_CREATE connection exists, Android destroys the service only after it is
     * also unbound, which both callers do next.
     */
    private fun restartPodcastService() {
        stopService(PodcastService.createIntent(this))
    }

    /**
     * Binds if needed and does nothing until connected; at connection time, onServiceConnected
     * pushes the state itself.
     */
    fun refreshPlaybackState() {
        getPlaybackState()?.let { updatePlaybackState(it) }
    }

    /**
     * Although marked suspend, it only launches an IO coroutine and returns at once. The install
     * listener is registered only when an update is available and the requested type is allowed.
     * Example: FLEXIBLE is requested but only IMMEDIATE is allowed, so it logs the request and
     * stops.
     */
    internal suspend fun setupAppUpdateInfoListener(@AppUpdateType appUpdateType: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val updateInfo = appUpdateManager.requestAppUpdateInfo()
                Log.i(
                    INAPP_LOG_TAG,
                    "An update was requested. Type: " + when (appUpdateType) {
                        AppUpdateType.FLEXIBLE -> "FLEXIBLE"
                        AppUpdateType.IMMEDIATE -> "IMMEDIATE"
                        else -> "Unknown"
                    }
                )
                if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    updateInfo.isUpdateTypeAllowed(appUpdateType)
                ) {
                    Log.i(INAPP_LOG_TAG, "An update was available.")
                    appUpdateManager.registerListener(installListener)
                    startUpdateFlow(updateInfo, appUpdateType)
                }
            } catch (e: Exception) {
                Log.i(INAPP_LOG_TAG, "Update failed.", e)
                JPLog.logException(crashlytics, INAPP_LOG_TAG, e)
            }
        }
    }

    /**
     * A successful start passes the result code to handleImmediateUpdateResult, and a failed task
     * goes to handleUpdateFailure. A synchronous throw is caught and logged.
     */
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, @AppUpdateType appUpdateType: Int) {
        try {
            appUpdateManager.startUpdateFlow(
                appUpdateInfo,
                this,
                AppUpdateOptions.newBuilder(appUpdateType).build()
            )
                .addOnSuccessListener { resultCode -> handleImmediateUpdateResult(appUpdateType, this, resultCode) }
                .addOnFailureListener { exception -> handleUpdateFailure(this, exception) }
        } catch (e: Exception) {
            JPLog.logException(crashlytics, INAPP_LOG_TAG, e, "Update failed.")
        }
    }

    /**
     * The snackbar stays until dismissed. updateVisible stays true until then, and the callback
     * clears the flag and removes itself, so it runs once.
     */
    override fun notifyUserAboutUpdate() {
        updateVisible.set(true)
        getCoordinatorLayout()?.let { layout ->
            Snackbar.make(layout, getString(R.string.app_update_ready_text), Snackbar.LENGTH_INDEFINITE).apply {
                setAction(getString(R.string.app_update_ready_action_text)) { view ->
                    onUpdateReadyAction(this@ArticleListActivity, view)
                }
                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        updateVisible.set(false)
                        super.onDismissed(transientBottomBar, event)
                        removeCallback(this)
                    }
                })
            }.styleSnackbar().show()
        }
    }

    /**
     * replaceFragment also hides the same progress view on each navigation.
     */
    fun dismissLoadingIndicator() {
        binding?.progress?.visibility = View.GONE
    }

    /**
     * Sets the app bar view only; the isLiftOnScroll field keeps the value read in onCreate.
     */
    fun setAppBarLiftOnScroll(lifted: Boolean) {
        binding?.appBar?.isLiftOnScroll = lifted
    }

    /**
     * Returns null when the binding is absent, and otherwise Unit once the suspending animation
     * has completed.
     */
    suspend fun showStatusMessage(imageUrl: String?): Unit? {
        return binding?.setArticleAddedToReadingListAnimationPositionAndAnimate(imageUrl)
    }

    suspend fun hideStatusMessage(): Unit? {
        return binding?.setArticleRemovedFromReadingListAnimationAndAnimate()
    }

    override fun closeDrawer() {
        binding?.drawer?.closeDrawers()
    }

    /**
     * Passing true hides a divider, and the default false shows it. When contentView is visible,
     * the status message divider changes; otherwise the brand divider changes.
     */
    fun setDividersVisible(visible: Boolean = false) {
        binding?.apply {
            if(contentView.visibility == View.VISIBLE) {
                dividerBrandStatusMessage.visibility = if (visible) View.GONE else View.VISIBLE
            } else {
                dividerBrand.visibility = if (visible) View.GONE else View.VISIBLE
            }
        }
    }

    private fun setupNavigationMenuScroll(navigationView: NavigationView?) {
        (navigationView?.getChildAt(0) as? NavigationMenuView)?.isVerticalScrollBarEnabled = false
    }

    /**
     * A view intent counts only when it has data, the same check onNewIntent needs before calling
     * handleAppLink.
     */
    private fun Intent.isViewIntent(): Boolean {
        return action == Intent.ACTION_VIEW &&
            data != null
    }

    fun isArticleViewShown() = currentFragment is ArticleViewFragment

    /**
     * True when the extras hold either resource key read in onCreate.
     */
    private fun Bundle.hasFilterKeys() = containsKey(keyId) || containsKey(keyUrl)

    fun isPodcastFragmentShown(): Boolean {
        return supportFragmentManager.fragments.filterIsInstance<PodcastFragment>().firstOrNull() != null
    }

    /**
     * Both dividers get the color, whichever one is visible.
     */
    fun setDividerColor(color: Int) {
        binding?.let { activityMainBinding ->
            SectionColors.applyDividerColor(resources, activityMainBinding.dividerBrand, color)
            SectionColors.applyDividerColor(resources, activityMainBinding.dividerBrandStatusMessage, color)
        }
    }

    fun replaceFragment(
        fragment: Fragment,
        section: SectionsItem? = null,
    ) {
        // Runs in a Main coroutine, so the transaction starts only after the calling code returns.
        // Steps: show the divider, hide the progress bar, point the drawer's listener at the new
        // screen when it implements DrawerMenuActions or else at this activity, replace the
        // container with tag and back stack entry, update the bar without section selection, and
        // for a list load the given section.
        lifecycleScope.launch(Dispatchers.Main) {
            setDividersVisible()
            binding?.progress?.visibility = View.GONE
            val drawerMenuFragment =
                supportFragmentManager.fragments.filterIsInstance<DrawerMenuFragment>().firstOrNull()
            drawerMenuFragment?.listener =
                WeakReference(
                    (fragment as? DrawerMenuFragment.DrawerMenuActions) ?: this@ArticleListActivity
                )

            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment, "MAIN_ACTIVITY_FRAGMENT_TAG")
            transaction.addToBackStack("MAIN_ACTIVITY_FRAGMENT_TAG")
            transaction.commit()
            updateNavForFragment(fragment, false)
            if (fragment is ArticleListFragment && section != null) {
                fragment.onDrawerItemClicked(section)
            }
        }
    }

    fun openPodcastFragment() {
        // Replaces the media container synchronously with commitNow. commitNow requires a
        // transaction kept off the back stack, so the player plays no part in back navigation.
        lifecycleScope.launch(Dispatchers.Main) {
            val podcastFragment = findOrCreatePodcastFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.mediaplayer_fragment_container,
                podcastFragment,
                "MAIN_ACTIVITY_MEDIA_FRAGMENT_TAG"
            )
            transaction.disallowAddToBackStack()
            transaction.commitNow()
        }
    }

    private fun removePodcastFragment() {
        // Removes the player synchronously if one exists; playback itself is stopped by the
        // caller.
        lifecycleScope.launch(Dispatchers.Main) {
            supportFragmentManager.fragments.filterIsInstance<PodcastFragment>().firstOrNull()?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
        }
    }

    fun startPodcastEpisode(podcastEpisode: PodcastEpisode) {
        // Offline, this shows the no-internet message. Online, it binds, shows the player, then
        // starts the service with the episode intent, which keeps the service alive after
        // unbinding until it is stopped.
        throttleShort.withThreshold {
            if (NetworkConnectivityMonitor.isConnected()) {
                bindPodcastService()
                openPodcastFragment()
                startService(PodcastService.createIntent(this, podcastEpisode))
            } else {
                showStringMessage(R.string.loading_no_internet)
            }
        }
    }

    fun startVideo(url: String) {
        // Acts only online, and is skipped when the media-tag fragment is a VideoFragment already
        // on this url. The video is added under the full-screen tag and committed at once without
        // a back stack entry. Offline, nothing happens and no message is shown.
        throttleShort.withThreshold {
            if (NetworkConnectivityMonitor.isConnected()) {
                val videoFragment = currentMediaFragment as? VideoFragment
                if (videoFragment?.videoUrl != url) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.add(VideoFragment.newInstance(url), "FULLSCREEN_DIALOG_FRAGMENT_TAG")
                    transaction.disallowAddToBackStack()
                    transaction.commitNow()
                }
            }
        }
    }

    fun restartPodcastEpisode() {
        // Each playback control acts only when the service is already connected. Otherwise the
        // call only starts a bind, and the command itself is not sent.
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.restart()
        }
    }

    fun resumePodcastEpisode() {
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.resume()
        }
    }

    fun rewindPodcastEpisode() {
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.rewind()
        }
    }

    fun pausePodcastEpisode() {
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.pause()
        }
    }

    fun fastForwardPodcastEpisode() {
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.fastForward()
        }
    }

    fun stopPodcastEpisode() {
        // Besides the stop command, this removes the player fragment even when the service was not
        // connected.
        throttleShort.withThreshold {
            bindPodcastService()
            getPodcastService()?.stop()
            removePodcastFragment()
        }
    }

    fun refreshDataIfViewModelIsInitialized() {
        // The OFFLINE refresh completes first because refreshData suspends; after it, this
        // activity is registered with the view model through a weak reference.
        lifecycleScope.launch(Dispatchers.Main) {
            refreshData(SyncMode.OFFLINE)
            articleListViewModel.addObserver(WeakReference(this@ArticleListActivity))
        }
    }

    fun getInitialData(updateAdapter: Boolean = true, refreshData: Boolean = true) {
        // The progress bar is shown first. When initiated: an offline refresh, the list if no
        // screen exists and updateAdapter is true, and an online refresh only when refreshData is
        // false. Example: getInitialData(true, false) does offline, list and online, while
        // getInitialData(false) does offline only. When not initiated: an INITIAL sync; OK stores
        // the flag, errors check Play Services, and the list is shown if empty either way.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.progress?.visibility = View.VISIBLE
            if (isAppInitiated()) {
                articleListViewModel.refresh(SyncMode.OFFLINE)
                if (updateAdapter) showArticleListIfEmpty()
                if (!refreshData) this@ArticleListActivity.refreshData(SyncMode.ONLINE_WITH_FALLBACK)
            } else {
                when (articleListViewModel.refresh(SyncMode.INITIAL)) {
                    SyncResult.OK -> {
                        JpApplication.getInstanceOrCreate().defaultSharedPreferences.edit().putBoolean("appHasBeenInitiated", true).apply()
                    }
                    SyncResult.GENERAL_ERROR, SyncResult.TIMEOUT -> {
                        isPlayServicesAvailable()
                    }
                    else -> { }
                }
                showArticleListIfEmpty()
            }
        }
    }

    /**
     * Suspends until refreshDataCoroutine resumes the continuation. It must resume exactly once: a
     * second resume throws IllegalStateException, and none leaves the caller suspended.
     */
    suspend fun refreshData(syncMode: SyncMode) {
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    refreshDataCoroutine(this@ArticleListActivity, syncMode, continuation)
                }
            }
        }
    }

    /**
     * Updates the title of the toolbar with the current section being shown
     * @param currentSection the section displayed by card fragment
     * @param isVideo if the displayed article is a video article
     * @param brandCode the brand code for the jplocal section to show logo in toolbar
     */
    fun updateToolbar(currentSection: String?, isVideo: Boolean = false, brandCode: String? = null) {
        // The four brand codes each show their logo and return before the section logic. Example:
        // "JP_LOKAL_VEJLE" with any section shows the Vejle logo. Other codes fall through.
        when (brandCode) {
            "JP_LOKAL_VIBORG" -> {
                showBrandLogo(R.drawable.ic_jp_viborg_logo)
                return
            }

            "JP_LOKAL_RANDERS" -> {
                showBrandLogo(R.drawable.ic_jp_randers_logo)
                return
            }

            "JP_LOKAL_HORSENS" -> {
                showBrandLogo(R.drawable.ic_jp_horsens_logo)
                return
            }

            "JP_LOKAL_VEJLE" -> {
                showBrandLogo(R.drawable.ic_jp_vejle_logo)
                return
            }
        }

        // A null section or a video shows the main logo; otherwise the section name becomes the
        // title text.
        if (isVideo || currentSection == null) {
            showBrandTitle()
            return
        }
        showActionBarTitle(currentSection)
    }

    /**
     * The local logo replaces the main logo, and the title text stays off.
     */
    private fun showBrandLogo(iconRes: Int) {
        supportActionBar?.setDisplayShowTitleEnabled(false)
        getToolbarBinding()?.apply {
            logo.visibility = View.GONE
            jplocalLogo.setImageResource(iconRes)
            jplocalLogo.visibility = View.VISIBLE
        }
    }

    private fun showBrandTitle() {
        supportActionBar?.setDisplayShowTitleEnabled(false)
        getToolbarBinding()?.apply {
            logo.visibility = View.VISIBLE
            jplocalLogo.visibility = View.GONE
        }
    }

    /**
     * The title text is shown alone, with both logo views hidden.
     */
    private fun showActionBarTitle(title: String) {
        supportActionBar?.setDisplayShowTitleEnabled(true)
        getToolbarBinding()?.apply {
            logo.visibility = View.GONE
            jplocalLogo.visibility = View.GONE
        }
        supportActionBar?.title = title
    }

    /**
     * Builds sections with the same values as defaultSection plus the tab title; frontpage uses
     * "frontpage_free" and latest news "latestnews". Unknown ids return false, so
     * NavigationBarView leaves the tapped item unselected.
     */
    private fun onBottomNavItemSelected(activity: ArticleListActivity, item: MenuItem): Boolean {
        var success = true
        when (item.itemId) {
            R.id.navigation_bottom_frontpage -> {
                val frontpageSection = SectionsItem(
                    null,
                    "free",
                    item.title?.toString(),
                    "frontpage_free",
                    null,
                )
                activity.onDrawerItemClicked(frontpageSection)
            }
            R.id.navigation_bottom_latest_news -> {
                val latestNewsSection = SectionsItem(
                    null,
                    "free",
                    item.title?.toString(),
                    "latestnews",
                    null,
                )
                activity.onDrawerItemClicked(latestNewsSection)
            }
            R.id.navigation_bottom_reading_list -> {
                activity.openReadingList(item.title.toString())
            }
            else -> {
                success = false
            }
        }
        return success
    }

    override fun openReadingList(title: String?) {
        // Does nothing when the reading list is already shown; otherwise reuses an instance from
        // the manager or creates one with the title.
        if (currentFragment !is ReadingListFragment) {
            val readingListFragment = supportFragmentManager.fragments
                .filterIsInstance<ReadingListFragment>()
                .firstOrNull() ?: ReadingListFragment.newInstance(title)

            replaceFragment(readingListFragment)
        }
    }

    private fun handleImmediateUpdateResult(
        appUpdateType: Int,
        activity: ArticleListActivity,
        resultCode: Int?,
    ) {
        // For IMMEDIATE, a canceled result finishes and removes the task, while failure and any
        // other code only log. For FLEXIBLE, canceled, failed and OK log, and other codes do
        // nothing.
        when (appUpdateType) {
            AppUpdateType.IMMEDIATE -> when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    JPLog.info(INAPP_LOG_TAG, "Immediate update was canceled.")
                    activity.finishAndRemoveTask()
                }
                com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED ->
                    Log.d(INAPP_LOG_TAG, "Immediate update failed.")
                else -> Log.d(INAPP_LOG_TAG, "Immediate update succeeded.")
            }

            AppUpdateType.FLEXIBLE -> when (resultCode) {
                Activity.RESULT_CANCELED -> Log.i(INAPP_LOG_TAG, "Flexible update was canceled.")

                com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED ->
                    Log.d(INAPP_LOG_TAG, "Flexible update failed.")
                Activity.RESULT_OK -> Log.i(INAPP_LOG_TAG, "Flexible update succeeded.")
            }

            else -> Log.e(INAPP_LOG_TAG, "Unknown type: $appUpdateType")
        }
    }

    private fun handleUpdateFailure(
        activity: ArticleListActivity,
        e: Exception,
    ) {
        // Logs the failure to both Logcat and Crashlytics.
        Log.i(INAPP_LOG_TAG, "Update failed.", e)
        JPLog.logException(activity.crashlytics, INAPP_LOG_TAG, e)
    }

    private fun onUpdateReadyAction(activity: ArticleListActivity, view: View) {
        // requestCompleteUpdate installs the downloaded update. The listener is unregistered only
        // if that call returns without throwing, while updateVisible is cleared either way.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                activity.appUpdateManager.requestCompleteUpdate()
                activity.appUpdateManager.unregisterListener(activity.installListener)
            } catch (e: Exception) {
                JPLog.logException(activity.crashlytics, INAPP_LOG_TAG, e)
            }
            activity.updateVisible.set(false)
        }
    }

    private fun showBrowserNotSupportedDialog(activity: ArticleListActivity) {
        // A single OK button with a null listener only closes the dialog.
        val alert =
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.authmanager_browser_not_supported_title))
                .setMessage(
                    activity.getString(R.string.authmanager_browser_not_supported_description),
                )
                .setPositiveButton(activity.getString(R.string.okay_button), null)
                .create()
        alert.show()
    }

    // Returns the fragment only when both its title and its url match
    private fun matchServicePage(fragment: ServicePageFragment, title: String?, url: String?): ServicePageFragment? {
        // Example: title "Help" and url A against a fragment with "Help" and url B gives null.
        return if (fragment.title != title || fragment.url != url) null
        else fragment
    }
}
