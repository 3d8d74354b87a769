package app.status

/**
 * The outcome of a backend data request.
 */
enum class DataStatus {
    /**
     * Same failure kinds as ClearResult's FAILED, UNAUTHORIZED and MISSING_INTERNET_CONNECTION.
     */
    SUCCESSFUL,
    FAILED,
    UNAUTHORIZED,
    MISSING_INTERNET_CONNECTION,
}
