package app.consent4

import com.usercentrics.sdk.v2.settings.data.UsercentricsService

/**
 * Orders two services by comparing their e() values with compareValues.
 */
class ServiceComparator : Comparator<UsercentricsService> {
    override fun compare(o1: UsercentricsService, o2: UsercentricsService): Int {
        // compareValues sorts a null e() before any non-null value, and treats two nulls as equal.
        return compareValues(o1.e(), o2.e())
    }
}
