/*
 * Log tag shared across the package, equal to the adapter's simple class name.
 */
package articlelist

public val TAG: String = ArticleListAdapter::class.java.simpleName
