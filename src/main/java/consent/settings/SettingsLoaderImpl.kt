/*
 * Loads settings through SettingsRepository and strips hidden entries, then fetches service data
 * from AggregatorRepository and publishes both together as NewSettingsData. loadSettings runs
 * fetchSettings and then loadServices. loadServices collects template keys, including nested
 * dependents, sorted by templateId, and aggregates them for the language. It then overrides each
 * matching service with its template's values and an essential flag. settingsState is assigned
 * only after both steps finish, so an exception in either leaves the previous value in place.
 */
package consent.settings

import app.state.AtomicState
import com.usercentrics.sdk.v2.settings.data.ServiceConsentTemplate
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.config.BasicConsentTemplate
import consent.config.ConsentTemplate
import consent.config.NewSettingsData
import consent.repository.AggregatorRepository
import consent.repository.SettingsRepository

internal class SettingsLoaderImpl(
    val settingsRepository: SettingsRepository,
    val aggregatorRepository: AggregatorRepository,
) : SettingsLoader {

    /**
     * Replaced wholesale on each completed load, never partially updated.
     */
    override val settingsState = AtomicState<NewSettingsData>()

    override fun loadSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String) {
        val settings = fetchSettings(settingsId, jsonFileVersion, jsonFileLanguage)
        val services = loadServices(jsonFileLanguage, settings)
        settingsState.value = NewSettingsData(
            settings = settings,
            services = services
        )
    }

    internal fun fetchSettings(settingsId: String, jsonFileVersion: String, jsonFileLanguage: String): UsercentricsSettings {
        // The filtered copy, not the raw repository result, is what loadServices and
        // NewSettingsData receive.
        val settings = settingsRepository.load(settingsId, jsonFileVersion, jsonFileLanguage).removeHiddenServices()
        return settings
    }

    fun loadServices(jsonFileLanguage: String, settings: UsercentricsSettings): List<UsercentricsService> {
        val keys = settings.collectServiceKeys()
        // With no keys the aggregator is never called.
        return if (keys.isEmpty()) {
            emptyList()
        } else {
            val result = aggregatorRepository.aggregate(jsonFileLanguage, keys)
            val essentialCategorySlugs = settings.d().getEssentialCategorySlugs()
            val overridesApplied = settings.f().applyTemplates(result, essentialCategorySlugs)
            overridesApplied
        }
    }

    internal fun List<UsercentricsCategory>?.getEssentialCategorySlugs(): List<String> {
        // A null category list yields no slugs, so every overridden service then gets false for
        // the essential flag.
        if (this == null) return emptyList()
        // Keeps categories whose d() is true and returns their a() values in original order,
        // duplicates included.
        return filter { it.d() }.map { it.a() }
    }

    /**
     * Output keeps the order and size of services; the first template with a matching templateId
     * wins, and services without one pass through unchanged.
     */
    internal fun List<ServiceConsentTemplate>.applyTemplates(services: List<UsercentricsService>, essentialCategorySlugs: List<String>): List<UsercentricsService> =
        services.map { result ->
            val template = this.firstOrNull { result.F() == it.templateId }
            if (template == null) result else {
                val categorySlug = template.b()
                // The template's e() is used only when non-null and non-empty; an empty list falls
                // back to the service's own s().
                val categories = if (template.e().isNullOrEmpty().not()) template.e() else result.s()
                // Copy of the service with the template's values; the two masks mark the parameters left at their defaults
                UsercentricsService.b(
                    result, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, categories, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, categorySlug, null, null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, template.i(), template.h(), template.d(),
                    essentialCategorySlugs.contains(categorySlug), -262145, 16777213, null
                )
            }
        }

    /**
     * Each entry and each of its dependents becomes a key; duplicates are not removed, so a
     * dependent listed under two parents appears twice.
     */
    internal fun UsercentricsSettings.collectServiceKeys(): List<BasicConsentTemplate> {
        val output = mutableListOf<BasicConsentTemplate>()
        f().forEach {
            output.add(it.toServiceKey())
            it.f().forEach { dependent ->
                output.add(dependent.toServiceKey())
            }
        }
        // sortedWith is stable, so keys with equal templateId keep their insertion order.
        return output.sortedWith(ServiceKeyComparator())
    }

    /**
     * Only templateId and version are carried into the key.
     */
    fun ConsentTemplate.toServiceKey() = BasicConsentTemplate(
        templateId = templateId,
        version = version,
    )

    // Copy of the settings with only the template list replaced; the two masks mark the parameters left at their defaults
    internal fun UsercentricsSettings.removeHiddenServices(): UsercentricsSettings =
        UsercentricsSettings.b(
            this, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, false, false, false, false, false, false, false, false, false, null, null,
            null, null, null, null, null, null, null, null, null, null, false, f().filter { it.i() != true }, null, -1, 383, null
        )

    internal class ServiceKeyComparator : java.util.Comparator<BasicConsentTemplate> {
        override fun compare(object1: BasicConsentTemplate, object2: BasicConsentTemplate): Int {
            // Version is ignored, so two keys with the same id but different versions compare as
            // equal.
            return compareValues(object1.templateId, object2.templateId)
        }
    }
}
