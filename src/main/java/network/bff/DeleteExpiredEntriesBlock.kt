/*
 * Runs the dao's deleteById with the expiration date, logging exceptions; a null dao does nothing.
 */
package network.bff

import app.dao.BaseDao
import dk.jp.common.JPLog

internal fun deleteExpiredEntriesBlock(dao: BaseDao?, expirationDate: Long) {
    try {
        dao?.deleteById(expirationDate)
    } catch (exception: Exception) {
        JPLog.e(BffService.getCrashlytics(), BffService.TAG, exception)
    }
}
