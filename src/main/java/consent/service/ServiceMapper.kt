/*
 * Builds consent service fields from a consent template and the aggregator service list.
 * findMatchingService picks the aggregator entry for a template, or builds a minimal one when none
 * matches. Each field getter then takes the template's value first, moves on to alternative
 * aggregator values, and ends at an empty string or list. getDefaultId and getDefaultVersion hash
 * values from IdProvider through encode.
 */
package consent.service

import app.core.SdkContext
import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import consent.config.ConsentTemplate
import model.DataPropertyType
import util.HashEncoder
import util.IdProvider

// Falls back to a minimal service built from the template when no aggregator entry matches.
fun findMatchingService(apiService: ConsentTemplate, apiServices: List<UsercentricsService>): UsercentricsService {
    // The first entry whose F() equals templateId and whose I() equals version wins, so later
    // duplicates are ignored.
    return apiServices.firstOrNull {
        apiService.templateId == it.F() && apiService.version == it.I()
    } ?: run {
        SdkContext.getInstance().getLogger().debug(
            "Cannot find/match a service with the aggregator information: " +
                "templateId=${apiService.templateId}, version=${apiService.version}"
        )
        // Only templateId, version and description come from the template; the other constructor
        // parameters keep their defaults.
        UsercentricsService(
            apiService.templateId,
            apiService.version,
            description = apiService.description
        )
    }
}

/**
 * The default id and the default version each hash their own generateId() call.
 */
fun getDefaultId(): String = encode(IdProvider.generateId())

fun getDefaultVersion(): String = encode(IdProvider.generateId())

fun encode(input: String): String = HashEncoder.encode(input)

/**
 * A null or whitespace-only i() both give "", so the !! below only sees a non-blank value.
 */
fun getNameOrEmpty(apiAggregatorService: UsercentricsService): String = when {
    apiAggregatorService.i().isNullOrBlank() -> ""
    else -> apiAggregatorService.i()!!
}

/**
 * k() is used only when the l() purposes list is empty.
 */
fun getPurposes(apiService: UsercentricsService): List<String> {
    return getPropertyList(apiService, DataPropertyType.DATA_PURPOSES_LIST)
        .ifEmpty { apiService.k() }
}

/**
 * The checks run in a fixed order, and each later source is used only when the earlier ones fail.
 */
fun getDescription(apiService: ConsentTemplate, apiAggregatorService: UsercentricsService): String =
    when {
        // A description that is whitespace but not empty still wins here, because the test is
        // isNullOrEmpty, not isNullOrBlank.
        apiService.description.isNullOrEmpty().not() -> apiService.description!!
        apiAggregatorService.p().isNotBlank() -> apiAggregatorService.p()
        !apiAggregatorService.o().isNullOrBlank() -> apiAggregatorService.o()!!
        else -> ""
    }

fun getTranslatedNames(
    apiService: ConsentTemplate,
    apiAggregatorService: UsercentricsService,
    translations: LegalBasisLocalization
): List<String> = when {
    // Each key from e() is looked up in a(). A key with no entry, or a null map, stays as the raw
    // key, so keys ["k1"] with no match give ["k1"].
    apiService is ServiceConsentTemplate && apiService.e().isNullOrEmpty().not() -> {
        apiService.e()!!.map { key ->
            translations.a()?.get(key) ?: key
        }
    }
    // If neither list has entries, the result is a single-element list holding t().
    apiAggregatorService.s().isNotEmpty() -> apiAggregatorService.s()
    else -> listOf(apiAggregatorService.t())
}

fun getPrivacyUrl(apiAggregatorService: UsercentricsService): String = when {
    // When z() is blank, y() is returned even if it is blank too.
    apiAggregatorService.z().isNotBlank() -> apiAggregatorService.z()
    else -> apiAggregatorService.y()
}

fun getServiceKey(apiAggregatorService: UsercentricsService): String = when {
    // Only an exactly empty w() falls through, so a whitespace-only w() still takes precedence
    // over A().
    apiAggregatorService.w() != "" -> apiAggregatorService.w()
    apiAggregatorService.A() != null -> apiAggregatorService.A()!!
    else -> ""
}

fun getFirstLabel(apiAggregatorService: UsercentricsService): String = when {
    // When B() is exactly empty, the first element of C() is used; an empty C() gives "".
    apiAggregatorService.B() != "" -> apiAggregatorService.B()
    apiAggregatorService.C().isNotEmpty() -> apiAggregatorService.C()[0]
    else -> ""
}

fun getPropertyList(apiService: UsercentricsService, property: DataPropertyType): List<String> {
    // The when has no else, so adding a DataPropertyType constant requires a new branch here.
    val propertyList: List<String> = when (property) {
        DataPropertyType.DATA_COLLECTED_LIST -> apiService.h()
        DataPropertyType.DATA_PURPOSES_LIST -> apiService.l()
        DataPropertyType.DATA_RECIPIENTS_LIST -> apiService.m()
        DataPropertyType.TECHNOLOGY_USED -> apiService.E()
    }
    return if (propertyList.isNotEmpty()) propertyList else emptyList()
}

fun isCategoryEnabled(apiService: ServiceConsentTemplate, apiCategory: UsercentricsCategory?): Boolean =
    if (apiCategory != null && apiCategory.d()) true else apiService.c() ?: false
