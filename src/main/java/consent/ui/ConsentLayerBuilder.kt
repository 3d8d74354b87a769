/*
 * Turns the settings, categories and service props into a SettingsModel made of a first layer, a
 * second layer and two vendor groups. buildSettingsModel is the entry point and calls
 * buildFirstLayer, buildSecondLayer and buildVendorGroups in that order. buildVendorGroups in turn
 * calls buildCategoryModel and buildServiceModel, so the same services appear once grouped by
 * category and once as a flat list. Nothing is cached or mutated, so each call rebuilds every
 * model from the constructor values. Every layer method dereferences settings.e() with !!, so a
 * null there throws a NullPointerException before any model is returned.
 */
package consent.ui

import app.consent2.ConsentMapper
import app.consent2.ResultData
import app.layout.ButtonLayouts
import app.layout.PoweredByBuilder
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import consent.config.HorizontalAlignment
import model.ButtonAction
import model.ButtonModel
import model.CategoryEntry
import model.CategoryGroup
import model.CategoryListModel
import model.ControllerInfo
import model.DataProcessors
import model.FirstLayerModel
import model.LegalLink
import model.LinkType
import model.NameItem
import model.PoweredByOptions
import model.SecondLayerModel
import model.ServiceItem
import model.ServiceItemList
import model.ServiceListModel
import model.ServicesWrapper
import model.ServiceProps
import model.SettingsModel
import model.TextModel
import model.UiCustomization
import model.VendorGroup

class ConsentLayerBuilder(
    private val settings: UsercentricsSettings,
    private val customization: UiCustomization,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ServiceProps>,
    private val optOutToggleInitialValue: Boolean,
    private val translations: LegalBasisLocalization
) {

    /**
     * Groups services by category through ConsentMapper; each group becomes one entry listing its
     * services as ServiceItems with isChild left null.
     */
    fun buildCategoryModel(): CategoryGroup {
        val entries = ConsentMapper
            .groupByCategory(categories, services)
            .map { merged ->
                val wrappers = merged.services.map { ServiceItem(it, isChild = null) }
                CategoryEntry(
                    category = merged,
                    vendorID = null,
                    serviceList = ServiceItemList(wrappers),
                    title = merged.category.b()
                )
            }

        return CategoryGroup(
            title = null,
            items = entries
        )
    }

    /**
     * Makes one entry per service, in the order of the services list, with no grouping; each entry
     * wraps just that single service.
     */
    fun buildServiceModel(): CategoryGroup {
        val entries = services.map { props ->
            CategoryEntry(
                category = props,
                vendorID = null,
                serviceList = ServicesWrapper(ServiceItem(props, isChild = null))
            )
        }

        // Controller details are attached only to this flat view; the category view carries none.
        val controller = ControllerInfo(
            platformName = translations.b().b(),
            controllerID = controllerId
        )

        return CategoryGroup(
            title = null,
            items = entries,
            controllerInfo = controller
        )
    }

    /**
     * Always returns exactly two groups in fixed order: the category view first, then the service
     * view.
     */
    fun buildVendorGroups(): List<VendorGroup> {
        return listOf(
            VendorGroup(
                title = settings.t().f(),
                data = CategoryListModel(listOf(buildCategoryModel()))
            ),
            VendorGroup(
                title = settings.t().g(),
                data = ServiceListModel(listOf(buildServiceModel()))
            )
        )
    }

    fun buildSecondLayer(): SecondLayerModel {
        // The !! makes a null result throw here, so the second layer cannot be built without it.
        val ccpa = settings.e()!!

        // The header is omitted (null) whenever ccpa.j() is true; otherwise it wraps ccpa.h() as
        // text.
        val description = if (ccpa.j()) null
            else TextModel(ccpa.h())

        val poweredByOpts = PoweredByOptions(
            show = settings.i()
        )

        val okButton = ButtonModel(
            text = ccpa.c(),
            action = ButtonAction.OK,
            style = customization.buttonStyles.ok
        )

        // Only the OK button is passed here, unlike SettingsUiFactory, which also passes a
        // manage-settings button.
        val buttons = ButtonLayouts(
            okButton = okButton
        )
        return SecondLayerModel(
            poweredByText = PoweredByBuilder.buildPoweredByText(poweredByOpts),
            header = description,
            optOut = optOutToggleInitialValue,
            primaryButtons = buttons.primaryLayout,
            secondaryButtons = buttons.secondaryLayout
        )
    }

    fun buildFirstLayer(): FirstLayerModel {
        val ccpa = settings.e()!!

        val initialTextFromSettings = ccpa.l()
        val rowTexts = ccpa.n()

        // The position is fixed to LEFT here, while SettingsUiFactory reads it from settings.j()
        // and only falls back to LEFT.
        val position = defaultPosition
        val processorLinks = buildDataProcessorLinks()
        // The text color stays null when settings.g() returns null.
        val textColor = settings.g()?.e()
        val legalLinks = buildLegalLinks()
        return FirstLayerModel(
            rowTexts = rowTexts,
            description = null,
            initialText = initialTextFromSettings,
            layout = legalLinks,
            position = position,
            textColor = textColor,
            processorLinks = processorLinks,
            poweredByText = null
        )
    }

    fun buildDataProcessorLinks(): DataProcessors? {
        // Names are sorted in ascending order with compareValues, so the displayed order does not
        // depend on the order of settings.q().
        val names = settings.q()
            .map { NameItem(it) }
            .sortedWith { a, b -> compareValues(a.name, b.name) }

        val ccpa = settings.e()!!
        // Returns null when ccpa.m() is true or no names exist; for example, two names with m()
        // false yield both names sorted plus a NameItem button built from settings.p().
        return if (!ccpa.m() && names.isNotEmpty()) {
            DataProcessors(
                list = names,
                button = NameItem(settings.p())
            )
        } else null
    }

    // All legal links share a single row; an empty row is dropped.
    fun buildLegalLinks(): List<List<LegalLink>> {
        // Privacy policy comes first and imprint second; filtering keeps that relative order.
        val allLinks = listOf(
            LegalLink(
                link = settings.o().U(),
                title = settings.r(),
                type = LinkType.URL,
                kind = ResultData.PRIVACY_POLICY_LINK
            ),
            LegalLink(
                link = settings.o().D(),
                title = settings.m(),
                type = LinkType.URL,
                kind = ResultData.IMPRINT_LINK
            )
        )
        val filtered = allLinks.filterNot { it.isEmpty }
        val chunks = listOf(filtered)
        return chunks.filter { it.isNotEmpty() }
    }

    /**
     * Each part may throw if settings.e() is null, so a failure in the first layer stops the whole
     * model.
     */
    fun buildSettingsModel(): SettingsModel {
        return SettingsModel(
            firstLayer = buildFirstLayer(),
            secondLayer = buildSecondLayer(),
            vendors = buildVendorGroups()
        )
    }

    companion object {
        /**
         * Shared by every instance; used by buildFirstLayer instead of any value from settings.
         */
        private val defaultPosition = HorizontalAlignment.LEFT
    }
}
