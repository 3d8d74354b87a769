/*
 * Applies one playback state to ArticleListActivity. A stopped state stops the episode, and a
 * playing state opens the podcast fragment unless a PodcastFragment is already attached. Every
 * state, including these two, is then passed to updatePlaybackState.
 */
package dk.jp.android.features.articleList

import android.support.v4.media.session.PlaybackStateCompat
import dk.jp.android.features.mediaPlayer.podcast.PodcastFragment

class PlaybackStateHandler(
    private val state: PlaybackStateCompat,
    private val activity: ArticleListActivity,
) {
    suspend fun handle() {
        when (state.state) {
            PlaybackStateCompat.STATE_STOPPED -> {
                activity.stopPodcastEpisode()
            }
            PlaybackStateCompat.STATE_PLAYING -> {
                if (!activity.supportFragmentManager.fragments.any { it is PodcastFragment }) {
                    activity.openPodcastFragment()
                }
            }
        }
        activity.updatePlaybackState(state)
    }
}
