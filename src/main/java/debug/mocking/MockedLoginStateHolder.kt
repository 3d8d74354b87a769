package debug.mocking

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The mocked login state chosen in the debug menu, read by the debug auth manager.
 */
object MockedLoginStateHolder {
    val stateFlow = MutableStateFlow(MockedLoginState.REAL_STATE)

    /**
     * The value right now; collect stateFlow to see later debug-menu changes.
     */
    fun currentState(): MockedLoginState = stateFlow.value
}
