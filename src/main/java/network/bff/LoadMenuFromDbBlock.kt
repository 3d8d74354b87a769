/*
 * Delegates to BffService.loadMenuFromCache with the given, possibly null, database.
 */
package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase

suspend fun loadMenuFromDbBlock(db: JPRoomDatabase?) : Menu? {
    return BffService.loadMenuFromCache(db)
}
