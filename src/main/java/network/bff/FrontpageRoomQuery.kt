/*
 * Looks up a frontpage entity by key. A null database yields null, and any thrown exception is
 * logged and yields null.
 */
package network.bff

import app.cache.FrontpageEntity
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog

internal fun queryFrontpageFromRoom(database: JPRoomDatabase?, key: String): FrontpageEntity? =
    try {
        database?.frontpageDao()?.getFrontpage(key)
    } catch (e: Exception) {
        JPLog.logException(BffService.getCrashlytics(), BffService.TAG, e, "")
        null
    }
