/*
 * Null-safe comparison helper and an accessor for the shared natural-order comparator.
 */
package app.util.compare

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    return when {
        a === b -> 0
        // Null sorts before any non-null value. Two nulls already matched the identity check and
        // give 0.
        a == null -> -1
        b == null -> 1
        else -> (a as Comparable<Any>).compareTo(b)
    }
}

fun <T : Comparable<T>> naturalOrder(): Comparator<T> {
    return NaturalOrderComparator as Comparator<T>
}
