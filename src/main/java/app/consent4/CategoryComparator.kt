package app.consent4

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

/**
 * Orders two categories by comparing their a() values with compareValues.
 */
class CategoryComparator : Comparator<UsercentricsCategory> {
    override fun compare(o1: UsercentricsCategory, o2: UsercentricsCategory): Int {
        // compareValues sorts a null a() before any non-null value, and treats two nulls as equal.
        return compareValues(o1.a(), o2.a())
    }
}
