package dialogs

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Informational messages for the user; the launcher activity shows each one as a snackbar.
 */
object InfoMessages {
    /**
     * Eight extra slots let tryEmit succeed while a collector lags behind.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
}
