/*
 * Supplies BigImageViewer with a still-image view whose tiles are painted in the app's
 * whiteNoAlpha colour instead of the default.
 */
package dk.jp.android.features.imageView

import android.content.Context

import androidx.core.content.ContextCompat

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import dk.watchmedier.mediawatch.R

import com.github.piasy.biv.view.ImageViewFactory

class StillImageViewFactory : ImageViewFactory() {

    /**
     * Keeps the superclass's view and only changes its tile background colour.
     */
    override fun createStillImageView(context: Context): SubsamplingScaleImageView = super.createStillImageView(context).apply {
        setTileBackgroundColor(
            ContextCompat.getColor(this.context, R.color.whiteNoAlpha)
        )
    }
}
