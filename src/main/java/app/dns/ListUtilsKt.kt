/*
 * Maps an empty list to null and returns a non-empty list itself.
 */
package app.dns

fun <T> List<T>.nullIfEmpty(): List<T>? {
    return if(isNotEmpty())
        this
    else
        null
}
