/*
 * Singleton comparator that uses each value's own compareTo. reversed() returns the matching
 * singleton.
 */
package app.util.compare

object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any?>> = ReverseOrderComparator
}
