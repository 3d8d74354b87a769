/*
 * Builds the consent banner, places it in a dialog and then fills it with first- or second-layer
 * content. The constructor creates an invisible container, wraps it in a popup and passes the
 * popup's content view to DnsRecord.createDialog before showing the popup. updateLayout and
 * showSettings build their content from uiHolder data, bannerSettings and the shared
 * dismissHandle. dismissDialogEffectively releases the handle and clears the dialog, view and
 * popup.
 */
package app.consent2

import android.content.Context
import android.content.res.Configuration
import android.view.View
import app.banner.BannerContainerView
import app.banner.BannerCoordinator
import app.banner.BannerPopup
import app.banner.DefaultBannerPopup
import app.banner.SecondLayerInitialState
import app.dismiss.DefaultDismissHandle
import app.dismiss.DismissHandle
import app.firstlayer.FirstLayerContent
import app.seltenia.SelteNiaHolder
import app.seltenia.R
import app.secondlayer.SecondLayerContent
import theme.ThemeData

internal class BannerController(
    private val context: Context,
    private val theme: ThemeData,
    private val bannerSettings: BannerSettings?,
    customOverlayColor: Int?,
    slideTransitionEnabled: Boolean,
    private val coordinator: BannerCoordinator,
    private val uiHolder: SelteNiaHolder
) {
    /**
     * Lazy, so it is computed once on first use and later configuration changes are not picked up.
     * It is true in landscape or when the screen size class is large or bigger.
     */
    private val wideLayout : Boolean by lazy { isLandscape() || isLargeScreen() }
    /**
     * Falls back to BOTH when bannerSettings is null or leaves the mode unset.
     */
    private val layoutType : LayerDisplayMode by lazy {
        bannerSettings?.layerDisplayMode ?: LayerDisplayMode.BOTH
    }
    private var dismissHandle : DismissHandle? = DefaultDismissHandle()
    private var dialog: androidx.appcompat.app.c_2? = null
    private var bannerView: BannerContainerView? = null
    private var bannerLayout: BannerPopup? = null

    init {
        // The container starts invisible. The popup is built inside apply so that it can be handed
        // this container.
        this.bannerView = BannerContainerView(context, theme).apply {
            id = R.id.ucBannerContainer
            visibility = View.INVISIBLE
            this@BannerController.bannerLayout = DefaultBannerPopup(context, theme, customOverlayColor, this, slideTransitionEnabled)
        }

        // Depends on bannerLayout having been set just above. The dialog callback closes the
        // consent manager and passes the converted response to the coordinator.
        dialog = DnsRecord.createDialog(context, bannerLayout!!.contentView(), true) {
            val resp = uiHolder.consentManager.close()
            coordinator.finish(resp.toConsentUserResponse())
        }

        bannerLayout?.show()
    }

    /**
     * Every reference is nulled, so a second call finds nothing left to release or dismiss.
     */
    fun dismissDialogEffectively() {
        dismissHandle?.release()
        dismissHandle = null

        dialog?.dismiss()
        dialog = null

        bannerView = null
        bannerLayout = null
    }

    fun attachDismissCallback() {
        // Passes the cleanup to the popup's dismiss. The elvis runs the cleanup directly when the
        // left side yields null, for example when bannerLayout has already been cleared.
        bannerLayout?.dismiss(::dismissDialogEffectively) ?: dismissDialogEffectively()
    }

    fun isWideLayout(): Boolean {
        return wideLayout
    }

    fun getLayoutType(): LayerDisplayMode {
        return layoutType
    }

    private fun isLandscape(): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Masks out the size class, so both large and extra-large screens count.
     */
    private fun isLargeScreen(): Boolean =
        (context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Must run before dismissDialogEffectively, because dismissHandle is asserted non-null. Once
     * the container has been cleared, nothing is shown.
     */
    fun updateLayout(layout: ConsentUiStyle) {
        val content = FirstLayerContent(
            layout = layout,
            language = uiHolder.data.settings.language,
            consentManager = uiHolder.consentManager,
            firstLayerMobile = uiHolder.data.settings.firstLayer.mobile,
            theme = theme,
            logoSettings = bannerSettings?.firstLayerStyleSettings,
            overviewSettings = bannerSettings?.logo,
            layoutType = layoutType,
            coordinator = coordinator,
            dismissHandle = dismissHandle!!,
            isWideLayout = isWideLayout()
        )

        bannerView?.showFirstLayer(
            ModalContent = content,
            layout = layout,
            backgroundColor = bannerSettings?.firstLayerStyleSettings?.backgroundColor,
            cornerRadius = bannerSettings?.firstLayerStyleSettings?.cornerRadius
        )
    }

    fun showSettings(initialState: SecondLayerInitialState) {
        bannerSettings?.secondLayerStyleSettings
        // Starts with no initial tab and the given initial state, and has the same dismissHandle
        // precondition as updateLayout.
        val content = SecondLayerContent(
            context = context,
            dismissHandle = dismissHandle!!,
            consentManager = uiHolder.consentManager,
            handlers = uiHolder.viewHandlers,
            secondLayer = uiHolder.data.settings.secondLayer,
            licence = uiHolder.data.licence,
            initialTab = null,
            initialAction = initialState,
            overview = bannerSettings?.logo,
            firstLayer = uiHolder.data.settings.firstLayer,
            theme = theme,
            coordinator = coordinator,
            layoutType = layoutType,
            isWideLayout = isWideLayout(),
        )

        bannerView?.showSecondLayer(content)
    }
}
