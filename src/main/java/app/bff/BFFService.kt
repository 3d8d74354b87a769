package app.bff

/**
 * Information about the calling app: its display name and its application identifier.
 */
class BFFService(private val name: String, private val identifier: String) {
    /**
     * Both values are fixed at construction and never change.
     */
    fun getName(): String = name
    fun getIdentifier(): String = identifier
}
