/*
 * Supplies InAppUpdateManager's simple class name as a shared log tag.
 */
package app.config

object InAppUpdateLogTag {
    val tag: String
        get() = TAG

    private val TAG: String = InAppUpdateManager::class.java.getSimpleName()
}
