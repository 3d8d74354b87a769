/*
 * Pairs each TCF failure case with a fixed message text.
 */
package usercentrics.ui

enum class TcfErrorType(val message: String) {
    // Non-localized
    INIT_TCF_ERROR("Usercentrics: Unable to init TCF"),
    RESET_GVL_FAILURE("Usercentrics: Unable to reset Global Vendor List");
}
