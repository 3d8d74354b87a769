/*
 * Shows a consent dialog once the consent platform reports it is ready, but only if the app config
 * enables it. showCmpGate checks the flag and passes control to showCmp on a background
 * dispatcher. showCmp registers a ready callback that builds the banner and an error callback that
 * goes to handleCmpError. All launches run in the receiving CoroutineScope, so cancelling that
 * scope stops any pending work.
 */
package app.consent4

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import app.config.AppConfig
import app.consent2.BannerPosition
import app.consent2.CmpDialogContent
import app.consent2.CmpReadiness
import app.consent2.CmpStyleSettings
import app.consent2.ConsentUiStyle
import app.consent2.FirstLayerStyleSettings
import app.consent2.HeaderImage
import app.consent2.HeaderImageAlignment
import app.consent2.ImageSource
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsercentricsConsentManagement  {

    private fun CoroutineScope.showCmpGate(context: Context) {
        // When the flag is off, nothing is launched and no readiness callback is registered.
        if (!AppConfig.isCmpEnabled) return
        launch(Dispatchers.Default) { showCmp(context) }
    }

    private fun CoroutineScope.showCmp(context: Context) {
        // The first lambda handles readiness and the second receives the error. Both start new
        // work on the Default dispatcher within this scope.
        CmpReadiness.whenReady({
            launch(Dispatchers.Default) { showImageBanner(context) }
        }, {
            launch(Dispatchers.Default) { handleCmpError(it) }
        })
    }

    private fun CoroutineScope.showImageBanner(context: Context) {
        try {
            // Build the header image content
            val imgDrawable = AppCompatResources.getDrawable(context, R.drawable.toolbar_image)
            // A missing drawable makes this null, which also leaves headerImage null, so the style
            // is built without any image.
            val drawableSource = imgDrawable?.let {
                ImageSource.ImageDrawableSource(it)
            }

            val headerImage = drawableSource?.let {
                // If the dimension cannot be read as a float, the failure is logged and a null
                // height is passed to LogoSettings.
                val imgHeight = try { ResourcesCompat.getFloat(context.resources, R.dimen.usercentrics_image_height) } catch (e: Exception) { JPLog.logException(Firebase.crashlytics, "UsercentricsConsentManagement", e, ""); null }
                HeaderImage.LogoSettings(it, HeaderImageAlignment.CENTER, imgHeight)
            }

            // Build style with first layer image
            val style = CmpStyleSettings(
                null,
                drawableSource,
                null,
                FirstLayerStyleSettings(
                    logoSettings = headerImage,
                ),
                null
            )

            val content = CmpDialogContent(context, style)

            val uiStyle = ConsentUiStyle.PopupStyle(position = BannerPosition.CENTER)
            // The dialog is shown on the Main dispatcher. An exception thrown while building the
            // content above is logged by the catch below, and no dialog appears.
            launch(Dispatchers.Main) { ShowCmpDialogLambda(content, uiStyle) }
        } catch (e: Exception) {
            JPLog.logException(Firebase.crashlytics, "UsercentricsConsentManagement", e)
        }
    }

}
