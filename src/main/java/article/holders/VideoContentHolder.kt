/*
 * Shows a video thumbnail and caption, and a tap asks the hosting activity to start the video's
 * source. A missing or blank thumbnail URL falls back to a bundled placeholder drawable.
 */
package article.holders

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import app.article.SharedFlags.flag
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui2.VideoItemBinding
import article.content.Content
import article.content.VideoContent
import dk.watchmedier.mediawatch.R

class VideoContentHolder(itemView: View) : ArticleItemHolder(itemView) {
    companion object {
        val TAG = VideoContentHolder::class.java.simpleName
    }

    override fun bind(content: Content) {
        val binding = VideoItemBinding.bind(itemView)
        (content as VideoContent).let { videoContent ->
            val thumbImageUrl = videoContent.img?.nullIfBlank()
            if (null != thumbImageUrl) {
                binding.imgThumb.loadImage(thumbImageUrl)
            } else {
                val placeholder: Drawable? = AppCompatResources.getDrawable(itemView.context,
                        R.drawable.video_preview_empty)
                placeholder?.let { binding.imgThumb.setImageDrawable(it) }
            }

            itemView.setOnClickListener { onItemClick(videoContent, it) }

            // The caption is hidden when null or blank, but its text is still assigned.
            // Selectability follows the shared flag at each bind.
            binding.caption.run {
                visibility =
                        if (videoContent.caption.isNullOrBlank()) View.GONE
                        else View.VISIBLE

                text = videoContent.caption

                setTextIsSelectable(flag.get())
            }
        }
    }

    /**
     * Does nothing when the activity is null.
     */
    private fun onItemClick(videoContent: VideoContent, view: View) {
        activity?.startVideo(videoContent.src)
    }
}
