package network.bff

import app.dao.BaseDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Deletes entries past the expiration date
 *
 * @param dao the dao that the delete should be executed against
 * @param expirationDate the expiration date passed on to the dao's delete
 */
internal fun deleteExpiredEntriesCoroutine(
    runOnThisCoroutineScope: CoroutineScope,
    dao: BaseDao?,
    expirationDate: Long
): Job {
    // Returns the launched Job so callers can join or cancel the delete; it does not suspend.
    return runOnThisCoroutineScope.launch(Dispatchers.IO) {
        // Runs on the IO dispatcher because the dao call blocks.
        deleteExpiredEntriesBlock(dao, expirationDate)
    }
}
