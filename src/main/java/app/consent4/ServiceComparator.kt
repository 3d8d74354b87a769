package app.consent4

import com.usercentrics.sdk.v2.settings.data.UsercentricsService

/**
 * Orders two services by comparing their template ids with compareValues.
 */
class ServiceComparator : Comparator<UsercentricsService> {
    override fun compare(o1: UsercentricsService, o2: UsercentricsService): Int {
        // compareValues sorts a null template id before any non-null value, and treats two nulls as equal.
        return compareValues(o1.templateId, o2.templateId)
    }
}
