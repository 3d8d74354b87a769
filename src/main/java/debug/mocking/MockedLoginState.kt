package debug.mocking

/**
 * The login state the debug menu can fake; REAL_STATE leaves the real auth manager in charge.
 */
enum class MockedLoginState {
    /**
     * The holder's initial value; any other entry fakes that login state.
     */
    REAL_STATE,
    LOGGED_IN,
    LOGGED_OUT,
    SUBSCRIBER_ACCESS,
    SUBSCRIBER_ACCESS_LIGHT,
    SUBSCRIBER_DEVICE_LIMIT_REACHED,
    IP_ACCESS,
    GIFT_ACCESS,
    READING_LIST_ACCESS,
}
