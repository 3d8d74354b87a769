/*
 * Represents an image given as a bitmap, a drawable, a drawable resource id or a URL. Each case
 * overrides toString with a shorter label.
 */
package app.consent2

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

sealed class ImageSource {
    data class ImageBitmapSource(val bitmap: Bitmap): ImageSource() {
        override fun toString(): String = "ImageBitmap(bitmap=$bitmap)"
    }

    data class ImageDrawableSource(val drawable: Drawable): ImageSource() {
        override fun toString(): String = "ImageDrawable(drawable=$drawable)"
    }

    data class ImageDrawableIdSource(val drawableResId: Int): ImageSource(){
        override fun toString(): String = "ImageDrawableId(drawableResId=$drawableResId)"
    }

    data class ImageUrlSource(val imageUrl: String) : ImageSource() {
        override fun toString(): String = "ImageUrl(imageUrl=$imageUrl)"

        companion object {
            /**
             * Returns null for null, empty or whitespace-only input. Any other string is wrapped
             * unchanged, without trimming or validation.
             */
            fun createOrNull(imageUrl: String?): ImageSource? =
                if (imageUrl.isNullOrBlank()) {
                    null
                } else {
                    imageUrl
                        .let(::ImageUrlSource)
                }
        }
    }
}
