package app.config

// Logging tag for OneTimeDialogService
internal object LogTags {
    /**
     * Tag uses the class's simple name, e.g. "OneTimeDialogService".
     */
    val TAG: String = OneTimeDialogService::class.java.simpleName
}
