package app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.c_2
import dk.watchmedier.mediawatch.R
import f.a_2
import kotlin.math.roundToInt
import s3.e_2
import t3.g_2
import t3.h_2

/**
 * Loads html images with Glide into a drawable that is scaled to the width of the [view].
 **/
class HtmlImageGetter(
    private val view: TextView
) : Html.ImageGetter {

    /**
     * Returns a sized placeholder at once; Glide fills it in later through the target callbacks.
     */
    override fun getDrawable(source: String): Drawable {
        val drawable = (a_2.b(view.context, R.drawable.image_placeholder_default) as LayerDrawable)
            .apply { findDrawableByLayerId(R.id.logo_simple_white).level = 100 }
        val (width, height) = drawable.computeSize()
        val placeholderDrawable = PlaceholderDrawable(
            Bitmap.createBitmap(
                view.resources.displayMetrics,
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
        )
        c_2.u(view)
            .c()
            .z0(source)
            .U(drawable)
            .q0(placeholderDrawable)
        return placeholderDrawable
    }

    /**
     * Height keeps the drawable's aspect ratio at the view width, e.g. 400x200 in a 1080-wide view
     * gives 1080x540.
     */
    private fun Drawable.computeSize(): Pair<Int, Int> {
        val ratio = intrinsicWidth.toFloat() / intrinsicHeight
        val width = view.width
        val height = (width / ratio).roundToInt()
        // falls back to 1x1 while the view has not been measured yet
        return if (width > 0 && height > 0) (width to height) else (1 to 1)
    }

    /**
     * Acts as the drawable given to Html and as the Glide target, so the loaded bitmap replaces
     * the placeholder in place.
     */
    inner class PlaceholderDrawable(bitmap: Bitmap) :
        BitmapDrawable(view.context.resources, bitmap), h_2<Bitmap> {

        private var placeholder: Drawable? = null

        private fun Drawable.applyPlaceholderSize() {
            computeSize().let { (width, height) ->
                val outer = this@PlaceholderDrawable
                // Resizes only when the bounds change, so reassigning the text cannot loop.
                if (outer.bounds.right != view.width || outer.bounds.bottom != height) {
                    outer.setBounds(0, 0, view.width, height)
                    // Centres the inner drawable horizontally within the view width, despite the
                    // vertCenter name.
                    val vertCenter = (outer.bounds.right / 2f).roundToInt()
                    val horizCenter = (width / 2f).roundToInt()
                    setBounds(vertCenter - horizCenter, 0, vertCenter + horizCenter, height)
                    // Reassigning the text forces the TextView to lay out again with the new
                    // bounds.
                    view.text = view.text
                }
            }
        }

        private fun Drawable?.setPlaceholder() {
            if (this == null) return
            placeholder = this
            applyPlaceholderSize()
        }

        override fun b(cb: g_2) {
            // no op
        }

        override fun d(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        override fun draw(canvas: Canvas) {
            placeholder?.draw(canvas)
        }

        override fun e(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        override fun f(cb: g_2) {
            // Posted so the view has been measured before the size is reported to Glide.
            view.post {
                (placeholder?.computeSize() ?: (view.width to view.height)).let { (width, height) ->
                    cb.d(width, height)
                }
            }
        }

        override fun g(): e_2? {
            return null
        }

        override fun h(drawable: Drawable?) {
            drawable.setPlaceholder()
        }

        override fun i(request: e_2?) {
         // no op
        }

        /**
         * The loaded bitmap becomes the placeholder and is resized to the view width.
         */
        override fun j(resource: Bitmap, transition: u3.b_2<in Bitmap>?) {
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
