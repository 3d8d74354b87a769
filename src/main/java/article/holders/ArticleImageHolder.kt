/*
 * Shows an article's top image with an optional caption and opens it fullscreen on tap. bind only
 * stores the content, and the views are filled later in bindImageItem, which runs from
 * onViewAttachedToWindow. bindImageItem picks the primary image, or else the first image that
 * filterImages keeps, and wraps it in an ImageItem. It then sets the caption and chooses the big
 * or small URL from a boolean resource. If that URL is null or blank, the whole item is hidden.
 */
package article.holders

import android.view.View
import app.article.SharedFlags
import article.content.ArticleTopImageContent
import article.content.Content
import app.ui.clearSelection
import app.ui.filterImages
import app.ui.loadImage
import app.ui.nullIfBlank
import app.ui2.ImageCaptionBinding2
import dk.jp.android.entities.capi.article.TopImagesItem
import dk.jp.android.features.imageView.ImageItem
import dk.jp.android.features.imageView.ImageViewFragment
import dk.watchmedier.mediawatch.R

class ArticleImageHolder(view: View) : ArticleItemHolder(view), View.OnAttachStateChangeListener {
    /**
     * Set by bind; null when the content is another type, in which case bindImageItem does
     * nothing.
     */
    var imageContent: ArticleTopImageContent? = null
    val viewBinding: ImageCaptionBinding2 = ImageCaptionBinding2.bind(itemView)

    /**
     * Clears any caption text selection before the holder is reused for another item.
     */
    override fun recycle() {
        viewBinding.caption.clearSelection()
    }

    fun bindImageItem() {
        imageContent?.let { imageContent ->

            val flag = SharedFlags.flag.get()
            // The shared flag is read on each bind, so a change takes effect the next time the
            // view attaches.
            viewBinding.caption.setTextIsSelectable(flag)

            // Primary image if there is one, else the first image
            val imageItem: ImageItem? =
                imageContent.topImages?.filterImages()
                    ?.let { images -> images.firstOrNull { it.primary } ?: images.firstOrNull() }
                    ?.let { img: TopImagesItem ->
                        ImageItem(
                            img.small?.url,
                            img.big?.url,
                            img.imageCaption
                        )
                    }

            // A blank caption becomes null, so the caption view is hidden rather than showing
            // whitespace.
            val caption: String? = imageItem?.caption?.nullIfBlank()
            viewBinding.caption.apply {
                text = caption
                visibility = if (caption == null) View.GONE else View.VISIBLE
            }

            // For example, true uses bigUrl and false uses smallUrl; the other size is never used
            // as a fallback.
            val useFullImage = itemView.resources.getBoolean(R.bool.useBigImageInArticleView)
            val imageUrl: String? =
                if (useFullImage) imageItem?.bigUrl
                else imageItem?.smallUrl

            val displayUrl: String? = imageUrl?.nullIfBlank()
            val imageIsNonBlank: Boolean = displayUrl != null
            // The item is hidden even when only the chosen size's URL is blank.
            itemView.visibility = if (imageIsNonBlank) View.VISIBLE else View.GONE

            viewBinding.img.loadImage(displayUrl)

            imageItem?.also { image ->
                itemView.setOnClickListener { showFullscreenImage(image) }
            }
        }
    }

    override fun bind(content: Content) {
        // A safe cast, so unrelated content leaves imageContent null instead of throwing.
        imageContent = content as? ArticleTopImageContent
    }

    override fun onViewAttachedToWindow(v: View) {
        bindImageItem()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    private fun showFullscreenImage(item: ImageItem) {
        // Does nothing when there is no activity; otherwise it adds the viewer fragment under a
        // fixed tag.
        activity?.apply {
            supportFragmentManager?.beginTransaction()
                ?.add(ImageViewFragment.newInstance(item), "FULLSCREEN_DIALOG_FRAGMENT_TAG")
                ?.commit()
        }
    }
}
