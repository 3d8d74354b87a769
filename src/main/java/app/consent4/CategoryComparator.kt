package app.consent4

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

/**
 * Orders two categories by comparing their slugs with compareValues.
 */
class CategoryComparator : Comparator<UsercentricsCategory> {
    override fun compare(o1: UsercentricsCategory, o2: UsercentricsCategory): Int {
        // compareValues sorts a null slug before any non-null value, and treats two nulls as equal.
        return compareValues(o1.categorySlug, o2.categorySlug)
    }
}
