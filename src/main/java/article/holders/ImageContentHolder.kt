/*
 * Shows an article image with an optional caption and opens it full screen on tap. bind only
 * stores the content, as null when it is not an ImageContent. Loading the image, setting the
 * caption and wiring the click all happen in bindImage, which onViewAttachedToWindow calls.
 * Nothing is drawn between bind and that callback.
 */
package article.holders

import android.graphics.drawable.PictureDrawable
import android.view.View
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui2.ImageCaptionBinding
import article.content.Content
import article.content.ImageContent
import dk.jp.android.features.imageView.ImageViewFragment

class ImageContentHolder(itemView: View) : ArticleItemHolder(itemView), View.OnAttachStateChangeListener {
    private var currentContent: ImageContent? = null

    override fun bind(content: Content) {
        currentContent = content as? ImageContent
    }

    fun bindImage() {
        // Does nothing when the stored content is null.
        currentContent?.let { content ->
            val binding = ImageCaptionBinding.bind(itemView)
            binding.image.loadImage(content.image.smallUrl)

            // A null or blank caption hides the caption view with GONE, so it takes no space.
            content.image.caption?.nullIfBlank()?.let { caption ->
                binding.caption.text = caption
                binding.caption.visibility = View.VISIBLE
            } ?: run {
                binding.caption.visibility = View.GONE
            }

            itemView.apply {
                setOnClickListener { onFullscreenClick(binding, content, it) }
            }
        }
    }

    /**
     * Checks the image's current drawable at tap time. It adds ImageViewFragment under a fixed
     * tag, and nothing happens when the activity is null.
     */
    private fun onFullscreenClick(binding: ImageCaptionBinding, content: ImageContent, view: View) {
        // Images shown as a PictureDrawable are not opened in full screen
        val drawable = binding.image.drawable

        if (drawable !is PictureDrawable) {
            activity?.supportFragmentManager?.beginTransaction()?.add(
                ImageViewFragment.newInstance(content.image),
                "FULLSCREEN_DIALOG_FRAGMENT_TAG"
            )?.commit()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        bindImage()
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Nothing to release when the view is detached
    }
}
