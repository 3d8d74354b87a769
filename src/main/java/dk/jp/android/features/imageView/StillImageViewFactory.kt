package dk.jp.android.features.imageView

import android.content.Context

import androidx.core.content.ContextCompat

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import dk.watchmedier.mediawatch.R

import i4.a_2

/**
 * Image view factory whose tiles get an opaque white background instead of the default.
 */
class StillImageViewFactory : a_2() {

    override fun c(context: Context): SubsamplingScaleImageView = super.c(context).apply {
        setTileBackgroundColor(
            ContextCompat.getColor(this.context, R.color.whiteNoAlpha)
        )
    }
}
