package app.networking

import app.networking.config.NetworkingConfig

/**
 * Holds the app's networking configuration, set once when the app starts.
 */
object Networking {
    /**
     * Reading config before initialize throws UninitializedPropertyAccessException. Only
     * initialize can set it.
     */
    lateinit var config: NetworkingConfig
        private set

    fun initialize(config: NetworkingConfig) {
        this.config = config
    }
}
