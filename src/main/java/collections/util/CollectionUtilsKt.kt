/*
 * Extension helpers that drop blank text, add a list item only once, turn empty collections into
 * null, and add or remove a set element by flag.
 */
package collections.util

internal fun <T : CharSequence> Iterable<T>.filterNotBlank(): List<T> =
    filterNot { it.isBlank() }

internal fun <T> MutableList<T>.addIfAbsent(item: T): Boolean =
    if (!contains(item)) add(item) else false

internal fun <T : Collection<*>?> T.nullIfEmpty(): T? =
    if (this.isNullOrEmpty()) null else this

internal fun <E> MutableSet<E>.addOrRemove(item: E, isAdd: Boolean): Boolean =
    if (isAdd) add(item) else remove(item)
