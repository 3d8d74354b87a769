package dialogs

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Error messages for the user; the launcher activity shows each one as a snackbar.
 */
object ErrorMessages {
    /**
     * No replay: messages sent while nothing collects are dropped, not kept.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
}
