/*
 * Base for podcast episode builders: subclasses supply a date and the episode, and all of them
 * share a helper that loads a notification image. The helper fetches the image with Glide as a
 * 144x144 center-cropped bitmap and waits at most one second. It yields null when there is no
 * context or the load fails.
 */
package app.podcast

import android.content.Context
import android.graphics.Bitmap
import androidx.concurrent.futures.await
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.concurrent.GlideFutures
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

abstract class PodcastEpisodeCreator {

    abstract val date : Date

    abstract suspend fun createPodcastEpisode(context: Context?) : PodcastEpisode


    suspend fun downloadNotificationImage(
            context: Context?,
            uriString: String?) : Bitmap? = coroutineScope {

        // suspendCoroutine bridges the child coroutine back to the caller, and every path below
        // resumes it exactly once.
        suspendCoroutine<Bitmap?> { continuation ->

            launch(Dispatchers.Default) {

                if (context == null) {
                    continuation.resume(null)
                    return@launch
                }

                // Used as the tag for each logged exception.
                val msg = this.javaClass.simpleName

                val crashlytics = Firebase.crashlytics

                // Stays null on timeout or error, so the caller gets null instead of an exception.
                var bitmap : Bitmap? = null

                try {

                    val done = Glide.with(context)
                            .asBitmap()
                            .placeholder(R.drawable.ic_logo_simple)
                            .load(uriString)
                            .centerCrop()
                            .override(144, 144)

                    try {

                        // Exceeding one second raises TimeoutCancellationException, which the
                        // catch below logs like any other load failure.
                        bitmap = withTimeout(1.toDuration(DurationUnit.SECONDS)) {
                            GlideFutures.submit(done).await()
                        }

                    } catch (e: Exception) {
                        JPLog.logException(crashlytics, msg, e, "")
                    }

                } catch (e: Exception) {
                    // Catches errors raised while building the request.
                    JPLog.logException(crashlytics, msg, e, "")
                }

                continuation.resume(bitmap)

            }
        }
    }

}
