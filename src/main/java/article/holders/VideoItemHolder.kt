/*
 * Binds a video entry in an article. The thumbnail comes from the primary image, or else from the
 * first filtered top image, and its caption is shown only when it is not blank. When there is no
 * such image, a placeholder drawable is shown instead. A tap on the thumbnail's parent passes the
 * video URL to the activity's startVideo.
 */
package article.holders

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import app.article.SharedFlags
import article.content.ArticleVideoContent
import article.content.Content
import app.ui.clearSelection
import app.ui.filterImages
import app.ui.loadImage
import app.ui2.VideoItemBinding
import dk.jp.android.entities.capi.article.TopImagesItem
import dk.watchmedier.mediawatch.R

class VideoItemHolder(view: View) : ArticleItemHolder(view) {
    val viewBinding: VideoItemBinding = VideoItemBinding.bind(itemView)

    override fun recycle() {
        viewBinding.caption.clearSelection()
    }

    override fun bind(content: Content) {
        // An unchecked cast: other content types throw here, and afterwards content is smart-cast
        // for the following lines.
        content as ArticleVideoContent

        val url = content.video?.iPhoneUrl
        // Primary image if there is one, else the first image
        val imgItem: TopImagesItem? =
            content.topImages
                ?.filterImages()
                ?.let { images -> images.firstOrNull { it.primary } ?: images.firstOrNull() }

        if (imgItem != null) {
            viewBinding.imgThumb.loadImage(imgItem.small?.url)
            val caption: String? = imgItem.imageCaption

            viewBinding.caption.apply {
                // Null or blank captions are hidden, though their text is still assigned.
                visibility = if (caption.isNullOrBlank()) View.GONE else View.VISIBLE
                text = caption
                setTextIsSelectable(SharedFlags.flag.get())
            }
        } else {
            // If the drawable cannot be loaded, the thumbnail is left as it was.
            val emptyDrawable = AppCompatResources.getDrawable(itemView.context, R.drawable.video_preview_empty)
            emptyDrawable?.let { viewBinding.imgThumb.setImageDrawable(it) }
        }

        (viewBinding.imgThumb.parent as? ViewGroup)?.setOnClickListener {
            openVideo(url)
        }
    }

    private fun openVideo(url: String?) {
        // A null URL makes the tap do nothing.
        if (url != null) {
            activity?.startVideo(url)
        }
    }
}
