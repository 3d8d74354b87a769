/*
 * Turns Usercentrics settings, TCF data, categories and services into the data for a consent
 * layer: a first layer with title, description, links and vendor names, a set of buttons, and
 * sections for purposes, special features and categories. build() is the entry point and calls the
 * first-layer, button and section builders in that order. The builders share only the constructor
 * inputs, the tcfEnabled flag and the lazily mapped stacks. The purpose and special-feature
 * sections mix standalone items with stack items, and items that belong to a stack are shown only
 * inside their stack.
 */
package app.layer

import app.consent.model.ButtonProps
import app.consent.model.ButtonType
import app.consent.model.ButtonsLayer
import app.consent.model.DescriptionProps
import app.consent.model.FirstLayerData
import app.consent.model.LayerData
import app.consent.model.LinkProps
import app.consent.model.LinkType
import app.consent.model.PoweredBy
import app.consent.model.PropsDetail
import app.consent.model.PropsHolder
import app.consent.model.PropsItem
import app.consent.model.RowItem
import app.consent.model.SectionData
import app.consent.model.ServiceName
import app.consent.model.ServiceProps
import app.consent.model.ServicesList
import app.consent.model.ToggleProps
import app.consent.model.UiCustomization
import app.consent2.ConsentMapper
import app.consent2.ResultData
import app.consent2.StackProps
import app.layout.ButtonLayouts
import app.layout.PoweredByBuilder
import app.util.TextHelper
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.config.HorizontalAlignment

internal class LayerBuilder(
    val settings: UsercentricsSettings,
    val tcfData: TCFData,
    val customization: UiCustomization,
    val gdprAppliesOnTCF: Boolean,
    val categories: List<UsercentricsCategory>,
    val services: List<ServiceProps>
) {
    /**
     * Computed once at construction, so settings.w() must be non-null or the !! throws here; many
     * builders below also dereference w() with !!.
     */
    private val tcfEnabled = !settings.w()!!.m()
    val isTcfEnabled: Boolean = tcfEnabled

    /**
     * Mapped on the first access of stacks and then cached, so both TCF sections reuse one
     * ConsentMapper.mapStacks result.
     */
    private val stackProps: Lazy<List<StackProps>> = lazy { ConsentMapper.mapStacks(tcfData) }
    val stacks: List<StackProps> by stackProps

    /**
     * The order is fixed: purposes, then special features, then categories. A builder that returns
     * null just leaves its section out, so the list may be empty.
     */
    fun buildSections(): List<SectionData> {
        val sections: MutableList<SectionData> = mutableListOf()

        val purposesSection = buildPurposesSection()
        if (purposesSection != null) sections.add(purposesSection)

        val specialPurposesSection = buildSpecialPurposesSection()
        if (specialPurposesSection != null) sections.add(specialPurposesSection)

        val featuresSection = buildFeaturesSection()
        if (featuresSection != null) sections.add(featuresSection)

        return sections
    }

    /**
     * Keeps only holders that are part of a stack and whose id is listed, in input order. For
     * example, ids [1,3] with stacked holders 1, 2 and 3 give items for 1 and 3, while an
     * unstacked holder 1 would be dropped.
     */
    fun mapPurposes(purposeIds: List<Int>, propsHolderList: List<PropsHolder>): List<PropsItem> = propsHolderList
        .filter { it.isPartOfStack() && purposeIds.contains(it.id()) }
        .map { PropsItem(name = it.name(), propsDetail = PropsDetail(it)) }

    /**
     * Manage-settings is set only when tcfEnabled is false and save only when it is true, so
     * exactly one of the two exists. Deny-all is dropped when w().l() is true, and accept-all is
     * always present. ButtonLayouts splits them into the primary and secondary layouts.
     */
    fun buildButtons(): ButtonsLayer {
        val companyInfo = buildCompanyInfo()

        val settingsButtonState = if (!isTcfEnabled) ButtonProps(
            settings.w()!!.x(),
            ButtonType.MANAGE_SETTINGS,
            customization.colorPalette().manageSettingsButton()
        ) else {
            null
        }
        val saveButtonState = if (tcfEnabled) {
            ButtonProps(
                settings.w()!!.d(),
                ButtonType.SAVE_SETTINGS,
                customization.colorPalette().saveSettingsButton()
            )
        } else {
            null
        }
        val denyAllButtonState = if (settings.w()?.l() == true) {
            null
        } else {
            ButtonProps(settings.w()!!.c(), ButtonType.DENY_ALL, customization.colorPalette().denyAllButton())
        }
        val acceptAllButtonState = ButtonProps(
            settings.w()!!.b(),
            ButtonType.ACCEPT_ALL,
            customization.colorPalette().acceptAllButton()
        )
        val buttonLayouts = ButtonLayouts(
            acceptAllButtonProps = acceptAllButtonState,
            denyAllButtonProps = denyAllButtonState,
            saveButtonProps = saveButtonState,
            manageSettingsProps = settingsButtonState
        )
        return ButtonsLayer(
            companyInfo = companyInfo,
            primaryLayer = buttonLayouts.primaryLayout,
            secondaryLayer = buttonLayouts.secondaryLayout
        )
    }

    fun buildVendorsList(): ServicesList? {
        // Names come from settings.q() and are sorted with ServiceNameComparator; settings.p() is
        // wrapped as a separate ServiceName passed alongside the list.
        val serviceNames = settings.q()
            .map { ServiceName(it) }
            .sortedWith(ServiceNameComparator())

        // When TextHelper.hasItems reports no names, the first layer gets null rather than an
        // empty ServicesList.
        return if (TextHelper.hasItems(serviceNames)) {
            ServicesList(serviceNames, ServiceName(settings.p()))
        } else {
            null
        }
    }

    fun buildLinks(): List<List<LinkProps>> {
        // Unlike the button, the manage-settings link is built only when tcfEnabled is true.
        val manageSettings = if (isTcfEnabled) {
            LinkProps(
                settings.w()!!.x(),
                null,
                LinkType.MANAGE_SETTINGS,
                ResultData.MORE_INFORMATION_LINK
            )
        } else {
            null
        }
        val vendorList = LinkProps(
            settings.w()!!.y(),
            null,
            LinkType.VENDOR_LIST,
            ResultData.MORE_INFORMATION_LINK
        )
        val privacyPolicy = LinkProps(
            settings.o().U(),
            settings.r(),
            LinkType.URL,
            ResultData.PRIVACY_POLICY_LINK
        )
        val imprint = LinkProps(
            settings.o().D(),
            settings.m(),
            LinkType.URL,
            ResultData.IMPRINT_LINK
        )

        // The order is fixed: privacy policy, imprint, manage settings, vendor list. Null links
        // and links reporting isEmpty are dropped before grouping.
        val filteredLinks = listOfNotNull(
            privacyPolicy,
            imprint,
            manageSettings,
            vendorList
        ).filter { !it.isEmpty() }

        // Groups the links into rows of at most two. Four links give [[a,b],[c,d]] and three give
        // [[a,b],[c]], while one or two stay in a single row.
        return when {
            filteredLinks.isEmpty() -> emptyList()
            filteredLinks.size >= 3 -> filteredLinks.chunked(2)
            else -> listOf(filteredLinks)
        }
    }

    fun buildDescription(): String {
        val messageBuilder = StringBuilder()

        // Each of k(), j() and a() is trimmed and cleaned, null parts are skipped, and the
        // remaining parts are joined by single spaces. For example, k="A", j=null and a="B" give
        // "A B".
        settings.w()!!.k()?.let { TextHelper.cleanText(it.trim()) }?.let { messageBuilder.append(it) }
        settings.w()!!.j()?.let { TextHelper.cleanText(it.trim()) }?.let {
            if (messageBuilder.isNotEmpty()) messageBuilder.append(" ")
            messageBuilder.append(it)
        }
        settings.w()!!.a()?.let { TextHelper.cleanText(it.trim()) }?.let {
            if (messageBuilder.isNotEmpty()) messageBuilder.append(" ")
            messageBuilder.append(it)
        }

        // The footer is only trimmed, not passed through cleanText. It is appended only when
        // w().G() is true and the footer is not blank, after <br><br> if text comes before it.
        val footerRaw = settings.w()!!.h()?.trim().orEmpty()
        if (settings.w()!!.G() && footerRaw.isNotBlank()) {
            if (messageBuilder.isNotEmpty()) messageBuilder.append("<br><br>")
            messageBuilder.append(footerRaw)
        }

        return messageBuilder.toString()
    }

    /**
     * Logo alignment falls back to defaultPosition when settings.j() or its c() is null.
     */
    fun buildFirstLayer(): FirstLayerData = FirstLayerData(
        title = settings.w()!!.o(),
        links = buildLinks(),
        description = buildDescription(),
        logoAlignment = settings.j()?.c() ?: defaultPosition,
        customLogoUrl = settings.g()?.e(),
        services = buildVendorsList()
    )

    /**
     * Each call rebuilds every part; only stacks is cached between calls.
     */
    fun build(): LayerData {
        return LayerData(
            firstLayer = buildFirstLayer(),
            buttons = buildButtons(),
            sections = buildSections()
        )
    }

    fun buildSection(
        sectionTitle: String,
        purposesOrSpecialFeatures: List<PropsHolder>,
        stacks: List<PropsHolder>
    ): SectionData {
        // Stack holders are appended after the standalone ones, then every holder marked as part
        // of a stack is filtered out, since it appears inside its stack item instead. A toggle is
        // attached to every row only when w().n() is true.
        val allStuffs = purposesOrSpecialFeatures + stacks
        val items = allStuffs
            .filter { !it.isPartOfStack() }
            .map {
                RowItem(
                    propsHolder = it,
                    toggleProps = if (settings.w()!!.n()) ToggleProps(it.toggleValue()) else null
                )
            }
        return SectionData(title = sectionTitle, items = items)
    }

    /**
     * Purpose ids default to the stack's d(); the special-features section passes e() instead.
     */
    fun buildStackItem(
        stackProps: StackProps,
        propsHolderList: List<PropsHolder>,
        purposeIds: List<Int> = stackProps.stack().d()
    ): PropsHolder {
        // independentLegal mirrors tcfEnabled, as it does for the standalone holders built in the
        // section builders.
        return PropsHolder(
            stackProps = stackProps,
            independentLegal = tcfEnabled,
            purposesByIds = mapPurposes(purposeIds, propsHolderList)
        )
    }

    fun buildFeaturesSection(): SectionData? {
        // There is no section when w().r() is true or when GDPR does not apply under TCF, and also
        // none when categories is empty.
        if (settings.w()!!.r() || !gdprAppliesOnTCF) {
            return null
        }

        if (categories.isEmpty()) {
            return null
        }

        val categoriesSorted = ConsentMapper.mapCategories(categories, services)
        val title = settings.w()!!.u()
        // The two row forms differ only by one more trailing null argument when tcfEnabled is
        // false.
        val items = categoriesSorted.map {
            if (!tcfEnabled) {
                RowItem(it, null, null, null)
            } else {
                RowItem(it, null, null)
            }
        }
        return SectionData(title = title, items = items)
    }

    /**
     * Wraps settings.i() as description props and turns it into the powered-by text placed in the
     * buttons layer.
     */
    fun buildCompanyInfo(): PoweredBy = PoweredByBuilder.buildPoweredByText(
        DescriptionProps(settings.i())
    )

    fun buildPurposesSection(): SectionData? {
        // Skipped when tcfData.b() is empty. Only stacks whose d() lists purpose ids become stack
        // items, and their members are matched against these purpose holders.
        if (tcfData.b().isEmpty()) {
            return null
        }
        val purposesList = ConsentMapper.mapPurposes(tcfData)
        val propsHolderList = purposesList.map { PropsHolder(it, independentLegal = tcfEnabled) }

        val relevantStacks = stacks.filter { it.stack().d().isNotEmpty() }
        val stacksHolderList = relevantStacks.map { buildStackItem(it, propsHolderList) }

        val title = settings.w()!!.w()
        return buildSection(title, propsHolderList, stacksHolderList)
    }

    fun buildSpecialPurposesSection(): SectionData? {
        // Skipped when tcfData.c() is empty, so stacks are never consulted for this section in
        // that case.
        if (tcfData.c().isEmpty()) {
            return null
        }
        val specialFeatures = ConsentMapper.mapSpecialFeatures(tcfData)
        val propsHolderList = specialFeatures.map { PropsHolder(it, independentLegal = tcfEnabled) }

        // Stacks are chosen by e(), and their members are matched by e() as well.
        val relevantStacks = stacks.filter { it.stack().e().isNotEmpty() }
        val stacksHolderList = relevantStacks.map { buildStackItem(it, propsHolderList, it.stack().e()) }

        val sectionTitle = settings.w()!!.s()
        return buildSection(sectionTitle, propsHolderList, stacksHolderList)
    }

    /**
     * Comparator to sort [ServiceName] elements by name.
     */
    private class ServiceNameComparator : Comparator<ServiceName> {
        /**
         * Uses natural ordering via compareValues; for String names this is case-sensitive, so
         * "Zeta" sorts before "alpha".
         */
        override fun compare(o1: ServiceName, o2: ServiceName): Int = compareValues(o1.name(), o2.name())
    }

    companion object {
        /**
         * Used when the settings give no logo alignment.
         */
        val defaultPosition = HorizontalAlignment.LEFT
    }
}
