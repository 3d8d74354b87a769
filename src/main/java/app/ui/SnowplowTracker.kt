/*
 * Sends screen-view and podcast-player events to a Snowplow collector through a single tracker
 * that is built lazily and routes its requests through the OkHttp client from DohOkHttpClient.
 * Each public suspend method first reads the consent-dependent application ID on the IO
 * dispatcher. It then builds the user context on the main thread from the current AuthManager
 * access data, attaches that context to the event when it can be built, and resumes its caller
 * only after the event has been handed to the tracker. A lasting A/B group from 1 to 100 is kept
 * in private preferences and sent with each user context.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import app.auth.AuthManager
import app.dns.DohOkHttpClient
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.SecureRandom
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SnowplowTracker(private val authManager: AuthManager) {
    private val screenViewSchema = "iglu:dk.jyllands-posten/native_app_screen_view/jsonschema/1-0-1"
    private val userSchema = "iglu:dk.jyllands-posten/user/jsonschema/2-0-1"
    private val appContext = JpApplication.getInstanceOrCreate().applicationContext
    private val prefs = appContext.getSharedPreferences("snowplow", Context.MODE_PRIVATE)
    private val abGroupKey = "snowplowAbGroup"
    private val site = appContext.getString(R.string.snowplow_site)
    private val appId = appContext.getString(R.string.snowplow_app_id)
    // The system property app.snowplow.url, when set, gives another collector.
    private val endpoint = System.getProperty("app.snowplow.url") ?: "sp1.analytics.example"
    private val appName = "prod.$appId"

    /**
     * Resolved once per instance. A valid stored group is reused as is. Otherwise a number from 0
     * to 99 is drawn from SecureRandom and 1 is added, so the range becomes 1 to 100. For example,
     * a draw of 41 is stored and returned as 42. apply() writes asynchronously, so the saved value
     * may land after this returns.
     */
    private val abGroup: Int by lazy {
        val storedValue = getStoredAbGroup()
        if (storedValue != null) {
            storedValue
        } else {
            val random = SecureRandom()
            val val100 = random.nextInt(100)
            prefs.edit().putInt(abGroupKey, val100 + 1).apply()
            return@lazy val100 + 1
        }
    }

    /**
     * A missing key reads as the default 0. That value, and any value outside 1 to 100, counts as
     * unset and leads to a fresh draw.
     */
    private fun getStoredAbGroup(): Int? {
        val value = prefs.getInt(abGroupKey, 0)
        return if (value in 1..100) value
        else null
    }

    /**
     * Built on the first track call, which also forces abGroup to be resolved for the log line.
     * With base64 encoding off, self-describing JSON goes out unencoded. appId is set to appName,
     * which is the resource app id with "prod." in front.
     */
    private val tracker: TrackerController by lazy {
        JPLog.log(
            getTagName(),
            "Creating snowplow tracker for " + appName + ", using endpoint " + endpoint + ". Ab-group: " + abGroup
        )

        val networkConfig = createNetworkConfiguration()

        val newTracker = Snowplow.createTracker(
            appContext.applicationContext,
            "native-android",
            networkConfig
        )
        newTracker.base64encoding = false
        newTracker.applicationContext = true
        newTracker.devicePlatform = DevicePlatform.Mobile
        newTracker.appId = appName
        newTracker
    }

    /**
     * GET sends each event in the query string rather than a POST body.
     */
    private fun createNetworkConfiguration(): NetworkConfiguration {
        val networkConfig = NetworkConfiguration(endpoint, HttpMethod.GET)
        networkConfig.okHttpClient = DohOkHttpClient.getInstance()
        return networkConfig
    }

    /**
     * toString gives the lower-camel word used as the structured event's action. For example,
     * StoppedAppClose is sent as "stoppedAppClose".
     */
    enum class PlaybackAction {
        Started {
            override fun toString() = "started"
        },
        SkippedFrom {
            override fun toString() = "skippedFrom"
        },
        SkippedTo {
            override fun toString() = "skippedTo"
        },
        StoppedManual {
            override fun toString() = "stoppedManual"
        },
        StoppedAppClose {
            override fun toString() = "stoppedAppClose"
        },
        StoppedDone {
            override fun toString() = "stoppedDone"
        };
    }

    /**
     * The label is the playback URL. The property joins duration and title with " | ", so a
     * duration of 1800 and a title of Intro give "1800 | Intro". The value is the player position
     * converted to a double.
     */
    suspend fun trackPodcastEvent(
        enableSnowplowTrackingInfo: Boolean,
        episode: PodcastEpisode,
        episodeAction: PlaybackAction,
        playerPosition: Long
    ) {
        coroutineScope {
            // Suspends until the launched job has sent the event
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    // first() suspends until the flow emits its first value and then stops
                    // collecting.
                    val consentDependentApplicationId = JpApplication.getInstanceOrCreate()
                        .getConsentDependentApplicationID()
                        .first()

                    // If buildUserContext returns null, the list stays empty, so the event is
                    // still sent, just without a user context.
                    val podcastContext = withContext(Dispatchers.Main) {
                        val event = buildUserContext(
                            enableSnowplowTrackingInfo,
                            consentDependentApplicationId
                        )?.let { mutableListOf(it) } ?: mutableListOf()
                        event
                    }

                    tracker.track(
                        Structured("PodcastPlayer", episodeAction.toString()).apply {
                            label(episode.playbackUrl)
                            property("${episode.duration} | ${episode.title}")
                            value(playerPosition.toDouble())
                            contexts(podcastContext)
                        }
                    )
                    continuation.resume(Unit)
                }
            }
        }
    }

    enum class ReferrerSource {
        NOTIFICATION, APPLINK;
    }

    suspend fun trackScreenView(
        enableSnowplowTrackingInfo: Boolean,
        name: String,
        sectionId: Int?,
        article: Article?,
        externalReferer: ReferrerSource?
    ) {
        coroutineScope {
            // Suspends until the launched job has sent the event
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    val contexts = mutableListOf<SelfDescribingJson>()
                    // A missing section or article is sent as id 0 rather than left out. The site
                    // comes from the snowplow_site string resource.
                    val data = mutableMapOf<String, Any>(
                        "section_id" to (sectionId ?: 0),
                        "content_id" to (article?.id ?: 0),
                        "page_restricted" to article.isLocked().yesNoString(),
                        "site" to site
                    )
                    // external_referer is added only when a source is given, as the lowercased
                    // enum name. For example, NOTIFICATION becomes "notification".
                    if (externalReferer != null) {
                        @Suppress("RECEIVER_NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        data.put("external_referer", externalReferer.name.lowercase())
                    }
                    contexts.add(createJson(data, screenViewSchema))

                    val consentDependentApplicationId = JpApplication.getInstanceOrCreate()
                        .getConsentDependentApplicationID()
                        .first()

                    // The user context is appended after the screen-view context, so the list
                    // order is screen view first, then user.
                    withContext(Dispatchers.Main) {
                        buildUserContext(enableSnowplowTrackingInfo, consentDependentApplicationId)
                            ?.let { contexts.add(it) }
                    }

                    // The application ID is parsed with UUID.fromString and used as the screen id.
                    // A string that is not in UUID form makes fromString throw before anything is
                    // tracked.
                    tracker.track(
                        ScreenView(
                            name,
                            UUID.fromString(consentDependentApplicationId)
                        ).apply {
                            contexts(contexts)
                        }
                    )
                    continuation.resume(Unit)
                }
            }
        }
    }

    private fun createJson(map: Map<String, Any>, schema: String) =
        SelfDescribingJson(schema, map)

    /**
     * user_id is the SSO id only when tracking info is enabled and nullIfBlank leaves a non-null
     * id. In every other case it is "anon", while anon_id always carries the application ID. Each
     * field reads the access flow's current value separately. Any exception makes this return
     * null, and the callers then send the event without a user context.
     */
    private fun buildUserContext(
        enableSnowplowTrackingInfo: Boolean,
        consentDependentApplicationId: String
    ): SelfDescribingJson? {
        return try {
            val rawUserId = authManager.getAccessDataFlow().value.ssoId?.nullIfBlank()
            createJson(
                mapOf(
                    "anon_id" to consentDependentApplicationId,
                    "user_id" to if (enableSnowplowTrackingInfo && rawUserId != null)
                        rawUserId
                    else
                        "anon",
                    "user_authenticated" to authManager.getAccessDataFlow().value.isLoggedIn.yesNoString(),
                    "user_authorized" to authManager.getAccessDataFlow().value.grantAccess.yesNoString(),
                    "ab_group" to abGroup
                ),
                userSchema
            )
        } catch (e: Exception) {
            // Swallowing the error here keeps a failure in the user data from stopping the event
            // itself from being tracked.
            null
        }
    }
}
