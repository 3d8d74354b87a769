package testsupport

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.usercentrics.sdk.Usercentrics
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.watchmedier.mediawatch.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInBackend
import standin.StandInSignIn

/**
 * The host's part of starting the app: fresh storage, the stand-in backend and sign-in service on
 * loopback with the app pointed at them, a browser and the system's chooser installed, the Play Store played by the app-update
 * library's fake, a connected default network, the real PodcastService answering the
 * activity's bindService and receiving its startService intents, and the launcher activity
 * started as the launcher starts it. [close] stops the backend and the service and clears the
 * settings and the stored consent decisions.
 */
class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    val backend = StandInBackend().start().pointAppHere()
    val signInService = StandInSignIn().start().pointAppHere()
    /**
     * Created before init, which hands its binder to bindService.
     */
    private val podcastService = Robolectric.buildService(PodcastService::class.java).create()

    init {
        // As in a new process on this test's fresh storage: the app's database singleton opens anew.
        JPRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        setNetworkConnected(true)
        installBrowser(app)
        installSystemChooser(app)
        // bindService gets this binder, so the activity talks to the same instance that
        // deliverStartedServices drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PodcastService::class.java), podcastService.get().onBind(Intent(app, PodcastService::class.java)),
        )
    }

    /** The launcher's intent for this app, as the manifest declares it. */
    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The Play Store's part: the app-update library's own fake (no update unless a test sets one). */
    val appUpdates = FakeAppUpdateManager(app)

    /** Starts the launcher activity with [intent] (the launcher's by default), with [appUpdates] as its AppUpdateManager. */
    fun launch(intent: Intent = launcherIntent()): ActivityController<ArticleListActivity> =
        Robolectric.buildActivity(ArticleListActivity::class.java, intent).create()
            .also { it.get().appUpdateManager = appUpdates }.start().postCreate(null).resume().visible()

    /** Launches and waits until the article list shows rows. */
    fun launchAndAwaitRows(intent: Intent = launcherIntent()): ActivityController<ArticleListActivity> =
        launch(intent).also { c -> idleMainUntil { c.get().shownRows().isNotEmpty() } }

    /** Hands the app's startService intents for the podcast service to it; returns the service. */
    fun deliverStartedServices(): PodcastService {
        // Drains the queue of started services; intents for other services are taken off and
        // dropped.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return podcastService.get()
            // Every intent is delivered with flags 0 and start id 1.
            if (intent.component?.className == PodcastService::class.java.name) podcastService.withIntent(intent).startCommand(0, 1)
        }
    }

    fun stopBackend() = backend.stop()

    fun restartBackend() = backend.start().pointAppHere()

    fun close() {
        // Time passes: the app's pending timers (its throttles are static) run out before the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The backend and sign-in service stop before their properties are cleared.
        backend.stop()
        signInService.stop()
        podcastService.destroy()
        System.clearProperty("app.bff.url")
        System.clearProperty("app.spreaker.url")
        System.clearProperty("app.snowplow.url")
        System.clearProperty("app.login.url")
        // The consent stand-in keeps its decisions in memory: the next test's storage is fresh, with none.
        runCatching { Usercentrics.instance.setConsents(emptyList()) }
    }
}

/** The toolbar title the screen shows, or null while it shows the logo. */
fun ArticleListActivity.toolbarTitle(): String? =
    supportActionBar?.takeIf { it.displayOptions and ActionBar.DISPLAY_SHOW_TITLE != 0 }?.title?.toString()

/** The texts of each row the shown article list lays out, top to bottom (a row's texts joined by " | "). */
fun ArticleListActivity.shownRows(): List<String> {
    // No list on screen gives no rows rather than failing.
    val list = findViewById<View>(R.id.articleListRecyclerView) as? RecyclerView ?: return emptyList()
    // Rows whose joined texts are blank are dropped.
    return (0 until list.childCount).map { list.getChildAt(it).shownTexts().joinToString(" | ") }.filter { it.isNotBlank() }
}

/** The non-empty texts of the visible text views in this view, in layout order. */
fun View.shownTexts(): List<String> = when {
    // A view that is not visible hides all its children, as on screen.
    visibility != View.VISIBLE -> emptyList()
    // Text that is only whitespace gives nothing.
    this is TextView -> listOfNotNull(text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** Opens the drawer with the toolbar's menu button and chooses the item titled [title] once the menu holds it. */
fun ArticleListActivity.chooseInDrawer(title: String) {
    // android.R.id.home is the toolbar's navigation button, which opens the drawer.
    shadowOf(this).clickMenuItem(android.R.id.home)
    val menu = findViewById<NavigationView>(R.id.drawer_menu).menu
    idleMainUntil { menu.children.any { it.title == title } }
    // With duplicate titles the first matching item is chosen.
    menu.performIdentifierAction(menu.children.first { it.title == title }.itemId, 0)
}

/** Taps the front-page row that shows [frontPageTitle] and waits for its article; returns the article's list. */
fun ArticleListActivity.openFromFrontPage(frontPageTitle: String): RecyclerView {
    val frontPage = findViewById<RecyclerView>(R.id.articleListRecyclerView)
    (0 until frontPage.adapter!!.itemCount).firstNotNullOf { position ->
        frontPage.scrollToPosition(position)
        // Idling lets the RecyclerView lay out the scrolled-to row before its children are
        // searched; with no row matching, firstNotNullOf throws.
        shadowOf(Looper.getMainLooper()).idle()
        frontPage.children.firstOrNull { row -> row.shownTexts().any { frontPageTitle in it } }
    }.performClick()
    idleMainUntil { (findViewById<RecyclerView?>(R.id.rw_article_content)?.childCount ?: 0) > 0 }
    // A further second of looper time lets posts delayed after the first rows run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return findViewById(R.id.rw_article_content)
}
