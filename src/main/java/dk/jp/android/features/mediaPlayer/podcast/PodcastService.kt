/*
 * Plays one podcast episode at a time in a service that is both started and bound. onStartCommand
 * either hands media-button intents to the media session or passes an episode extra to play. play
 * loads the stream, publishes metadata and seeks to a saved position once a database read on the
 * IO dispatcher returns. Player events, plus a half-second loop while playing, call publishState.
 * publishState turns the player's state into a PlaybackStateCompat and pushes it to both the
 * session and a StateFlow. Positions are written to the podcast table when playback stops playing,
 * ends, switches episode, stops, or the service is destroyed. onCreate must run before any control
 * method, because it creates the lateinit player and session.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.KeyEvent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.media.session.MediaButtonReceiver
import app.cache.PodcastEntity
import app.ui.getTagName
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Plays one podcast episode at a time with ExoPlayer and publishes its state through a
 * MediaSessionCompat and the [playbackState] / [mediaMetadata] flows the activity collects.
 * Started with [createIntent] and an episode, bound by the activity for the playback controls.
 * The position of the episode is stored in the podcast table, so a later start resumes there.
 */
class PodcastService : Service() {

    /**
     * Returned from onBind, so a client in the same process can call the public controls directly
     * on this instance.
     */
    inner class PodcastServiceBinder : Binder() {
        fun getService(): PodcastService = this@PodcastService
    }

    companion object {
        private const val EPISODE_EXTRA = "PODCAST_EPISODE_EXTRA"
        private const val CHANNEL_ID = "NOTIFICATION_CHANNEL_PODCAST"
        private const val NOTIFICATION_ID = 4711
        /**
         * Fast forward and rewind both move by this many milliseconds.
         */
        private const val SKIP_MILLIS = 15_000L
        private const val POSITION_UPDATE_MILLIS = 500L

        fun createIntent(context: Context): Intent = Intent(context, PodcastService::class.java)

        /**
         * The episode travels as a parcelable extra, which onStartCommand reads back under
         * EPISODE_EXTRA.
         */
        fun createIntent(context: Context, podcastEpisode: PodcastEpisode): Intent =
            createIntent(context).putExtra(EPISODE_EXTRA, podcastEpisode)
    }

    /**
     * Coroutines run on the main thread so they can touch the player. SupervisorJob keeps one
     * failed child from cancelling the others, and onDestroy cancels the whole scope.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val binder = PodcastServiceBinder()
    private val playbackStateFlow = MutableStateFlow<PlaybackStateCompat?>(null)
    private val metadataStateFlow = MutableStateFlow<MediaMetadataCompat?>(null)
    /**
     * Only the session's onStop sets this to true, and play resets it to false when a different
     * episode starts.
     */
    private val stopRequestedFlow = MutableStateFlow(false)

    val playbackState: StateFlow<PlaybackStateCompat?> get() = playbackStateFlow
    val mediaMetadata: StateFlow<MediaMetadataCompat?> get() = metadataStateFlow
    /** True once playback was stopped from the notification or a media button. */
    val stopRequested: StateFlow<Boolean> get() = stopRequestedFlow

    /**
     * Returns the same StateFlow as mediaMetadata, typed as a plain Flow.
     */
    fun metadataFlow(): Flow<MediaMetadataCompat?> = mediaMetadata

    /**
     * Both lateinit fields are assigned in onCreate, so every control method depends on onCreate
     * having run.
     */
    private lateinit var player: ExoPlayer
    private lateinit var mediaSession: MediaSessionCompat
    /**
     * Null until the first play; play compares its id to avoid reloading the same episode.
     */
    private var episode: PodcastEpisode? = null
    /**
     * Kept so startPositionUpdates can tell whether a refresh loop is already running.
     */
    private var positionJob: Job? = null

    private val playerListener = object : Player.Listener {
        // onEvents arrives once per batch of player changes, so the state is republished after any
        // change rather than once per callback.
        override fun onEvents(player: Player, events: Player.Events) {
            publishState()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Playing starts the refresh loop, which exits by itself once isPlaying is false. Any
            // loss of isPlaying, whether from a pause, buffering or the end of the episode, saves
            // the position.
            if (isPlaying) startPositionUpdates() else savePosition()
        }

        override fun onPlayerError(error: PlaybackException) {
            // The error is only logged here; publishState sees player.playerError and reports
            // STATE_ERROR.
            JPLog.e(getTagName(), "Podcast playback failed: ${error.message}")
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Passing true lets ExoPlayer manage audio focus for speech content. Handling noisy audio
        // pauses playback when the audio output becomes noisy, for example when headphones are
        // unplugged.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_SPEECH).build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)
            .build()
        player.addListener(playerListener)
        mediaSession = MediaSessionCompat(this, getTagName()).apply {
            setCallback(object : MediaSessionCompat.Callback() {
                // Transport controls and media buttons map onto the same public controls the
                // binder exposes, and onStop also raises stopRequested before stopping.
                override fun onPlay() = resume()
                override fun onPause() = pause()
                override fun onStop() {
                    stopRequestedFlow.value = true
                    stop()
                }
                override fun onFastForward() = fastForward()
                override fun onRewind() = rewind()
                override fun onSkipToPrevious() = restart()
                // Seek positions from the session are passed to the player without clamping.
                override fun onSeekTo(pos: Long) = player.seekTo(pos)
            })
            // Tapping the session, and the notification through its content intent, opens the
            // article list.
            setSessionActivity(
                PendingIntent.getActivity(
                    this@PodcastService, 0, Intent(this@PodcastService, ArticleListActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
        }
        // No episode is loaded yet, so this publishes STATE_NONE.
        publishState()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // These intents come from the notification actions; handleIntent converts the key event
        // into the matching session callback.
        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) {
            MediaButtonReceiver.handleIntent(mediaSession, intent)
            return START_NOT_STICKY
        }
        val newEpisode = intent?.let {
            // API 33 added a typed getParcelableExtra, and the untyped form is deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra(EPISODE_EXTRA, PodcastEpisode::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableExtra(EPISODE_EXTRA)
            }
        }
        // A start without an episode extra leaves the current playback unchanged.
        if (newEpisode != null) play(newEpisode)
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    private fun play(newEpisode: PodcastEpisode) {
        // Starting the episode that is already loaded only resumes it, keeping the player's
        // current position.
        if (newEpisode.episodeId == episode?.episodeId) {
            resume()
            return
        }
        // The save runs before episode is replaced, so it stores the outgoing episode with the
        // player's current position.
        savePosition()
        episode = newEpisode
        stopRequestedFlow.value = false
        // The duration comes from the episode object, because the player's duration is unknown
        // until the media is prepared.
        metadataStateFlow.value = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, newEpisode.episodeId.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, newEpisode.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, newEpisode.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, newEpisode.description)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, newEpisode.imageUrl)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, newEpisode.imageUrl)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, newEpisode.duration)
            .build()
        mediaSession.setMetadata(metadataStateFlow.value)
        mediaSession.isActive = true
        player.setMediaItem(MediaItem.fromUri(Uri.parse(newEpisode.playbackUrl)))
        player.prepare()
        player.playWhenReady = true
        // The stored position is read off the main thread; playback starts there once it is known.
        serviceScope.launch {
            // The id check drops a result that arrives after another episode was started. A stored
            // 0, a missing row or a failed read all leave playback at the start.
            val position = withContext(Dispatchers.IO) { storedPosition(newEpisode.episodeId) }
            if (position > 0 && episode?.episodeId == newEpisode.episodeId) player.seekTo(position)
        }
        // The episode may come from a plain startService, so the service is promoted to the
        // foreground here.
        startForegroundWithNotification()
    }

    /**
     * Returns 0 when the database, the DAO or the row is null.
     */
    private fun storedPosition(episodeId: Int): Long = try {
        JPRoomDatabase.getDatabase(applicationContext)?.podcastDao()?.getEid(episodeId)?.position ?: 0L
    } catch (e: Exception) {
        // The database could not be read; a missing row already gives 0 above.
        0L
    }

    private fun savePosition() {
        val current = episode ?: return
        // An ended episode is stored at 0, so the next start plays from the beginning instead of
        // at its end.
        val position = if (player.playbackState == Player.STATE_ENDED) 0L else player.currentPosition
        // Until the media is prepared, player.duration is C.TIME_UNSET, so the episode's own
        // duration is stored instead.
        val duration = player.duration.takeIf { it != C.TIME_UNSET } ?: current.duration
        // Position and duration are read on the main thread before switching, and only the
        // database write runs on IO.
        serviceScope.launch(Dispatchers.IO) {
            try {
                JPRoomDatabase.getDatabase(applicationContext)?.podcastDao()?.insertEid(
                    PodcastEntity(
                        current.episodeId, current.title, current.description, current.showId,
                        current.playbackUrl, current.imageUrl, duration, position,
                    )
                )
            } catch (e: Exception) {
                JPLog.e(getTagName(), "Could not save the podcast position: ${e.message}")
            }
        }
    }

    /** While playing, the state is published again every half second so its position moves. */
    private fun startPositionUpdates() {
        // Prevents a second loop when isPlaying flips to true again while the first loop is still
        // alive.
        if (positionJob?.isActive == true) return
        positionJob = serviceScope.launch {
            // The loop ends once playback stops, and onIsPlayingChanged launches a new one when it
            // plays again.
            while (isActive && player.isPlaying) {
                publishState()
                delay(POSITION_UPDATE_MILLIS)
            }
        }
    }

    private fun publishState() {
        // The order of the checks decides the state. For example, buffering with playWhenReady
        // false falls through to STATE_PAUSED. Ready with playWhenReady true but not playing
        // reaches the playWhenReady branch and reports STATE_PLAYING.
        val state = when {
            episode == null -> PlaybackStateCompat.STATE_NONE
            player.playbackState == Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            player.playerError != null -> PlaybackStateCompat.STATE_ERROR
            player.isPlaying -> PlaybackStateCompat.STATE_PLAYING
            player.playbackState == Player.STATE_BUFFERING && player.playWhenReady -> PlaybackStateCompat.STATE_BUFFERING
            player.playbackState == Player.STATE_IDLE -> PlaybackStateCompat.STATE_STOPPED
            player.playWhenReady -> PlaybackStateCompat.STATE_PLAYING
            else -> PlaybackStateCompat.STATE_PAUSED
        }
        // Speed is 1 only while actually playing, so session clients advance the position; 0
        // freezes it.
        val playbackStateCompat = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_REWIND or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO
            )
            .setState(state, player.currentPosition, if (player.isPlaying) 1f else 0f)
            .build()
        mediaSession.setPlaybackState(playbackStateCompat)
        playbackStateFlow.value = playbackStateCompat
        // When playback has ended, the position is also saved from here, as 0.
        if (state == PlaybackStateCompat.STATE_STOPPED && player.playbackState == Player.STATE_ENDED) savePosition()
    }

    /**
     * Example: before prepare the player reports C.TIME_UNSET, so the episode's duration is used,
     * and with no episode the result is 0.
     */
    fun getDuration(): Long = player.duration.takeIf { it != C.TIME_UNSET } ?: (episode?.duration ?: 0L)

    fun isPlaying(): Boolean = player.isPlaying

    /**
     * Also serves as skip-to-previous: it seeks to the start and plays.
     */
    fun restart() {
        player.seekTo(0)
        player.playWhenReady = true
    }

    /**
     * Does nothing without an episode. A stopped player is idle and must be prepared again, and an
     * ended one is rewound to 0 before playing.
     */
    fun resume() {
        if (episode == null) return
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.playWhenReady = true
        // Re-enters the foreground, since stop removed the service from it.
        startForegroundWithNotification()
    }

    /**
     * The service stays in the foreground, and the notification is rebuilt to show the play
     * action.
     */
    fun pause() {
        player.playWhenReady = false
        updateNotification()
    }

    /**
     * Example: at 10 000 ms, rewinding seeks to 0 rather than to -5 000.
     */
    fun rewind() = player.seekTo((player.currentPosition - SKIP_MILLIS).coerceAtLeast(0))

    fun fastForward() {
        val duration = player.duration
        val target = player.currentPosition + SKIP_MILLIS
        // Example: with a duration of 1 260 000 ms and position 1 250 000 ms, the target 1 265 000
        // is clamped to 1 260 000. With an unknown duration, the target is used as is.
        player.seekTo(if (duration != C.TIME_UNSET) target.coerceAtMost(duration) else target)
    }

    /**
     * The position is saved before the player is stopped. The notification is then removed and the
     * resulting state published, before the service stops itself.
     */
    fun stop() {
        savePosition()
        player.stop()
        mediaSession.isActive = false
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        publishState()
        stopSelf()
    }

    /**
     * The listener is removed before the player is released, so release no longer calls
     * publishState.
     */
    override fun onDestroy() {
        savePosition()
        player.removeListener(playerListener)
        player.release()
        mediaSession.release()
        serviceScope.cancel()
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist from API 26; this one is created only if missing, with low
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.podcast_notification_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // The toggle follows playWhenReady rather than isPlaying, so a buffering episode still
        // shows pause.
        val playing = player.playWhenReady
        val toggle = if (playing) KeyEvent.KEYCODE_MEDIA_PAUSE else KeyEvent.KEYCODE_MEDIA_PLAY
        // Each button, and swiping the notification away, sends a key event back through
        // mediaButtonIntent, and a swipe ends in the session's onStop. The compact view shows the
        // single toggle at index 0.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_simple_notification)
            .setContentTitle(episode?.title)
            .setContentText(episode?.description)
            .setContentIntent(mediaSession.controller.sessionActivity)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .addAction(
                if (playing) R.drawable.ic_podcast_pause else R.drawable.ic_podcast_play,
                getString(if (playing) R.string.podcast_pause else R.string.podcast_play),
                mediaButtonIntent(toggle),
            )
            .setDeleteIntent(mediaButtonIntent(KeyEvent.KEYCODE_MEDIA_STOP))
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(0)
            )
            .build()
    }

    /** Notification buttons come back to this service as media buttons for the media session. */
    private fun mediaButtonIntent(keyCode: Int): PendingIntent =
        PendingIntent.getService(
            this, keyCode,
            createIntent(this).setAction(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    private fun startForegroundWithNotification() {
        try {
            // From API 29, a foreground service must declare its type, here media playback.
            ServiceCompat.startForeground(
                this, NOTIFICATION_ID, buildNotification(),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0,
            )
        } catch (e: Exception) {
            // Starting in the foreground is refused while the app is in the background on newer
            // versions; playback goes on while the activity keeps the service bound.
            JPLog.e(getTagName(), "Could not start the podcast service in the foreground: ${e.message}")
        }
    }

    private fun updateNotification() {
        // No notification is posted while no episode has been loaded.
        if (episode == null) return
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(NOTIFICATION_ID, buildNotification())
    }
}
