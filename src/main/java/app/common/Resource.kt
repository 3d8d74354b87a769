package app.common

/**
 * A value loaded in the background, with its status: still loading, loaded, or failed with the
 * exception that stopped it.
 */
data class Resource<out T>(val status: Status, val data: T?, val exception: Throwable?) {

    enum class Status { SUCCESS, ERROR, LOADING }

    /**
     * Null for SUCCESS and LOADING, which never carry an exception.
     */
    val message: String?
        get() = exception?.message

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        /**
         * data is optional, so a failure can still carry a value to show.
         */
        fun <T> error(exception: Throwable, data: T? = null): Resource<T> = Resource(Status.ERROR, data, exception)

        /**
         * Loading can carry data to show until the new value arrives.
         */
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
