/*
 * Maps each purpose kind to a private key string.
 */
package usercentrics.ui

enum class TcfPurposeType(private val text: String) {
    LEGITIMATE_INTEREST("legIntPurposes"),
    PURPOSES("purposes");
}
