/*
 * Loads remote images into ImageViews through Glide, hiding the view when the URL is missing or
 * fails validation and showing it once a load settles. loadImage builds a request with a
 * placeholder, a width override and a transformation chosen by applyScaleType. After an
 * OutOfMemoryError or an aspect-ratio mismatch it may schedule one more loadImage call with
 * retryOnOut set to false. loadLogo and loadWithoutPlaceholder load logos without placeholder or
 * transformation. getGlideRequestManager ties every request to the article list activity when the
 * view's context leads to one. setAnimatedDrawable keeps an animated vector looping by restarting
 * it at each end.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import config.AppConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R

fun ImageView.loadImage(
    url: String?,
    fit: Boolean = true,
    @DrawableRes placeholderResId: Int = R.drawable.image_placeholder_default,
    retryOnOut: Boolean = true
) {
    // A null URL hides the view so no empty frame stays in the layout, and no request is made.
    if (url == null) {
        visibility = View.GONE
        return
    }

    // A URL that toValidUri rejects is treated like a missing one: the view is hidden and nothing
    // is loaded.
    val usefulUrl = url.toValidUri()
        ?: run {
            visibility = View.GONE
            return
        }

    try {
        val context = this.context
        val placeholder = AppCompatResources.getDrawable(context, placeholderResId)
        // Width is 0 before layout, so the override then falls back to Target.SIZE_ORIGINAL for
        // both sides instead of asking Glide for a zero-width image.
        this
            .getGlideRequestManager()
            .load(usefulUrl)
            .applyScaleType(fit, this.scaleType)
            .placeholder(placeholder)
            .override(if (this.width > 0) this.width else Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false hands the failure back to Glide's normal handling; a retry
                    // also needs the article list activity and its main looper to post on.
                    if (e == null) return false
                    val activity = context.findArticleListActivity() ?: return false
                    val mainLooper = activity.mainLooper ?: return false

                    // Only failures with an OutOfMemoryError among the root causes are retried;
                    // any other cause returns false.
                    e.rootCauses.firstOrNull { it is OutOfMemoryError } ?: return false
                    // The delayed call passes retryOnOut = false, so each original call leads to
                    // at most one retry.
                    if (retryOnOut == true) {
                        Firebase.crashlytics.apply {
                            JPLog.error(
                                "ImageView.load",
                                "we got the OutOfMemoryError retrying, see the exception"
                            )
                            log("we got the OutOfMemoryError retrying, see the exception")
                            JPLog.logException(this, "ImageView.load", e)
                        }

                        // Retry once after a short delay, without retrying again
                        Handler(mainLooper).postDelayed({
                            this@loadImage.loadImage(
                                usefulUrl,
                                fit,
                                placeholderResId,
                                retryOnOut = false
                            )
                        }, 200L)
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own failure handling to the target.
                        return true
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    var isRetry = false
                    context.findArticleListActivity()?.also { activity ->
                        activity.mainLooper?.also { mainLooper ->
                            if (retryOnOut == true) {
                                // Height divided by width of the decoded drawable: a 400x300 image
                                // gives 0.75.
                                val aspectRatio = resource?.let { drawable ->
                                    drawable.intrinsicHeight.toDouble() / drawable.intrinsicWidth.toDouble()
                                }
                                // The target's ratio is compared with the image's; a 1080x540
                                // target gives 0.5 against 0.75, so one reload with retryOnOut
                                // false is posted after 50 ms.
                                target?.getSize { width, height ->
                                    if (aspectRatio != height.toDouble() / width.toDouble()) {
                                        isRetry = true
                                        Handler(mainLooper).postDelayed({
                                            this@loadImage.loadImage(
                                                usefulUrl,
                                                fit,
                                                placeholderResId,
                                                retryOnOut = false
                                            )
                                        }, 50L)
                                    }
                                }
                            }
                        }
                    }

                    // The view is made visible on every successful load, including one that
                    // schedules a reload.
                    this@loadImage.visibility = View.VISIBLE
                    // Returning true when a reload was scheduled keeps Glide from setting this
                    // resource on the target.
                    return isRetry
                }
            })
            .into(this)
    } catch (e: Exception) {
        // Exceptions while building or starting the request are reported and swallowed, leaving
        // the view unchanged.
        Firebase.crashlytics.apply {
            JPLog.logException(this, "ImageView.load", e)
        }
    }
}

fun ImageView.loadLogo(url: String?) {
    // The https form is what gets loaded; a null URL or one asHttpsUrlStringOrNull rejects returns
    // without touching the view.
    val logoUrl = url?.asHttpsUrlStringOrNull() ?: return
    // With logos hidden by config the view keeps its current visibility rather than being set to
    // GONE.
    if (AppConfig.hideLogos) {
        return
    }

    // This one fixed URL is shown from a bundled drawable instead of the network; the check uses
    // the raw url, not logoUrl.
    if (url == "https://partner-media.example/commonimg/articlePartnerLogos/partner_crosspublished.png") {
        visibility = View.VISIBLE
        setImageResource(R.drawable.crosspublished_finans)
    } else {
        loadWithoutPlaceholder(logoUrl)
    }
}

/**
 * Loads with no placeholder, transformation or size override; both listener methods show the view
 * and return false, so Glide still delivers the result or the failure to it.
 */
fun ImageView.loadWithoutPlaceholder(url: String?) {
    val usefulUrl = url?.toValidUri()
        ?: run {
            visibility = View.GONE
            return
        }

    try {
        this
            .getGlideRequestManager()
            .load(usefulUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    visibility = View.VISIBLE
                    return false
                }
            })
            .into(this)
    } catch (e: Exception) {
        Firebase.crashlytics.apply {
            JPLog.logException(this, "ImageView.loadWithoutPlaceholder", e)
        }
    }
}

/**
 * With fit true, CENTER_CROP maps to centerCrop and any other scale type, null included, to
 * fitCenter; with fit false the builder is returned unchanged.
 */
fun RequestBuilder<Drawable>.applyScaleType(
    fit: Boolean,
    scaleType: ImageView.ScaleType?
) =
    if (fit == true) {
        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> centerCrop()
            else -> fitCenter()
        }
    } else {
        this
    }

/**
 * Glide.with(activity) binds the request to that activity's lifecycle; without an article list
 * activity the view itself is used.
 */
fun ImageView.getGlideRequestManager(): RequestManager =
    context
        .findArticleListActivity()
        ?.let { activity -> Glide.with(activity) }
        ?: Glide.with(this)

fun ImageView.setAnimatedDrawable(drawableResId: Int) {
    val drawable = AnimatedVectorDrawableCompat.create(context, drawableResId)?.apply {
        registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {

            // The restart is posted to the view's queue, so start() runs after this end callback
            // has returned.
            override fun onAnimationEnd(drawable: Drawable?) {
                this@setAnimatedDrawable.post {
                    this@apply.start()
                }
            }
        })
    }
    this.setImageDrawable(drawable)

    // create returns null when the resource cannot be inflated; the image is then cleared and
    // nothing starts.
    if (drawable != null && drawable.isRunning == false) {
        drawable.start()
    }
}
