/*
 * Supplies images for Html-rendered text in a TextView. getDrawable returns a PlaceholderDrawable
 * at once and starts a Glide bitmap load with that same object as the target. Each drawable Glide
 * hands back, whether the placeholder or the loaded bitmap, becomes the one it draws. Its bounds
 * are then reset to the view width at that drawable's aspect ratio, and the text is set again so
 * the span is laid out anew.
 */
package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Html
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import dk.watchmedier.mediawatch.R
import kotlin.math.roundToInt

/**
 * Loads html images with Glide into a drawable that is scaled to the width of the [view].
 **/
class HtmlImageGetter(
    private val view: TextView
) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable {
        // The resource must be a layer list, or the cast throws; its logo layer is set to level
        // 100 before use.
        val drawable = (AppCompatResources.getDrawable(view.context, R.drawable.image_placeholder_default) as LayerDrawable)
            .apply { findDrawableByLayerId(R.id.logo_simple_white).level = 100 }
        val (width, height) = drawable.computeSize()
        // The blank bitmap only gives the drawable an initial size, since draw is delegated to the
        // current placeholder.
        val placeholderDrawable = PlaceholderDrawable(
            Bitmap.createBitmap(
                view.resources.displayMetrics,
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
        )
        Glide.with(view)
            .asBitmap()
            .load(source)
            .placeholder(drawable)
            .into(placeholderDrawable)
        return placeholderDrawable
    }

    /**
     * Keeps the receiver's aspect ratio at the view's width: an intrinsic 500x250 drawable in a
     * 1000-pixel-wide view gives 1000x500. A zero intrinsic height with a positive width gives an
     * infinite ratio and height 0, so 1x1.
     */
    private fun Drawable.computeSize(): Pair<Int, Int> {
        val ratio = intrinsicWidth.toFloat() / intrinsicHeight
        val width = view.width
        val height = (width / ratio).roundToInt()
        // falls back to 1x1 while the view has not been measured yet
        return if (width > 0 && height > 0) (width to height) else (1 to 1)
    }

    inner class PlaceholderDrawable(bitmap: Bitmap) :
        BitmapDrawable(view.context.resources, bitmap), Target<Bitmap> {

        private var placeholder: Drawable? = null

        private fun Drawable.applyPlaceholderSize() {
            computeSize().let { (width, height) ->
                val outer = this@PlaceholderDrawable
                // Runs only when the outer size changes: the outer bounds span the view width at
                // the computed height, and the placeholder is centered horizontally inside them.
                if (outer.bounds.right != view.width || outer.bounds.bottom != height) {
                    outer.setBounds(0, 0, view.width, height)
                    val vertCenter = (outer.bounds.right / 2f).roundToInt()
                    val horizCenter = (width / 2f).roundToInt()
                    setBounds(vertCenter - horizCenter, 0, vertCenter + horizCenter, height)
                    // Reassigning the same text makes the TextView measure the image span again
                    // with its new bounds.
                    view.text = view.text
                }
            }
        }

        private fun Drawable?.setPlaceholder() {
            if (this == null) return
            placeholder = this
            applyPlaceholderSize()
        }

        override fun removeCallback(cb: SizeReadyCallback) {
            // no op
        }

        override fun onLoadStarted(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        override fun draw(canvas: Canvas) {
            placeholder?.draw(canvas)
        }

        override fun onLoadFailed(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        /**
         * Posted so it runs once the view may have been measured; Glide gets the
         * placeholder-derived size, or the view's own size if no placeholder has arrived yet.
         */
        override fun getSize(cb: SizeReadyCallback) {
            view.post {
                (placeholder?.computeSize() ?: (view.width to view.height)).let { (width, height) ->
                    cb.onSizeReady(width, height)
                }
            }
        }

        override fun getRequest(): Request? {
            return null
        }

        override fun onLoadCleared(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        override fun setRequest(request: Request?) {
         // no op
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // The loaded bitmap becomes the drawn drawable, and its own aspect ratio sets the new
            // bounds.
            BitmapDrawable(view.context.resources, resource).setPlaceholder()
        }

        override fun onDestroy() {
         // no op
        }

        override fun onStart() {
         // no op
        }

        override fun onStop() {
         // no op
        }
    }

}
