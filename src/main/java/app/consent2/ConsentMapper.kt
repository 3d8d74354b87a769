/*
 * Turns Usercentrics category and TCF data into sorted or filtered UI model lists through
 * stateless companion functions. groupServicesByCategory pairs each category with its own services
 * and takes its checked flag from hasConsent. The TCF mappers sort purposes, special features,
 * stacks and vendors, and wrap each one with default decision flags. A stack's selection is
 * derived from the purposes and special features it references.
 */
package app.consent2

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import models.ServiceInfo
import util.sortedByKey

class ConsentMapper {
    companion object {
        fun hasConsent(category: UsercentricsCategory, services: List<ServiceInfo>): Boolean {
            // Checked when category.d() is true or any given service is consented, so with an
            // empty list the result depends on d() alone.
            return category.d() || services.any { it.consent.isConsented }
        }

        fun groupServicesByCategory(
            categories: List<UsercentricsCategory>,
            services: List<ServiceInfo>
        ): List<CategoryProps> {
            // Categories where e() is true are dropped before mapping, and categories left with no
            // services are dropped after it, so the output keeps input order.
            return categories
                .filter { !it.e() }
                .map { category ->
                    val categoryServices = services.filter { it.category == category.a() }
                    CategoryProps(
                        category = category,
                        checked = hasConsent(category, categoryServices),
                        services = categoryServices
                    )
                }
                .filter { it.services.isNotEmpty() }
        }

        fun mapTcfPurposes(tcfData: TCFData): List<PurposeModel> {
            return tcfData.b()
                .sortedBy { it.id }
                .map {
                    // A null b() becomes false, but a null a() becomes true, so missing legitimate
                    // interest counts as granted.
                    PurposeModel(
                        consent = it.b() ?: false,
                        legitimateInterest = it.a() ?: true,
                        purpose = it
                    )
                }
        }

        fun mapTcfSpecialFeatures(tcfData: TCFData): List<SpecialFeatureModel> {
            return tcfData.c()
                .sortedBy { it.id }
                .map {
                    SpecialFeatureModel(
                        optedIn = it.b() ?: false,
                        specialFeature = it
                    )
                }
        }

        fun mapTcfStacks(tcfData: TCFData): List<StackModel> {
            return tcfData.e()
                .sortedBy { it.b() }
                .map { stack ->
                    val purposes = tcfData.b().filter { stack.d().contains(it.id) }
                    val specialFeatures = tcfData.c().filter { stack.e().contains(it.id) }
                    StackModel(
                        selected = purposes.any { it.b() == true } || specialFeatures.any { it.b() == true },
                        stack = stack
                    )
                }
        }

        fun mapTcfVendors(tcfData: TCFData): List<VendorModel> {
            return tcfData.g()
                .sortedByKey { it.j() }
                .map {
                    VendorModel(
                        consent = it.b() ?: false,
                        legitimateInterest = it.a() ?: true,
                        vendor = it
                    )
                }
        }
    }
}
