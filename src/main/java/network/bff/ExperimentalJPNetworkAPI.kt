package network.bff

/**
 * Marks network-layer API whose form may still change; the step files opt in to it.
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalJPNetworkAPI
