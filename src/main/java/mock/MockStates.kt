package mock

/**
 * The consent state the debug menu can fake; REAL_STATE leaves the real consent manager in
 * charge, each other state grants exactly the one consent it names.
 */
enum class ConsentState {
    REAL_STATE,
    EXTERNAL_WEB_CONTENT,
    GEMIUS,
    FIREBASE_ANALYTICS,
    FIREBASE_PERFORMANCE,
    SNOWPLOW,
    ;

    companion object {
        fun current(): ConsentState = MockStates.consentState
    }
}

/**
 * Debug-menu settings; the mocked login state is debug.mocking.MockedLoginStateHolder.
 */
object MockStates {
    /**
     * Volatile so a change from the debug menu is seen at once on other threads.
     */
    @Volatile
    var consentState: ConsentState = ConsentState.REAL_STATE

    @Volatile
    var colorDebugEnabled: Boolean = false
}
